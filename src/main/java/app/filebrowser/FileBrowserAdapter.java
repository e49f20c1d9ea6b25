package app.filebrowser;

import app.model.FileItem;
import app.resources.LayoutRes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

/**
 * Rows of the insert-text browser, one FileViewHolder per listed FileItem. Clicks and long clicks
 * on a row go to the listeners set before the rows are built.
 */
class FileBrowserAdapter extends RecyclerView.Adapter<FileViewHolder> {
    private final Activity activity;
    private List<FileItem> items;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    FileBrowserAdapter(Activity activity) {
        this.activity = activity;
    }

    void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * A null list shows no rows.
     */
    void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Null for a position outside the list, such as NO_POSITION for a view that is no row.
     */
    File getItemAt(int position) {
        if (items == null || position < 0 || position >= items.size()) return null;
        FileItem item = items.get(position);
        return item != null ? item.getFile() : null;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(LayoutRes.file_browser_row, parent, false);
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
