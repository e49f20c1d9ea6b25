/*
 * Binds one checklist row view. bindItem puts the item's icon and label on a TextView and its
 * state on a CheckBox, plus an accessibility description built from a prefix and the label. The
 * same holder listens for clicks on both the checkbox and the whole row. onClick tells them apart
 * by view id, then sends either onCheckToggled with the checkbox's new state or onRowClick to the
 * ClickListener the adapter passed in.
 */
package checklist;

import app.ui.CommonUtils;

import app.resources.ResourceIds;
import app.resources.ViewIds;

import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Holder del RecyclerView que enlaza cada fila con su icono, texto y checkbox.
 */
class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Supplied by the adapter; ItemAdapter gives the same listener to every row.
     */
    public interface ClickListener {
        void onRowClick(int position);

        void onCheckToggled(int position, boolean checked);
    }

    private final String logTag = getClass().getSimpleName();
    private final Resources resources;

    private TextView labelView;
    private CheckBox checkBox;
    private final ClickListener listener;

    ItemViewHolder(final View itemView, Resources resources, ClickListener listener) {
        super(itemView);
        this.resources = resources;
        this.listener = listener;

        if (itemView != null) {
            labelView = itemView.findViewById(ViewIds.itemLabel);
            checkBox = itemView.findViewById(ViewIds.itemCheckBox);
            // The layout must contain the checkbox id, since its listener is set without a null
            // check.
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
    }

    // Pinta la información de un ítem en la fila.
    void bindItem(final List<ChecklistItem> items, int position) {
        if (items == null) {
            return;
        }

        ChecklistItem item = items.get(position);
        if (item == null) {
            return;
        }

        int iconRes = item.getIconRes();
        String label = item.getLabel();
        boolean checked = item.isChecked();

        if (labelView != null) {
            // Places the icon left of the text; id 0 means no drawable.
            labelView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            labelView.setText(label);
        }

        if (checkBox != null) {
            checkBox.setChecked(checked);
            if (resources != null) {
                String description = resources.getString(ResourceIds.checkBoxDescriptionPrefix) + " " + label;
                try {
                    // Example: prefix P and label " \t\tX" give "P  \t\tX", which becomes "P  X";
                    // newlines in labels are kept.
                    description = description.replace("\t", "");
                } catch (Exception e) {
                    CommonUtils.logDebug(logTag, "ko " + e);
                }
                checkBox.setContentDescription(description);
            }
        }
    }

    // Reenvía los clics tanto del checkbox como de la fila completa.
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row has no settled
        // position, and that value is forwarded unchanged.
        int position = getAdapterPosition();
        if (id == checkBox.getId()) {
            // A CheckBox has already toggled itself when its click listener runs, so this is the
            // new state.
            boolean checked = checkBox.isChecked();
            if (listener != null) {
                listener.onCheckToggled(position, checked);
            }
        } else {
            if (listener != null) {
                listener.onRowClick(position);
            }
        }
    }
}
