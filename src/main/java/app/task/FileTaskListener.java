package app.task;

import android.content.Context;

import app.filetype.BookFileType;
import app.model.TaskData;
import app.reader.FileTextLoader;
import app.reader.TextLoaderBase;
import app.text.EpubFileReader;
import app.text.HtmlFileReader;
import app.text.UrlReader;
import app.text.WordDocReader;
import app.ui.CommonUtils;

import io.task.BaseTask;
import io.task.FileWriteTask;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads documents one at a time on its own worker thread, with the loader for the document's
 * BookFileType; the loader reports its pages to the loader listener from that thread. Also writes
 * text, or a book's text, to a file.
 */
public class FileTaskListener {

    /**
     * A write reports through onWriteFinished, or onTaskError when it is cancelled. A load that
     * can no longer start, after destroy, reports onLoadCancelled.
     */
    public interface Listener extends FileWriteTask.WriteListener {
        void onLoadCancelled();

        void onTaskError(TaskData task);

        void onCopyFileDone(File file);

        void onDocumentOpened();

        void onLoadStarted();
    }

    private final String tag = getClass().getSimpleName();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Listener listener;
    private TextLoaderBase.Listener loaderListener;
    private TaskBase loader;
    private Future<?> running;
    private FileWriteTask writeTask;

    public FileTaskListener(Context context, Listener listener, TextLoaderBase.Listener loaderListener) {
        this.listener = listener;
        this.loaderListener = loaderListener;
    }

    /**
     * PDF pages are shown by the pdf viewer and NOT_ALLOW files are never opened, so neither has
     * a loader.
     */
    private TaskBase createLoader(TaskData data) {
        BookFileType type = data.getBookFileType();
        if (type == null)
            return null;
        switch (type) {
            case TXT:
                return new FileTextLoader(data, loaderListener);
            case HTML:
                return new HtmlFileReader(data, loaderListener);
            case EPUB:
                return new EpubFileReader(data, loaderListener);
            case DOC:
                return new WordDocReader(data, loaderListener);
            case URL:
                return new UrlReader(data, loaderListener);
            default:
                return null;
        }
    }

    /**
     * Stops any load still running, tells the listener a load starts (onLoadStarted), then starts
     * the one for data.
     */
    public void startTask(TaskData data) {
        TaskBase next = data != null ? createLoader(data) : null;
        if (next == null) {
            CommonUtils.logDebug(tag, "no loader");
            return;
        }
        cancelTask();
        if (listener != null)
            listener.onLoadStarted();
        try {
            loader = next;
            running = executor.submit(next);
        } catch (RejectedExecutionException e) {
            CommonUtils.logDebug(tag, "ko " + e);
            if (listener != null)
                listener.onLoadCancelled();
        }
    }

    public void execute(TaskData data) {
        startTask(data);
    }

    /**
     * Writes the data's text to its file.
     */
    public void runTask(TaskData data) {
        writeTask = new FileWriteTask(data, new BaseTask.ResultCallback() {
            @Override
            public void onResult(TaskData item) {
                if (listener != null)
                    listener.onTaskError(item);
            }
        }, listener);
        writeTask.execute();
    }

    /**
     * Writes the whole text of the data's book to its file.
     */
    public void loadBook(TaskData data) {
        if (data != null && data.getBook() != null)
            data.setText(data.getBook().getFullText());
        runTask(data);
    }

    /**
     * The running loader stops at its next check and reports "shutdown" or "interrupted".
     */
    public void cancelTask() {
        if (loader != null)
            loader.cancel();
        if (running != null)
            running.cancel(true);
        loader = null;
        running = null;
    }

    /**
     * Stops the worker thread; later loads report onLoadCancelled.
     */
    public void destroy() {
        executor.shutdownNow();
    }

    public void release() {
        cancelTask();
        destroy();
        if (writeTask != null)
            writeTask.clearListener();
        writeTask = null;
        listener = null;
        loaderListener = null;
    }
}
