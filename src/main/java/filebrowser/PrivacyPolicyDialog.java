package filebrowser;

import app.resources.ResourceIds;
import app.ui.PrivacyPolicy;

import dialog.BaseDialogFragment;
import dialog.MessageDialogFragment;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Privacy policy dialog: the title over the text it is shown with, and a button that opens the
 * full policy.
 */
public class PrivacyPolicyDialog extends MessageDialogFragment {

    /**
     * Screens that show this dialog.
     */
    public interface Listener {
        void openPrivacyPolicy();
    }

    public static void show(AppCompatActivity activity, String text) {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        Bundle args = new Bundle();
        // Read back by MessageDialogFragment.onCreate.
        args.putInt("ARG_TITLE_INT", ResourceIds.privacy_policy);
        args.putString("ARG_MESSAGE_STRING", text);
        dialog.setArguments(args);
        BaseDialogFragment.showDialog(activity, dialog);
    }

    @Override
    protected void buildDialog(AlertDialog.Builder builder) {
        applyIconAndTitle(builder);
        builder.setMessage(message);
        builder.setNeutralButton(ResourceIds.privacy_policy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrivacyPolicy.openPrivacyPolicy(activity);
            }
        });
        addDismissButton(builder);
    }
}
