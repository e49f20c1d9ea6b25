package filelist;

import app.model.FileItem;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one explorer tab (ui.PageListFragment). A row shows the file's name, a folder with a
 * trailing "/". In select mode each row shows a check box; the checked rows are the marked files.
 * One row can be the active one (the file in use), shown in bold. A tap is reported through
 * onTabChanged and a long tap through onPageSelected.
 */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.RowHolder> {

    public interface BookAdapterListener {
        /** A row was long-tapped. */
        void onPageSelected(int position);

        /** The rows should be drawn again. */
        void onRefresh();

        /** setItems has put a new list in. */
        void onDataLoaded();

        void onBookOpened(String path, List<File> sources, int sz);

        void scrollToPosition(int position);

        /** A row was tapped. */
        void onTabChanged(int position);
    }

    private final Activity activity;
    private final List<FileItem> items;
    private final List<File> marked = new ArrayList<>();
    private final BookAdapterListener listener;
    private boolean allowSelection;
    private int activePosition = -1;

    public BookAdapter(Activity activity, Resources resources, List<FileItem> items,
                       BookAdapterListener listener) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList<FileItem>();
        this.listener = listener;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        RowHolder(View view) {
            super(view);
            name = view.findViewById(ViewIds.itemLabel);
            check = view.findViewById(ViewIds.itemCheckBox);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(LayoutRes.checklistRow, parent, false);
        final RowHolder holder = new RowHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onTabChanged(position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onPageSelected(position);
                    return true;
                }
                return false;
            }
        });
        if (holder.check != null) {
            // The box only shows the mark; taps on it go to the row like any other tap.
            holder.check.setClickable(false);
            holder.check.setFocusable(false);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        File file = getFile(position);
        if (holder.name != null) {
            String name = file != null ? file.getName() : "";
            if (file != null && file.isDirectory()) {
                name += "/";
            }
            holder.name.setText(name);
            holder.name.setTypeface(null, position == activePosition ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (holder.check != null) {
            holder.check.setVisibility(allowSelection ? View.VISIBLE : View.GONE);
            holder.check.setChecked(file != null && marked.contains(file));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows a new list; the marks and the active row of the old one are dropped.
     */
    public void setItems(List<FileItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        marked.clear();
        activePosition = -1;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDataLoaded();
        }
    }

    public void clearItems() {
        setItems(null);
    }

    /**
     * Appends a row for the file and scrolls to it.
     */
    public void addFile(File file) {
        if (file == null) {
            return;
        }
        items.add(new FileItem(file));
        int position = items.size() - 1;
        notifyItemInserted(position);
        if (listener != null) {
            listener.scrollToPosition(position);
        }
    }

    public List<FileItem> getBooks() {
        return items;
    }

    /**
     * Null outside the list.
     */
    public File getFile(int position) {
        if (position >= 0 && position < items.size()) {
            FileItem item = items.get(position);
            return item != null ? item.getFile() : null;
        }
        return null;
    }

    /**
     * The marked files, in list order.
     */
    public List<File> getFiles() {
        List<File> files = new ArrayList<>();
        for (FileItem item : items) {
            if (item != null && marked.contains(item.getFile())) {
                files.add(item.getFile());
            }
        }
        return files;
    }

    /**
     * Select mode shows the check boxes; leaving it drops the marks.
     */
    public void setAllowSelection(boolean allow) {
        allowSelection = allow;
        if (!allow) {
            marked.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * In select mode, marks the row or takes its mark away.
     */
    public void updateItem(int position) {
        File file = getFile(position);
        if (!allowSelection || file == null) {
            return;
        }
        if (!marked.remove(file)) {
            marked.add(file);
        }
        notifyItemChanged(position);
    }

    /**
     * In select mode, marks every row.
     */
    public void updatePage() {
        if (!allowSelection) {
            return;
        }
        marked.clear();
        for (FileItem item : items) {
            if (item != null && item.getFile() != null) {
                marked.add(item.getFile());
            }
        }
        notifyDataSetChanged();
    }

    public void clearMarks() {
        marked.clear();
        notifyDataSetChanged();
    }

    /**
     * Makes the row the active one and scrolls to it.
     */
    public void i(int position) {
        if (getFile(position) == null) {
            return;
        }
        int old = activePosition;
        activePosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.scrollToPosition(position);
        }
    }

    /**
     * No row is active afterwards.
     */
    public void resetSelection() {
        int old = activePosition;
        activePosition = -1;
        if (old >= 0) {
            notifyItemChanged(old);
        }
    }

    /**
     * Draws every row again, after the files themselves have changed.
     */
    public void updateItems() {
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
