package app.task;

import app.model.TaskData;
import app.ui.CommonUtils;

/**
 * Runs one load on a worker thread: run() calls extractFromFile. cancel() only raises
 * shutdownRequested; the worker checks it, or its thread's interrupt flag, between steps and stops.
 */
public abstract class TaskBase implements Runnable, TaskHandle {

    protected final String tag = getClass().getSimpleName();
    protected final TaskData taskData;
    protected volatile boolean shutdownRequested;

    protected TaskBase(TaskData taskData) {
        this.taskData = taskData;
    }

    protected abstract void extractFromFile();

    /**
     * An OutOfMemoryError from the load goes to onOutOfMemory instead of ending the thread.
     */
    @Override
    public void run() {
        try {
            extractFromFile();
        } catch (OutOfMemoryError e) {
            CommonUtils.logDebug(tag, "ko " + e);
            onOutOfMemory();
        }
    }

    protected void onOutOfMemory() {
    }

    protected boolean wasInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    @Override
    public void cancel() {
        shutdownRequested = true;
    }
}
