/*
 * Builds the permission notice as a message dialog: onPreCreateDialog sets the title and composes
 * the message text, then buildDialog puts them on the AlertDialog builder with three buttons.
 * Accept passes the list from usedPermissions to PermissionHelper, the neutral button opens the
 * app's system settings through MicPermissionHelper, and the last button comes from
 * addLoggedDismissButton. The click handlers use the fragment's activity field, so they rely on it
 * being set when a button is pressed.
 */
package app.dialogs;

import app.permissions.PermissionHelper;
import app.resources.ResourceIds;
import app.ui.MicPermissionHelper;

import dialog.BaseDialogFragment;
import dialog.MessageDialogFragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells which permissions the app uses (microphone, and notifications from Android 13) and offers
 * to ask for them or to open the app's system settings.
 */
public class PermissionDialogs extends MessageDialogFragment {

    /**
     * Screens that show this dialog.
     */
    public interface PlayerListener {
    }

    /**
     * Each call creates a new fragment, so nothing set on an earlier instance carries over.
     */
    public static void show(AppCompatActivity activity) {
        BaseDialogFragment.showDialog(activity, new PermissionDialogs());
    }

    /**
     * Builds the list again on every call; the microphone always comes first, giving one entry
     * below API 33 and two from it.
     */
    static String[] usedPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        // Notifications need a runtime permission only from Android 13 (API 33).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return permissions.toArray(new String[0]);
    }

    @Override
    protected void onPreCreateDialog() {
        titleResId = ResourceIds.permissions_title;
        // Without resources the message is not composed here, and buildDialog shows whatever
        // message then holds.
        Resources resources = getResourcesSafe();
        if (resources != null) {
            // The text names notifications on every API level, while usedPermissions requests them
            // only from API 33.
            message = resources.getString(ResourceIds.permission_rationale_label) + ":\n"
                    + resources.getString(ResourceIds.mic_permission_name) + "\n"
                    + resources.getString(ResourceIds.notifications_permission);
        }
    }

    @Override
    protected void buildDialog(AlertDialog.Builder builder) {
        applyIconAndTitle(builder);
        builder.setMessage(message);
        builder.setPositiveButton(ResourceIds.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // PermissionHelper requests only permissions still missing; if none are missing it
                // shows a toast instead of a prompt.
                PermissionHelper.requestPermissions((AppCompatActivity) activity, usedPermissions());
            }
        });
        builder.setNeutralButton(ResourceIds.app_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MicPermissionHelper.openAppSettings(activity);
            }
        });
        addLoggedDismissButton(builder);
    }
}
