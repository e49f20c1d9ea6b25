/*
 * Dialog base whose checkbox starts shown and ticked: onPreCreateDialog sets both flags before
 * buildDialog inflates the content, and a negative-slot dismiss button closes it.
 */
package dialog;

import androidx.appcompat.app.AlertDialog;

public abstract class AutoCheckDialogFragment
        extends ContextDialogFragment {
    @Override
    protected void buildDialog(AlertDialog.Builder builder) {
        this.applyIconAndTitle(builder);
        this.setCustomView(builder);
        this.addLoggedDismissButton(builder);
    }

    @Override
    protected void onPreCreateDialog() {
        this.checkboxVisible = true;
        this.checked = true;
    }
}
