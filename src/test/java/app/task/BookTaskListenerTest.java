/*
 * Runs BookTaskListener's background tasks for real and waits with Background.until for each
 * callback's result before asserting. Results are stored in AtomicReferences or a list by lambdas
 * and listeners, and the test thread reads them from there. The tests build a paged book from text
 * and search it, and write a file that ReadFileTask then reads back. They also copy a content Uri
 * into a file and cancel a write, which must yield exactly one save error for the same TaskData.
 */
package app.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;

import app.fileio.FileTask;
import app.fileio.ReadFileTask;
import app.model.Book;
import app.model.TaskData;
import io.task.UriCopyTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Background;

/**
 * The document tasks BookTaskListener starts: book making and search, writing, copying a Uri.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTaskListenerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built with a null listener; the tests using it receive results through their own callbacks.
     */
    private final BookTaskListener tasks = new BookTaskListener(null);

    @Test
    public void searchFindsTheLineOfAWordInABookMadeFromText() {
        final AtomicReference<Book> book = new AtomicReference<>();
        tasks.runSearch(new TaskData("Alpha one.\nBravo two.\nCharlie needle three.\n", 2, false),
                aBook -> book.set(aBook.getBook()));
        Background.until(() -> book.get() != null);
        // Three lines give two pages here, and the line holding "needle" is alone on the second
        // one.
        assertEquals(2, book.get().getTotalPages());

        final AtomicReference<int[]> found = new AtomicReference<>();
        tasks.search(book.get(), "needle", new int[]{0, 0}, found::set);
        Background.until(() -> found.get() != null);

        // {position in line, line in page, page}
        assertArrayEquals(new int[]{8, 0, 1}, found.get());
    }

    @Test
    public void textWrittenToAFileReadsBack() {
        File file = new File(folder.getRoot(), "note.txt");
        final AtomicReference<TaskData> written = new AtomicReference<>();
        // A TaskData holding a file and text is written, then the same file is read with
        // ReadFileTask to check the text, newline included, comes back unchanged.
        tasks.execute(new TaskData(file, "first line\nsecond line"), written::set);
        Background.until(() -> written.get() != null);
        assertTrue(written.get().isSuccess());

        final AtomicReference<TaskData> read = new AtomicReference<>();
        // ReadFileTask is driven directly; of its listener only onFileRead stores anything.
        new ReadFileTask(new TaskData(file), null, new FileTask.Listener() {
            @Override public void onFileRead(TaskData info) { read.set(info); }
            @Override public void onLoaded(TaskData info) { }
            @Override public void onFileWritten(TaskData info) { }
            @Override public void onListWritten(TaskData info) { }
            @Override public void onError(TaskData info) { }
        }).execute();
        Background.until(() -> read.get() != null);

        assertEquals("first line\nsecond line", read.get().getText());
    }

    @Test
    public void copyingAContentUriGivesTheCopiedFile() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.example.docs/document/7");
        // The shadow resolver serves these bytes for the Uri, so no content provider is
        // registered.
        shadowOf(resolver).registerInputStream(uri,
                new ByteArrayInputStream("copied words".getBytes(StandardCharsets.UTF_8)));
        File target = new File(folder.getRoot(), "copy.txt");
        final AtomicReference<TaskData> copied = new AtomicReference<>();
        // An array so the anonymous listener can set the flag.
        final boolean[] failed = {false};

        tasks.copyUri(resolver, new TaskData(target, uri), new UriCopyTask.UriCopyListener() {
            @Override public void onCopyFinished(TaskData item) { copied.set(item); }
            @Override public void onCopyError() { failed[0] = true; }
        });
        Background.until(() -> copied.get() != null);

        assertFalse(failed[0]);
        assertTrue(copied.get().isDone());
        assertEquals(target, copied.get().getFile());
        assertEquals("copied words",
                new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aCancelledWriteReportsOneSaveErrorForItsData() {
        final List<TaskData> errors = new ArrayList<>();
        BookTaskListener saving = new BookTaskListener(new BookTaskListener.Listener() {
            @Override public void onSaveError(TaskData state) { errors.add(state); }
            @Override public void onSearchError(TaskData state) { }
        });
        TaskData data = new TaskData(new File(folder.getRoot(), "note.txt"), "some text");
        saving.execute(data, item -> { });
        // Cancelling straight after execute must produce exactly one onSaveError carrying the same
        // TaskData object that was passed in.
        saving.cancel();
        Background.until(() -> !errors.isEmpty());

        assertEquals(1, errors.size());
        assertEquals(data, errors.get(0));
    }
}
