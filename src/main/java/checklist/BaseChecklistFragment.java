package checklist;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.TtsPreferences;

import dialog.MessageDialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Dialog that lists checklist rows (icon, label, checkbox). Ticking a checkbox goes to
 * onItemChecked and then onOptionChanged, which stores the option; a click on the row goes to
 * onItemClicked, which ticks the row's checkbox the same way. Subclasses build the rows and store
 * each change.
 */
public abstract class BaseChecklistFragment extends MessageDialogFragment {
    /**
     * Set in onCreate only when an activity exists; otherwise these stay null.
     */
    protected TtsPreferences prefs;
    protected Context context;
    protected Resources resources;
    private ItemAdapter adapter;

    private final ItemViewHolder.ClickListener clickListener = new ItemViewHolder.ClickListener() {
        @Override
        public void onRowClick(int position) {
            onItemClicked(position);
        }

        @Override
        public void onCheckToggled(int position, boolean checked) {
            onItemChecked(position, checked);
        }
    };

    /**
     * One item per row; the item's position is its row index.
     */
    protected abstract List<ChecklistItem> buildItems();

    /**
     * Stores the new state of the option at this row.
     */
    protected abstract void onOptionChanged(int position, boolean isChecked);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.activity != null) {
            this.context = this.activity.getApplicationContext();
            this.resources = this.getResources();
            this.prefs = new TtsPreferences(this.context, this.resources);
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.B_LAYOUT_DIALOG_MENU_GENERIC;
    }

    @Override
    protected void buildDialog(AlertDialog.Builder builder) {
        applyIconAndTitle(builder);
        setCustomView(builder);
        // The click is wired in onStart, so the button does not close the dialog by itself:
        // onDoneClicked decides.
        builder.setPositiveButton(ResourceIds.accept, null);
    }

    @Override
    protected void onViewInflated(View view) {
        List<ChecklistItem> items = buildItems();
        adapter = new ItemAdapter(activity, items, clickListener);
        RecyclerView recyclerView = view.findViewById(ViewIds.ACTIVITY_EDITOR_LISTVIEW);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            Button doneButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            if (doneButton != null) {
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDoneClicked();
                    }
                });
            }
        }
    }

    /**
     * The row's checkbox now shows isChecked; the row keeps that state and the option is stored.
     */
    public void onItemChecked(int position, boolean isChecked) {
        ChecklistItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null) {
            item.setChecked(isChecked);
        }
        onOptionChanged(position, isChecked);
    }

    /**
     * A click on the row ticks or unticks its checkbox.
     */
    protected void onItemClicked(int position) {
        ChecklistItem item = adapter != null ? adapter.getItem(position) : null;
        if (item == null) {
            return;
        }
        boolean isChecked = !item.isChecked();
        setItemChecked(position, isChecked);
        onItemChecked(position, isChecked);
    }

    /**
     * Changes only what the row shows; nothing is stored.
     */
    protected void setItemChecked(int position, boolean isChecked) {
        ChecklistItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null) {
            item.setChecked(isChecked);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Builds the rows again, so they show the stored values.
     */
    protected void reloadItems() {
        if (adapter == null) {
            return;
        }
        List<ChecklistItem> items = buildItems();
        for (int i = 0; i < items.size(); i++) {
            adapter.replaceItem(i, items.get(i));
        }
    }

    protected void requestRestoreDefaults() {
        applyDefaults();
    }

    /**
     * Subclasses that have defaults store them here.
     */
    protected void applyDefaults() {
    }

    protected void onDoneClicked() {
        closeDialog();
    }

    protected void closeDialog() {
        try {
            dismiss();
        } catch (Exception e) {
            logMessage("ko dismiss, EXCEPTION: " + e);
        }
    }
}
