/*
 * Keeps one reference per task kind: write, Uri copy, search, and book making. BookTask, PlayTask
 * and ContentTask share the single bookTask slot through runBookTask, so starting one of them
 * replaces the reference to whichever ran before. Write and book tasks get the shared callbacks
 * saveCancelled and bookCancelled, which forward to the Listener, while copy and search tasks
 * report only to the listener passed with them. release is meant to come last, after which no
 * callback reaches the owner.
 */
package app.task;

import android.content.ContentResolver;

import app.model.Book;
import app.model.TaskData;
import app.tasks.BookTask;
import app.tasks.ContentTask;
import app.tasks.PlayTask;

import io.task.BaseTask;
import io.task.FileWriteTask;
import io.task.JobSearchTask;
import io.task.UriCopyTask;

/**
 * Starts the background tasks of a document: writing text, copying a content Uri, searching a
 * book, and making a book from text or from a file. cancel() stops the latest task of each kind.
 */
public class BookTaskListener {

    /**
     * A cancelled write reports onSaveError; a cancelled book making reports onSearchError.
     */
    public interface Listener {
        void onSaveError(TaskData state);

        void onSearchError(TaskData state);
    }

    private Listener listener;
    private FileWriteTask writeTask;
    private UriCopyTask copyTask;
    private JobSearchTask searchTask;
    private BaseTask bookTask;

    /**
     * Built once and reused by every write task; it reads listener at call time, so once release
     * has set it to null the result is dropped.
     */
    private final BaseTask.ResultCallback saveCancelled = new BaseTask.ResultCallback() {
        @Override
        public void onResult(TaskData item) {
            if (listener != null)
                listener.onSaveError(item);
        }
    };

    /**
     * Shared by all three book-making tasks, so onSearchError is reported whichever of runSearch,
     * runPlay or runContent started the task.
     */
    private final BaseTask.ResultCallback bookCancelled = new BaseTask.ResultCallback() {
        @Override
        public void onResult(TaskData item) {
            if (listener != null)
                listener.onSearchError(item);
        }
    };

    public BookTaskListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Writes the data's text to its file.
     */
    public void execute(TaskData data, FileWriteTask.WriteListener writeListener) {
        writeTask = new FileWriteTask(data, saveCancelled, writeListener);
        writeTask.execute();
    }

    public void copyUri(ContentResolver resolver, TaskData data, UriCopyTask.UriCopyListener copyListener) {
        copyTask = new UriCopyTask(resolver, data, null, copyListener);
        copyTask.execute();
    }

    public void search(Book book, String query, int[] startPosition, JobSearchTask.SearchListener searchListener) {
        searchTask = new JobSearchTask(book, query, startPosition, searchListener);
        searchTask.execute();
    }

    public void runSearch(TaskData data, BookTask.BookTaskCallback callback) {
        runBookTask(new BookTask(data, bookCancelled, callback));
    }

    public void runPlay(TaskData data, PlayTask.PlayTaskCallback callback) {
        runBookTask(new PlayTask(data, bookCancelled, callback));
    }

    public void runContent(TaskData data, ContentTask.ContentTaskCallback callback) {
        runBookTask(new ContentTask(data, bookCancelled, callback));
    }

    /**
     * A runPlay after runSearch overwrites bookTask, so a later cancel or release reaches only the
     * play task.
     */
    private void runBookTask(BaseTask task) {
        bookTask = task;
        bookTask.execute();
    }

    public void cancel() {
        if (writeTask != null)
            writeTask.cancel(true);
        if (copyTask != null)
            copyTask.cancel(true);
        if (searchTask != null)
            searchTask.cancel(true);
        if (bookTask != null)
            bookTask.cancel(true);
    }

    /**
     * Cancels every task and drops all listeners, so nothing reports back afterwards.
     */
    public void release() {
        // Tasks are cancelled before their listeners are cleared, and clearListener also drops
        // each book task's own callback.
        cancel();
        if (writeTask != null)
            writeTask.clearListener();
        if (copyTask != null)
            copyTask.clearListener();
        if (searchTask != null)
            searchTask.clearListener();
        if (bookTask != null)
            bookTask.clearListener();
        // With every field null, later cancel or release calls do nothing until a new task is
        // started.
        writeTask = null;
        copyTask = null;
        searchTask = null;
        bookTask = null;
        listener = null;
    }
}
