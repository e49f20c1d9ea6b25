package app.task;

/**
 * A running task that can be stopped.
 */
public interface TaskHandle {
    void cancel();
}
