/*
 * Menu dialog whose items come from createBasicMenuItems. It takes no arguments, so show only
 * creates the fragment and displays it.
 */
package app.dialogs;

import androidx.appcompat.app.AppCompatActivity;

import app.menu.MenuDialogFragment;
import app.menu.MenuItem2;
import dialog.BaseDialogFragment;

import java.util.List;

public class ItemListDialog extends MenuDialogFragment {

    private static ItemListDialog newInstance() {
        return new ItemListDialog();
    }

    public static void show(AppCompatActivity context) {
        BaseDialogFragment.showDialog(context, newInstance());
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        return createBasicMenuItems();
    }
}
