/*
 * Reads icon, title and message from the fragment arguments in onCreate and applies them to the
 * builder, using the message as the title when no title id is given. onCreateDialog runs the
 * setTitle and onPreCreateDialog hooks, applies the cancelable field, then lets buildDialog fill a
 * new builder, so fields set in the hooks shape the dialog. onResume sets the window size again
 * each time, with full height when fullScreen is set.
 */
package dialog;

import app.resources.ResourceIds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

public abstract class MessageDialogFragment
        extends BaseDialogFragment {
    /**
     * Unlike logTag, this names this class even when the instance is a subclass.
     */
    protected final String simpleClassName = MessageDialogFragment.class.getSimpleName();
    protected Bundle arguments;
    protected int iconResId = 0;
    protected int titleResId = 0;
    protected String message = "";
    protected int messageResId = 0;
    protected String messageString = "";
    /**
     * Set by subclasses in onPreCreateDialog; applied when the dialog is created (cancelable) and
     * on every onResume (fullScreen).
     */
    protected boolean cancelable = true;
    protected boolean fullScreen = false;

    /**
     * Stores the activity found by resolveActivity in the field as a side effect, so later calls
     * reuse it.
     */
    protected Resources getResourcesSafe() {
        Resources resources;
        if (this.activity == null) {
            this.activity = this.resolveActivity();
        }
        if (this.activity != null) {
            resources = this.activity.getResources();
        } else {
            resources = null;
        }
        return resources;
    }

    protected void onPreCreateDialog() {
    }

    /**
     * Hook for subclasses that set titleResId; runs just before onPreCreateDialog.
     */
    protected void setTitle() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.arguments = this.getArguments();
        if (this.arguments != null) {
            // Missing keys read as 0, which applyIconAndTitle and the message choice below treat
            // as no icon, title or message id.
            this.iconResId = this.arguments.getInt("ARG_ICON_INT");
            this.titleResId = this.arguments.getInt("ARG_TITLE_INT");
            this.messageResId = this.arguments.getInt("ARG_MESSAGE_INT");
            // Null when the key is missing; hasText treats null the same as empty.
            this.messageString = this.arguments.getString("ARG_MESSAGE_STRING");
            // The text shown is the string argument, else the text of the message resource.
            if (this.hasText(this.messageString)) {
                this.message = this.messageString;
            } else if (this.messageResId != 0) {
                this.message = this.getString(this.messageResId);
            }
        }
    }

    /**
     * False only for null or zero length; a string of spaces counts as text.
     */
    protected boolean hasText(CharSequence charSequence) {
        if (charSequence == null || charSequence.length() == 0) {
            return false;
        }
        return true;
    }

    protected void applyIconAndTitle(AlertDialog.Builder builder) {
        if (builder == null) {
            return;
        }
        if (this.iconResId != 0) {
            builder.setIcon(this.iconResId);
        }
        // A title id takes priority: with titleResId 0 and message "Saved", the title shows Saved.
        if (this.titleResId != 0) {
            builder.setTitle(this.titleResId);
        } else if (this.hasText(this.message)) {
            builder.setTitle(this.message);
        }
    }

    protected void addLoggedDismissButton(AlertDialog.Builder builder) {
        if (builder == null) {
            return;
        }
        // Exceptions from dismiss are logged under logTag instead of escaping the click handler.
        builder.setNegativeButton(ResourceIds.dismissLabel, new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int which) {
                try {
                    MessageDialogFragment.this.dismiss();
                } catch (Exception exception) {
                    MessageDialogFragment.this.logMessage("KO dismiss, EXCEPTION: " + exception);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied every time onResume runs, on the dialog returned by this.getDialog().
        this.setDialogLayout(this.getDialog());
    }

    @Override
    protected void setDialogLayout(Dialog dialog) {
        // Runs first so that the fullScreen branch can replace the base's content height.
        super.setDialogLayout(dialog);
        // A full-screen dialog fills the height too.
        if (this.fullScreen && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        if (this.activity == null) {
            this.activity = this.resolveActivity();
        }
        // Both hooks run before the builder exists, so flags they set, such as cancelable, checked
        // or checkboxVisible, are in place when buildDialog inflates the content.
        this.setTitle();
        this.onPreCreateDialog();
        // Unlike the base version, the cancelable field decides, not isCancelable(); DialogFragment
        // applies it to the dialog once this method returns.
        this.setCancelable(this.cancelable);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        this.buildDialog(builder);
        Dialog dialog = builder.create();
        // Only touch-outside is set on the dialog; cancelable was already given to the fragment
        // above.
        dialog.setCanceledOnTouchOutside(this.isCanceledOnTouchOutside());
        return dialog;
    }
}
