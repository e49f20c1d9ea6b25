package app.tasks;

import app.model.TaskData;

import io.task.BaseTask;

/**
 * Makes a Book from the item's text, for playing it. onPlayBookReady gets the item holding the
 * book, or null when there was no text.
 */
public class PlayTask extends BaseTask {

    public interface PlayTaskCallback {
        void onPlayBookReady(TaskData aBook);
    }

    private PlayTaskCallback callback;

    public PlayTask(TaskData item, ResultCallback result, PlayTaskCallback callback) {
        super(item, result);
        this.callback = callback;
    }

    @Override
    public void clearListener() {
        super.clearListener();
        callback = null;
    }

    @Override
    protected TaskData runTask() {
        return BookTask.buildBook(item, item.getText());
    }

    @Override
    protected void onPostExecute(TaskData result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onPlayBookReady(result);
    }
}
