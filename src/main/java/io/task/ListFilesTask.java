package io.task;

import app.model.FileItem;
import app.model.TaskData;

import tasks.ListSortTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the item's folder, sorted by the item's sort type and order, without hidden files when
 * the item asks so. onListLoaded gets the entries, or null when the folder cannot be listed.
 */
public class ListFilesTask extends BaseTask {

    public interface Callback {
        void onListLoaded(List<FileItem> items);

        void onSearchResults(List<FileItem> items);
    }

    private Callback callback;

    public ListFilesTask(TaskData item, Callback callback) {
        super(item, null);
        this.callback = callback;
    }

    @Override
    public void clearListener() {
        super.clearListener();
        callback = null;
    }

    @Override
    protected TaskData runTask() {
        File folder = item.getFile();
        File[] files = folder != null ? folder.listFiles() : null;
        if (files == null)
            return null;
        List<FileItem> items = new ArrayList<>();
        for (File file : files)
            if (!(item.isHideHidden() && file.isHidden()))
                items.add(new FileItem(file));
        ListSortTask.sort(items, item.getSortType(), item.isSortReverse());
        item.setItems(items);
        return item;
    }

    @Override
    protected void onPostExecute(TaskData result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onListLoaded(result != null ? result.getItems() : null);
    }
}
