package io.task;

import android.os.AsyncTask;

import app.model.TaskData;
import app.task.TaskHandle;
import app.ui.CommonUtils;

import java.io.File;
import java.util.List;

/**
 * Deletes the item's files, folders with everything in them, and counts each file and folder
 * removed. Flags the item when the favourite folder (the item's folder path) was deleted or lay
 * inside a deleted folder.
 */
public class AsyncTaskRunner extends AsyncTask<Void, Void, TaskData> implements TaskHandle {

    /**
     * onResult gets the item, or null without one; a failure that stops the delete goes to onError
     * instead.
     */
    public abstract static class TaskCallback {
        public void onPreExecute() {
        }

        public abstract void onResult(TaskData taskData);

        public abstract void onCancelled();

        public void onError() {
        }
    }

    private final String tag = this.getClass().getSimpleName();
    private final TaskData item;
    private TaskCallback callback;
    private boolean failed;

    public AsyncTaskRunner(TaskData item, TaskCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void cancel() {
        cancel(true);
    }

    /**
     * Cancels the delete; no callback follows.
     */
    public void release() {
        cancel();
        callback = null;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null)
            callback.onPreExecute();
    }

    @Override
    protected TaskData doInBackground(Void... params) {
        if (item == null || item.getFiles() == null)
            return item;
        int count = 0;
        boolean favoriteDeleted = false;
        try {
            for (File file : item.getFiles()) {
                if (file == null || isCancelled())
                    continue;
                boolean favorite = isFavorite(file, item.getFolderPath());
                int deleted = delete(file);
                count += deleted;
                if (favorite && deleted > 0 && !file.exists())
                    favoriteDeleted = true;
            }
        } catch (SecurityException e) {
            CommonUtils.logDebug(tag, "ko " + e);
            failed = true;
        }
        item.setDeletedCount(count);
        item.setFavoriteDeleted(favoriteDeleted);
        return item;
    }

    /**
     * The favourite is the file itself or lies inside it.
     */
    private boolean isFavorite(File file, String favoritePath) {
        if (favoritePath == null || favoritePath.length() == 0)
            return false;
        String path = file.getAbsolutePath();
        String favorite = new File(favoritePath).getAbsolutePath();
        return favorite.equals(path) || favorite.startsWith(path + File.separator);
    }

    /**
     * Deletes the contents of a folder first, then the file or folder itself.
     */
    private int delete(File file) {
        int count = 0;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                if (isCancelled())
                    return count;
                count += delete(child);
            }
        }
        if (file.delete())
            count++;
        return count;
    }

    @Override
    protected void onPostExecute(TaskData result) {
        if (callback == null)
            return;
        if (failed)
            callback.onError();
        else
            callback.onResult(result);
    }

    @Override
    protected void onCancelled(TaskData result) {
        if (callback != null)
            callback.onCancelled();
    }
}
