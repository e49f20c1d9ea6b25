/*
 * Builds a DialogFragment around an AlertDialog: onCreateDialog finds the host activity, passes a
 * new builder to the subclass's buildDialog, then sets the cancel behaviour on the created dialog.
 * Content comes from inflating getLayoutResId() with the activity's inflater, after which
 * onViewInflated lets subclasses bind views; setCustomView joins these steps to the builder. The
 * cached activity field is shared by these steps and is filled in onCreate or, failing that, by
 * resolveActivity. showDialog shows a fragment under a tag built from its class name and logs,
 * rather than throws, any exception.
 */
package dialog;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.ui.CommonUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

public abstract class BaseDialogFragment
        extends androidx.fragment.app.DialogFragment {
    /**
     * Used by the static showDialog, which has no instance and so cannot use logTag.
     */
    private static final String TAG = "a";

    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than this base.
     */
    protected final String logTag;
    protected Activity activity;

    public BaseDialogFragment() {
        this.logTag = this.getClass().getSimpleName();
    }

    /**
     * Gives null when there is no activity or inflater; onViewInflated is then skipped, so
     * subclasses never bind against a null view.
     */
    private View createContentView() {
        View view = this.inflateContentView();
        if (view != null) {
            this.onViewInflated(view);
        }
        return view;
    }

    private View inflateContentView() {
        LayoutInflater inflater;
        if (this.activity != null && (inflater = this.activity.getLayoutInflater()) != null) {
            int layoutResId = this.getLayoutResId();
            // Null parent: the view stays unattached until setCustomView gives it to the builder,
            // and the layout's root layout params are not applied.
            return inflater.inflate(layoutResId, null);
        }
        return null;
    }

    protected static void showDialog(androidx.appcompat.app.AppCompatActivity activity, androidx.fragment.app.DialogFragment dialog) {
        if (activity != null && dialog != null) {
            try {
                // For example, a subclass named FooDialog is shown under the tag FooDialog_tag.
                String tag = dialog.getClass().getSimpleName() + "_tag";
                dialog.show(activity.getSupportFragmentManager(), tag);
            } catch (IllegalStateException exception) {
                CommonUtils.logDebug(TAG, "ko " + exception);
            } catch (Exception exception) {
                CommonUtils.logDebug(TAG, "ko " + exception);
            }
        }
    }

    /**
     * Caches the activity; tries this.getActivity() first and this.requireActivity() only when that gives null.
     */
    protected Activity resolveActivity() {
        if (this.activity != null) {
            return this.activity;
        }
        this.activity = this.getActivity();
        if (this.activity == null) {
            this.activity = this.requireActivity();
        }
        return this.activity;
    }

    public boolean isCancelable() {
        return true;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    protected int getLayoutResId() {
        return LayoutRes.dialogContent;
    }

    protected void onViewInflated(View view) {
    }

    protected void logMessage(String message) {
        CommonUtils.logDebug(this.logTag, message);
    }

    /**
     * Full width with content height; MessageDialogFragment calls this on each resume and may
     * stretch the height as well.
     */
    protected void setDialogLayout(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void addDismissButton(AlertDialog.Builder builder) {
        if (builder == null) {
            return;
        }
        // Uses the positive slot; MessageDialogFragment's addLoggedDismissButton puts the same
        // label on the negative slot.
        builder.setPositiveButton(ResourceIds.dismissLabel, new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Errors from dismiss() are logged so the click never throws.
                    BaseDialogFragment.this.dismiss();
                } catch (Exception exception) {
                    BaseDialogFragment.this.logMessage("ko dismiss, EXCEPTION: " + exception);
                }
            }
        });
    }

    protected void setCustomView(AlertDialog.Builder builder) {
        View view = this.createContentView();
        if (view == null || builder == null) {
            return;
        }
        builder.setView(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = this.getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Fallback when onCreate found no activity; resolveActivity ends in requireActivity, which
        // throws if none is attached, so the builder never gets a null context.
        if (this.activity == null) {
            this.activity = this.resolveActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // Must run before builder.create(), which creates the dialog from the builder's state.
        this.buildDialog(builder);
        Dialog dialog = builder.create();
        // Read from the two overridable hooks on each creation, so a subclass override takes
        // effect here without touching this method.
        dialog.setCanceledOnTouchOutside(this.isCanceledOnTouchOutside());
        dialog.setCancelable(this.isCancelable());
        return dialog;
    }

    protected abstract void buildDialog(AlertDialog.Builder builder);
}
