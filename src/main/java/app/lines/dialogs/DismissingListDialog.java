/*
 * A menu dialog that lists the items built by the inherited createMediaMenuItems. Each tap goes to
 * the optional item listener, and then the dialog closes itself unless the tapped position is 3.
 */
package app.lines.dialogs;

import androidx.appcompat.app.AppCompatActivity;
import app.menu.MenuDialogFragment;
import app.menu.MenuItem2;
import dialog.BaseDialogFragment;
import java.util.List;

public class DismissingListDialog extends MenuDialogFragment {

    private static DismissingListDialog create() {
        return new DismissingListDialog();
    }

    /**
     * Builds a fresh instance through create and hands it to BaseDialogFragment.showDialog for the
     * given activity.
     */
    public static void show(AppCompatActivity activity) {
        BaseDialogFragment.showDialog(activity, create());
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        return createMediaMenuItems();
    }

    @Override
    protected void dispatchItemClick(int position, MenuItem2 item) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, position);
        }

        // the item at position 3 keeps the dialog open
        if (position != 3) {
            // A failing dismiss is logged instead of thrown, so the listener call above has
            // already happened either way.
            try {
                dismiss();
            } catch (Exception e) {
                logMessage("ko dismiss, EXCEPTION: " + e);
            }
        }
    }

}
