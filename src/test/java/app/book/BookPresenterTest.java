/*
 * Robolectric tests that wire the book presenters, the reader and a real TextFilePresenter on a
 * themed Host activity, with one Screen recording what they show. Tests whose work finishes later
 * wait with Background.until for a Screen field to change, then assert. The fields those waits
 * read are volatile, so writes made on other threads are seen. The tests cover opening a text
 * file, copying a content Uri before opening it, a search that wraps past its last match, and a
 * missing file.
 */
package app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.vttvfull.R;

import app.files2.StoragePaths;
import app.files2.TextFilePresenter;
import app.model.Book;
import app.model.Page;
import app.model.TaskData;
import app.reader2.BookReaderView;
import app.reader2.HighlightSpanTracker;
import app.reader2.ReaderPresenter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Background;

/**
 * Opening a document and searching in it through the book presenters, the reader and the tasks,
 * as the screens join them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookPresenterTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the AppCompat theme is in place when the activity
            // builds its window.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Screen screen = new Screen();
    /**
     * The tracker reports spans back to the same Screen, so highlights end up in lastHighlight.
     */
    private final HighlightSpanTracker tracker =
            new HighlightSpanTracker(new ForegroundColorSpan(Color.BLUE), screen);
    private AppCompatActivity activity;
    private TextFilePresenter files;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Host.class).setup().get();
        // Shared by every presenter a test builds, so the current file it tracks can be read after
        // opening.
        files = new TextFilePresenter(activity, activity.getResources(), null, new StoragePaths(activity), null);
    }

    @Test
    public void aTextFileOpensInTheReaderPageByPage() throws Exception {
        File file = folder.newFile("story.txt");
        // Three lines of three letters and a newline, twelve characters in all.
        Files.write(file.toPath(), "Ann\nBob\nCid\n".getBytes(StandardCharsets.UTF_8));
        ReaderPresenter reader = new ReaderPresenter(null, null, true, false, new Book(), tracker, screen);
        TxtPdfBookReader presenter = new TxtPdfBookReader(activity, activity, activity.getResources(), null,
                files, reader, screen);

        presenter.openDocument(file.getAbsolutePath());
        // Waits for the page count the reader reports once the file is loaded.
        Background.until(() -> screen.pageCount > 0);

        assertEquals("Ann\nBob\nCid\n", presenter.getBook().getFullText());
        // The first line "Ann\n" is highlighted: three letters plus the newline give offsets 0 to
        // 4.
        assertEquals("0-4", screen.lastHighlight);
    }

    @Test
    public void aContentUriIsCopiedAndTheCopyOpened() {
        Uri uri = Uri.parse("content://com.example.docs/document/3");
        // The content resolver shadow serves these bytes for the Uri, with no file behind it.
        shadowOf(activity.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("Copied one.\nCopied two.\n".getBytes(StandardCharsets.UTF_8)));
        BookReaderView reader = new BookReaderView(null, null, true, false, new Book(), tracker, screen);
        MultiFormatBookReader presenter = new MultiFormatBookReader(activity, activity, activity.getResources(),
                null, files, reader, screen);

        // Passed as a txt document; what gets read is the copy, not the Uri.
        presenter.onUriSelected(uri, "", "txt");
        Background.until(() -> screen.updatedBook != null);

        assertEquals("Copied one.\nCopied two.\n", screen.updatedBook.getFullText());
        // The copy keeps a fixed name, and the file presenter's current file points at it.
        assertEquals("vttv_view_temporal.txt", files.getCurrentFile().getName());
    }

    @Test
    public void aSearchFindsEachMatchThenStartsAgainFromTheTop() {
        ReaderPresenter reader = new ReaderPresenter(null, null, true, false, new Book(), tracker, screen);
        TxtPdfBookReader presenter = new TxtPdfBookReader(activity, activity, activity.getResources(), null,
                files, reader, screen);
        // Two pages are fed in directly, with no file: page 0 holds "Red fox." and page 1 holds
        // "Grey fox.".
        reader.onPageLoaded(Page.fromText("Red fox.\nBlue sky.\n"));
        reader.onPageLoaded(Page.fromText("Grey fox.\n"));

        presenter.handleQuerySubmitted("fox", "");
        // In "Red fox." the word starts after "Red " at offset 4 and ends at 7.
        Background.until(() -> "4-7".equals(screen.lastHighlight));
        presenter.handleQuerySubmitted("fox", "");
        // The second submit moves on to the next match, on page 1.
        Background.until(() -> screen.shownPage == 1);
        // Offsets count from the start of the shown page: "Grey " is five characters, so the match
        // spans 5 to 8.
        assertEquals("5-8", screen.lastHighlight);

        // Past the last match, the search restarts at the top and finds the first one again.
        presenter.handleQuerySubmitted("fox", "");
        // Waiting for page 0 is meaningful because shownPage was 1 before this submit.
        Background.until(() -> screen.shownPage == 0);
        assertEquals("4-7", screen.lastHighlight);
    }

    @Test
    public void aMissingFileIsReported() {
        ReaderPresenter reader = new ReaderPresenter(null, null, true, false, new Book(), tracker, screen);
        TxtPdfBookReader presenter = new TxtPdfBookReader(activity, activity, activity.getResources(), null,
                files, reader, screen);

        // A path in the temporary folder that was never created.
        presenter.openDocument(new File(folder.getRoot(), "gone.txt").getAbsolutePath());

        // Checked without waiting: the missing file is reported before openDocument returns.
        assertEquals(app.resources.ResourceIds.FILE_MISSING, screen.lastViewMessage);
    }

    /**
     * Records what the presenters show.
     */
    static class Screen implements BookPresenter.BookView, ReaderPresenter.ReaderView,
            HighlightSpanTracker.SpanCallback {
        /**
         * Volatile, since these fields are written by callbacks and read by Background.until
         * polling on the test thread.
         */
        volatile int pageCount;
        volatile String lastHighlight;
        /**
         * -1 means no page has been shown yet, so a wait for page 0 cannot pass before anything is
         * shown.
         */
        volatile int shownPage = -1;
        volatile Book updatedBook;
        /**
         * Not volatile: it is only read right after a synchronous call.
         */
        int lastViewMessage;
        final List<String> errors = new ArrayList<>();

        /**
         * Highlight and focus spans write the same field, so the tests do not tell them apart.
         */
        @Override public void setHighlightSpan(ForegroundColorSpan span, int start, int end) { lastHighlight = start + "-" + end; }
        @Override public void applyFocusSpan(ForegroundColorSpan span, int start, int end) { lastHighlight = start + "-" + end; }
        /**
         * Callbacks that record nothing, here and below, only satisfy the three interfaces.
         */
        @Override public void removeHighlightSpan(ForegroundColorSpan span) { }
        @Override public void setBook(Book b) { }
        @Override public void updateBook(Book b) { updatedBook = b; }
        /**
         * Only the page index is kept, which the search test waits on.
         */
        @Override public void showPageText(String pageText, int pageIndex) { shownPage = pageIndex; }
        @Override public void updatePageIndicatorView(int lineIndex, int lineCount) { }
        @Override public void updatePageAndLineView(int pageIndex, int lineIndex) { }
        @Override public void playLineOnInit() { }
        @Override public void speakLine(String lineText, int lineIndex) { }
        @Override public void onPageAppended(Page page) { }
        /**
         * The count the file-opening test waits for.
         */
        @Override public void onBookPageCount(int count) { pageCount = count; }
        @Override public void onPageUpdated(int lineIndex) { }
        @Override public void onViewUpdated() { }
        @Override public void onReady() { }
        @Override public void onReachedEnd() { }
        @Override public void onQueryNotFound() { }
        @Override public void onUpdate() { }
        @Override public void showError(String message) { errors.add(message); }
        @Override public void showErrorRes(int resId) { }
        @Override public void showMessage(String message, boolean isError) { }
        /**
         * Keeps only the resource id, compared in the missing-file test.
         */
        @Override public void showViewMessage(int resId, boolean isError) { lastViewMessage = resId; }
        @Override public void onPlaybackStarted() { }
        @Override public void setCurrentPage(int pageIndex) { }
        @Override public void setPageIndex(int pageIndex) { }
        @Override public void setTotalPages(int count) { }
        @Override public void setTitle(String title) { }
        /**
         * The view counts as not playing and always attached.
         */
        @Override public boolean isPlaying() { return false; }
        @Override public boolean isViewAttached() { return true; }
        @Override public void reloadBook() { }
        @Override public void refreshBook() { }
        @Override public void showText(String formattedText) { }
        @Override public void showTextFlag(String message, boolean isError) { }
        @Override public void showTitle(String title) { }
        @Override public void showLoadMessage(String message) { }
        @Override public void showPath(String path) { }
        @Override public void openFile(File logFile) { }
        @Override public void hideProgressView() { }
        @Override public void onHideProgress() { }
        @Override public void setProgressVisible(boolean isVisible) { }
        @Override public void onNext2() { }
        @Override public void setLineSpacing(int progress) { }
        @Override public boolean isFullscreen() { return false; }
        @Override public void setFullscreen(boolean full) { }
        @Override public void onReset2() { }
        @Override public boolean isPrefsVisible() { return false; }
        @Override public void onClearView() { }
        @Override public void hideDialogs() { }
        @Override public boolean isPrefSaveInSameView() { return false; }
        @Override public void onShow() { }
        @Override public void showTaskInfo(TaskData arg) { }
        @Override public void onDocumentOpened() { }
        @Override public void onRestore() { }
        @Override public void onPrevious2() { }
        @Override public void onRefresh6() { }
    }
}
