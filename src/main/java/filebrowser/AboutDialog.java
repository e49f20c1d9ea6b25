package filebrowser;

import app.resources.ResourceIds;

import dialog.BaseDialogFragment;
import dialog.MessageDialogFragment;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * About dialog: the about title over the text it is shown with.
 */
public class AboutDialog extends MessageDialogFragment {

    /**
     * Screens that show this dialog.
     */
    public interface Listener {
        void openAbout2();
    }

    public static void show(AppCompatActivity activity, String text) {
        AboutDialog dialog = new AboutDialog();
        Bundle args = new Bundle();
        // Read back by MessageDialogFragment.onCreate.
        args.putInt("ARG_TITLE_INT", ResourceIds.about_title);
        args.putString("ARG_MESSAGE_STRING", text);
        dialog.setArguments(args);
        BaseDialogFragment.showDialog(activity, dialog);
    }

    @Override
    protected void buildDialog(AlertDialog.Builder builder) {
        applyIconAndTitle(builder);
        builder.setMessage(message);
        addDismissButton(builder);
    }
}
