/*
 * Menu dialog whose items come from createPhotoMenuItems. It takes no arguments, so show only
 * creates the fragment and displays it.
 */
package app.dialogs;

import androidx.appcompat.app.AppCompatActivity;

import app.menu.MenuDialogFragment;
import app.menu.MenuItem2;
import dialog.BaseDialogFragment;

import java.util.List;

public class FilterListDialog extends MenuDialogFragment {

    private static FilterListDialog newInstance() {
        return new FilterListDialog();
    }

    public static void show(AppCompatActivity context) {
        BaseDialogFragment.showDialog(context, newInstance());
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        return createPhotoMenuItems();
    }
}
