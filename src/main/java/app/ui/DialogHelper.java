/*
 * Builds and shows informational alert dialogs and short toasts for one activity. Every dialog
 * method gets a fresh builder from createDialogBuilder and fills in the title, message or icon. It
 * then hands the builder to showDialog, which adds the dismiss button, shows the dialog and
 * stretches it to full width. Dialogs need the activity and toasts need the context; when either
 * is null, the calls that need it return without showing anything.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.DrawableIds;
import app.resources.ResourceIds;

public class DialogHelper {
    /**
     * Log tag taken from the runtime class's simple name, used when width setup or a toast
     * resource fails.
     */
    private final String tag = this.getClass().getSimpleName();
    private final Activity activity;
    private final Context context;

    public DialogHelper(Activity activity , Context context) {
        this.activity = activity;
        this.context = context;
    }
    
    private void showDialog(AlertDialog.Builder builder) {
        if (builder == null) {
            return;
        }
        // The dismiss button is added here, last, so each public method only sets content; its
        // click handler just closes the dialog.
        builder.setPositiveButton(
            ResourceIds.dismiss,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
        );
        AlertDialog alertDialog = builder.create();
        if (alertDialog == null) {
            return;
        }
        alertDialog.show();
        // Width is applied after show(), once the dialog is on screen; a failure there is only
        // logged and the dialog stays at its default size.
        setDialogWidth(alertDialog);
    }

    private AlertDialog.Builder createDialogBuilder() {
        if (activity == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Every dialog starts with the platform info icon; showWarningDialog replaces it
        // afterwards.
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        return builder;
    }

    private void setDialogWidth(AlertDialog alertDialog) {
        try {
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko " + e);
        }
    }

    public void showDialogResources(int titleRes, int messageRes) {
        AlertDialog.Builder builder = createDialogBuilder();
        if (builder == null) {
            return;
        }
        // A resource id of 0 means no title, so the dialog is built without one; the message id
        // follows the same rule.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (messageRes != 0) {
            builder.setMessage(messageRes);
        }
        showDialog(builder);
    }
   
    public void showDialogWithMessage(int titleRes, String message) {
        AlertDialog.Builder builder = createDialogBuilder();
        if (builder == null) {
            return;
        }
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        showDialog(builder);
    }
    
    public void showDialogStrings(String title, String message) {
        AlertDialog.Builder builder = createDialogBuilder();
        if (builder == null) {
            return;
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        showDialog(builder);
    }
    
    public void showWarningDialog(int titleRes, String message) {
        AlertDialog.Builder builder = createDialogBuilder();
        if (builder == null) {
            return;
        }
        // Replaces the info icon set in createDialogBuilder, since the builder keeps the last icon
        // given.
        builder.setIcon(DrawableIds.ic_warning);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        showDialog(builder);
    }

    public void showToastResource(int messageRes) {
        if (context == null) {
            return;
        }
        try {
            Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException e) {
            CommonUtils.logDebug(tag, "ko " + e);
        }
    }

    public void showToast(String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastOnUiThread(String message) {
        if (activity == null) {
            return;
        }
        // Posts to the activity's UI thread and then reuses showToast, so it still needs both the
        // activity and the context to be non-null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }
}
