package offline;

import app.resources.ResourceIds;

import dialog.BaseDialogFragment;
import dialog.MessageDialogFragment;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Offline notice: tells the user that there is no connection and that one is needed first.
 */
public class OfflineNotice extends MessageDialogFragment {

    public static void show(AppCompatActivity activity) {
        OfflineNotice dialog = new OfflineNotice();
        Bundle args = new Bundle();
        // Read back by MessageDialogFragment.onCreate.
        args.putInt("ARG_TITLE_INT", ResourceIds.noConnection);
        args.putInt("ARG_MESSAGE_INT", ResourceIds.connectinternet);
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
