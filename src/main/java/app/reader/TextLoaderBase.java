/*
 * Base for text loaders: takes chunking settings from the task data, holds the listener, and
 * offers helpers for stop checks and listener notifications. Defaults of 10 lines per chunk,
 * newline separators and no trimming apply only when taskData is null.
 */
package app.reader;

import app.task.TaskBase;
import app.task.TaskHandle;

import app.model.Page;
import app.model.TaskData;

/**
 * implements common TaskData exposure, with default properties and listener notifications.
 *
 */
public abstract class TextLoaderBase extends TaskBase implements TaskHandle
{
    protected int linesPerChunk = 10;
    boolean useSpaceSeparator = false;
    protected boolean trimLines = false;
    /**
     * May be null; every notification in these classes checks it first.
     */
    protected final Listener listener;

    protected TextLoaderBase(TaskData systemCommand, Listener listener)
    {
        super(systemCommand);
        if(taskData != null)
        {
            // Values are copied as given, so a linesPerChunk of zero or less turns off mid-file
            // chunks in FileTextLoader.
            linesPerChunk = taskData.getLinesPerChunk();
            useSpaceSeparator = taskData.isSpaceSeparated();
            trimLines = taskData.isTrimLines();
        }
        this.listener = listener;
    }

    public interface Listener
    {
        public void onChunk(Page page);
        public void onStart(TaskData systemCommand);
        public void onEnd(TaskData systemCommand);
        public void onError(int i, String error);
        public void onLoadComplete();
        public void onProgress(int total);
    }

    @Override
    protected void onOutOfMemory()
    {
        if(listener != null)
        {
            listener.onError(0, "OutOfMemory");
        }
    }

    /**
     * Shutdown is checked before interruption, and each case reports onError with the caller's
     * line count before returning true.
     */
    protected boolean shouldStop(int i)
    {
        if(shutdownRequested)
        {
            if(listener != null)
            {
                listener.onError(i, "shutdown");
            }
            return true;
        }
        if(wasInterrupted())
        {
            if(listener != null)
            {
                listener.onError(i, "interrupted");
            }
            return true;
        }
        return false;
    }

    /**
     * Signals the end of a load through onLoadComplete, the same call readLines makes after its
     * last chunk.
     */
    protected void complete()
    {
        if(listener != null)
        {
            listener.onLoadComplete();
        }
    }
    
    /**
     * Sends a page straight to the listener, if there is one.
     */
    protected void emitChunk(Page page)
    {
        if(listener != null)
        {
            listener.onChunk(page);
        }
    }
}
