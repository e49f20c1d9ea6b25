/*
 * Feeds ChecklistItem rows into a RecyclerView. Each row view is inflated from the checklist row
 * layout and handed to an ItemViewHolder together with the activity's resources and the
 * ClickListener shared by all rows. The adapter keeps the list reference it is given, so
 * replaceItem changes that same list and then asks RecyclerView to rebind the row.
 */
package checklist;

import app.ui.CommonUtils;

import app.resources.LayoutRes;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador del RecyclerView para la lista de checklist.
 */
class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private final String logTag = getClass().getSimpleName();
    private final List<ChecklistItem> items;
    private final ItemViewHolder.ClickListener listener;
    private final Activity activity;

    ItemAdapter(final Activity activity, final List<ChecklistItem> items, ItemViewHolder.ClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Any exception from get, such as an out-of-range position, is logged and turned into null, so
     * callers must handle null.
     */
    ChecklistItem getItem(int position) {
        if (items != null) {
            try {
                return items.get(position);
            } catch (Exception e) {
                CommonUtils.logDebug(logTag, "ko " + e);
                return null;
            }
        }
        return null;
    }

    public List<ChecklistItem> getItems() {
        // When items is null each call returns a new empty list, so adding to it adds no rows.
        return items != null ? items : new ArrayList<ChecklistItem>();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, e.g. row 20 has id 20, so it follows the index rather
        // than the item.
        return position;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(LayoutRes.checklistRow, parent, false);
        Resources resources = activity != null ? activity.getResources() : null;
        return new ItemViewHolder(view, resources, listener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemHolder, int position) {
        if (itemHolder != null) {
            // The whole list is passed; ItemViewHolder picks the item at position.
            itemHolder.bindItem(items, position);
        }
    }

    void replaceItem(int position, ChecklistItem newItem) {
        // A null item is ignored. notifyItemChanged(position) runs only after a successful set.
        if (items != null && newItem != null) {
            try {
                items.set(position, newItem);
            } catch (Exception e) {
                CommonUtils.logDebug(logTag, "ko " + e);
                return;
            }
            notifyItemChanged(position);
        }
    }
}
