/*
 * Searches the item's folder tree for entries whose lowercased name contains the lowercased query.
 * It then sorts them with ListSortTask.sort by the item's sort type and order and stores them in
 * the item. With no folder, or a null or empty query, the result is an empty list. clearListener
 * drops the callback, so a search that finishes afterwards reports to no one.
 */
package tasks;

import app.model.FileItem;
import app.model.TaskData;

import io.task.BaseTask;
import io.task.ListFilesTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the files and folders under the item's folder whose name contains the query, ignoring
 * case, sorted like a listing. onSearchResults gets them, empty when nothing matched.
 */
public class SearchTask extends BaseTask {

    private ListFilesTask.Callback callback;

    public SearchTask(TaskData item, ListFilesTask.Callback callback) {
        super(item, null);
        this.callback = callback;
    }

    @Override
    public void clearListener() {
        super.clearListener();
        callback = null;
    }

    /**
     * Walks depth first: a matching folder is both added and searched. A null from listFiles, for
     * an unreadable entry or a plain file, ends that branch, and a cancel stops the walk with what
     * was found so far.
     */
    private void collect(File folder, String query, List<FileItem> found) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (isCancelled())
                return;
            if (file.getName().toLowerCase().contains(query))
                found.add(new FileItem(file));
            if (file.isDirectory())
                collect(file, query, found);
        }
    }

    @Override
    protected TaskData runTask() {
        List<FileItem> found = new ArrayList<>();
        String query = item.getQuery();
        if (item.getFile() != null && query != null && query.length() > 0)
            collect(item.getFile(), query.toLowerCase(), found);
        ListSortTask.sort(found, item.getSortType(), item.isSortReverse());
        item.setItems(found);
        return item;
    }

    @Override
    protected void onPostExecute(TaskData result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onSearchResults(result != null ? result.getItems() : null);
    }
}
