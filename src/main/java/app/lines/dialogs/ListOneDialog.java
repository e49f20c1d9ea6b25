/*
 * A menu dialog whose items come from the inherited createMinimalMenuItems; show creates a new
 * instance and passes it to BaseDialogFragment.showDialog together with the given activity.
 */
package app.lines.dialogs;

import androidx.appcompat.app.AppCompatActivity;
import app.menu.MenuDialogFragment;
import app.menu.MenuItem2;
import dialog.BaseDialogFragment;
import java.util.List;

public class ListOneDialog extends MenuDialogFragment {

    private static ListOneDialog create() {
        return new ListOneDialog();
    }

    public static void show(AppCompatActivity activity) {
        BaseDialogFragment.showDialog(activity, create());
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        return createMinimalMenuItems();
    }
}
