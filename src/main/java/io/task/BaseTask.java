/*
 * Runs a subclass's runTask on the AsyncTask background thread against one TaskData item, skipping
 * it and yielding null when the item is null. Subclasses add their own completion listeners, while
 * the ResultCallback passed here fires only when the task is cancelled.
 */
package io.task;

import android.os.AsyncTask;

import app.model.TaskData;

public abstract class BaseTask extends AsyncTask<Void, Void, TaskData>{
    protected final String tag = this.getClass().getSimpleName();
    protected final TaskData item;
    private ResultCallback listener;
    protected BaseTask (TaskData item, ResultCallback listener) {
        this.item = item;
        this.listener = listener;
    }
    
    public void clearListener () {
        this.listener = null;
    }

    @Override
    protected TaskData doInBackground(Void... params) {
        if (item != null)
            return runTask();
        return null;
    }
    
    protected abstract TaskData runTask();

    @Override
    protected void onCancelled(TaskData item) {
        // The base method calls onCancelled(), which reports the cancellation once.
        super.onCancelled(item);
    }

    @Override
    protected void onPostExecute(TaskData item) {
        super.onPostExecute(item);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Passes the item given to the constructor, because this overload receives no result;
        // calling clearListener beforehand suppresses the call.
        if (listener != null)
            listener.onResult(item);
    }
    public  interface ResultCallback {
        void onResult(TaskData item);
    }
}
