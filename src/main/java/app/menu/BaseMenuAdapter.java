/*
 * Serves a list of MenuItem2 rows to a RecyclerView, inflating each row from one layout and
 * leaving the label text and icon to a subclass's bindView. The click listener set through
 * setItemClickListener is attached to each row view when it is created, so it must be set before
 * rows are created; rows made earlier keep the old value. A null list shows no rows.
 */
package app.menu;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseMenuAdapter extends RecyclerView.Adapter<BaseMenuAdapter.MenuViewHolder>
        implements View.OnClickListener {
    private final Activity activity;
    private final List<MenuItem2> items;
    private View.OnClickListener clickListener;

    protected BaseMenuAdapter(Activity activity, List<MenuItem2> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * A position outside the list makes List.get throw.
     */
    public MenuItem2 getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public void onBindViewHolder(BaseMenuAdapter.MenuViewHolder holder, int position) {
        if (items != null) {
            MenuItem2 item = items.get(position);
            if (item != null) {
                bindView(holder.label, item);
            }
        }
    }

    /**
     * Reads clickListener at creation time, so every new row shares the listener set at that
     * moment.
     */
    @Override
    public BaseMenuAdapter.MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int LAYOUT = LayoutRes.B_DIALOG_ROW_EXPLORER;
        View view = activity
                .getLayoutInflater()
                .inflate(LAYOUT, parent, false);
        view.setOnClickListener(clickListener);
        return new MenuViewHolder(view);
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * The id equals the position, so ids shift whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    protected abstract void bindView(TextView textView, MenuItem2 item);

    /**
     * label is looked up once per row view and reused on every bind.
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        MenuViewHolder(View view) {
            super(view);
            label = view.findViewById(ViewIds.BUTTON_MANAGED_BDEF);
        }
    }

}
