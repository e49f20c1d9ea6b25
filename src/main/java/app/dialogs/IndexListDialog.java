/*
 * Menu dialog whose items are built from the resource ids given to show. The ids travel as
 * arguments built by MenuDialogFragment.buildArguments.
 */
package app.dialogs;

import androidx.appcompat.app.AppCompatActivity;

import app.menu.MenuDialogFragment;
import app.menu.MenuItem2;
import dialog.BaseDialogFragment;

import java.util.List;

/**
 * Диалог меню, пункты которого строятся по переданным идентификаторам {@link MenuDialogFragment#pathResIds}.
 */
public class IndexListDialog extends MenuDialogFragment {

    private static IndexListDialog newInstance(int[] pathResIds) {
        IndexListDialog f = new IndexListDialog();
        // Packing the ids into arguments rather than a field lets createMenuItems read them
        // through pathResIds.
        f.setArguments(MenuDialogFragment.buildArguments(pathResIds));
        return f;
    }

    public static void show(AppCompatActivity context, int[] pathResIds) {
        BaseDialogFragment.showDialog(context, newInstance(pathResIds));
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        return createItemsForIds(pathResIds);
    }
}
