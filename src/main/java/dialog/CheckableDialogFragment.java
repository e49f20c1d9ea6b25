/*
 * Adds a checkbox and a clickable text view to the dialog content and turns their events into the
 * onCheckChanged and onTextClicked hooks. Both widgets are found through onViewInflated, so
 * checked, checkboxVisible, messageText and checkBoxText must be set before buildDialog inflates
 * the view; later changes reach the widgets only through setChecked and setCheckboxVisibility. The
 * dialog gets icon, title, content and a positive dismiss button.
 */
package dialog;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public abstract class CheckableDialogFragment
        extends MessageDialogFragment
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private final int reservedA = 0;
    private final int reservedB = 0;
    private CheckBox checkBox;
    protected boolean checkboxVisible;
    protected boolean checked;
    protected String messageText = "";
    protected String checkBoxText = "";

    private void bindCheckBox(View view) {
        if (view == null) {
            return;
        }
        // The listener is attached before setChecked below, so if the layout starts unticked, the
        // initial tick from the checked flag also reaches onCheckChanged.
        this.checkBox = view.findViewById(ViewIds.checkBox);
        if (this.checkBox != null) {
            this.checkBox.setOnCheckedChangeListener(this);
        }
        // These flags only switch the widget on: a false value leaves the layout's own state as it
        // is.
        if (this.checked) {
            this.setChecked(true);
        }
        if (this.checkboxVisible) {
            this.setCheckboxVisibility(true);
        }
        // An empty or null checkBoxText keeps whatever label the layout defines.
        if (this.checkBox != null && this.hasText(this.checkBoxText)) {
            this.checkBox.setText(this.checkBoxText);
        }
    }

    private void bindTextView(View view) {
        if (view == null) {
            return;
        }
        TextView textView = view.findViewById(ViewIds.clickableText);
        if (textView != null) {
            textView.setOnClickListener(this);
            if (this.hasText(this.messageText)) {
                textView.setText(this.messageText);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.dialogContent;
    }

    @Override
    protected void buildDialog(AlertDialog.Builder builder) {
        this.applyIconAndTitle(builder);
        this.setCustomView(builder);
        this.addDismissButton(builder);
    }

    @Override
    protected void onViewInflated(View view) {
        this.bindTextView(view);
        this.bindCheckBox(view);
    }

    protected void onCheckChanged(boolean isChecked) {
    }

    protected void onTextClicked() {
    }

    protected void setChecked(boolean isChecked) {
        if (this.checkBox != null) {
            this.checkBox.setChecked(isChecked);
        }
    }

    protected void setCheckboxVisibility(boolean visible) {
        if (this.checkBox != null) {
            View view;
            if (visible) {
                view = this.checkBox;
                view.setVisibility(View.VISIBLE);
            } else {
                view = this.checkBox;
                // GONE also frees its space in the layout.
                view.setVisibility(View.GONE);
            }
        }
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.onCheckChanged(isChecked);
    }

    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Only the clickable text's id calls the hook; this listener is attached only to that view
        // in bindTextView.
        if (id == ViewIds.clickableText) {
            this.onTextClicked();
        }
    }
}
