package tasks;

import app.model.FileItem;
import app.model.TaskData;
import app.ui.FileNameUtils;

import io.task.BaseTask;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the item's entries in place by its sort type and order, and hands the item back.
 */
public class ListSortTask extends BaseTask {

    public interface Callback {
        void onTaskFinished(TaskData data);
    }

    private Callback callback;

    public ListSortTask(TaskData item, Callback callback) {
        super(item, null);
        this.callback = callback;
    }

    /**
     * A sort type naming "name" (the name after any timestamp header, as the insert-text browser
     * shows it) or "size" sorts by that, any other by last modified date; one
     * ending in "_type" puts folders before files. Each order ascends unless reverse is set.
     */
    public static void sort(List<FileItem> items, String sortType, boolean reverse) {
        if (items == null)
            return;
        final String type = sortType != null ? sortType : "";
        Comparator<FileItem> order = new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                File fa = a.getFile();
                File fb = b.getFile();
                if (type.contains("name"))
                    return FileNameUtils.stripTimestamp(fa.getName())
                            .compareToIgnoreCase(FileNameUtils.stripTimestamp(fb.getName()));
                if (type.contains("size"))
                    return Long.compare(fa.length(), fb.length());
                return Long.compare(fa.lastModified(), fb.lastModified());
            }
        };
        if (reverse)
            order = Collections.reverseOrder(order);
        final Comparator<FileItem> byValue = order;
        final boolean foldersFirst = type.endsWith("_type");
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                if (foldersFirst) {
                    boolean da = a.getFile().isDirectory();
                    boolean db = b.getFile().isDirectory();
                    if (da != db)
                        return da ? -1 : 1;
                }
                return byValue.compare(a, b);
            }
        });
    }

    @Override
    public void clearListener() {
        super.clearListener();
        callback = null;
    }

    @Override
    protected TaskData runTask() {
        sort(item.getItems(), item.getSortType(), item.isSortReverse());
        return item;
    }

    @Override
    protected void onPostExecute(TaskData result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onTaskFinished(result);
    }
}
