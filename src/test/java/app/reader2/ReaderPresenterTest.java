/*
 * Drives ReaderPresenter and BookReaderView without a real view, built with null for their first
 * two arguments and a fresh Book. Highlights go through a HighlightSpanTracker whose callback is
 * the same Screen the reader reports to. Screen turns each span into a "start-end" string and
 * records spoken lines as "text@line". Tests feed pages with onPageLoaded or onBookPrepared, then
 * step, seek and search, checking offsets and indices.
 */
package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import app.model.Book;
import app.model.Page;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reader: pages arrive from a loader, TTS reads line by line with the line
 * highlighted, and the reader seeks by line; BookReaderView does the same across a whole book.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPresenterTest {

    private final Screen screen = new Screen();
    /**
     * The tracker and the readers share one Screen, so lastHighlight holds the latest span from
     * either path.
     */
    private final HighlightSpanTracker tracker =
            new HighlightSpanTracker(new ForegroundColorSpan(Color.BLUE), screen);

    @Test
    public void loadedPagesAreReadLineByLineWithTheLineHighlighted() {
        ReaderPresenter reader = new ReaderPresenter(null, null, true, false, new Book(), tracker, screen);

        reader.onPageLoaded(Page.fromText("Ann\nBob\n"));
        reader.onPageLoaded(Page.fromText("Cid\n"));
        reader.onBookLoaded();
        // The first line "Ann\n" spans offsets 0 to 4.
        assertEquals("0-4", screen.lastHighlight);
        assertEquals(2, screen.pageCount);

        reader.playCurrentLine();
        // Each increasePosition call moves on from the line just spoken. Here it moves to "Bob\n",
        // at offsets 4 to 8.
        reader.increasePosition("0");
        assertEquals("4-8", screen.lastHighlight);
        // The page ends: the next page is shown and its first line spoken.
        reader.increasePosition("1");
        reader.increasePosition("0");

        assertEquals("[Ann\n@0, Bob\n@1, Cid\n@0]", screen.spoken.toString());
        assertEquals(1, screen.shownPage);
        // Passing the last line of the last page reports the end.
        assertTrue(screen.reachedEnd);
    }

    @Test
    public void aLineOutsideThePageIsRefused() {
        ReaderPresenter reader = new ReaderPresenter(null, null, true, false, new Book(), tracker, screen);
        // With no pages loaded, a seek reports NO_LINES as a view message.
        reader.onSeekBarLinePositioned(1);
        assertEquals(ResourceIds.NO_LINES, screen.lastViewMessage);

        reader.onPageLoaded(Page.fromText("Ann\nBob\n"));
        reader.onSeekBarLinePositioned(5);
        assertEquals(ResourceIds.INDEX_OUT_OF_RANGE, screen.lastError);
        assertEquals(0, reader.getBook().getLineIndex());

        reader.onSeekBarLinePositioned(1);
        assertEquals(1, reader.getBook().getLineIndex());
        assertEquals("4-8", screen.lastHighlight);
    }

    @Test
    public void aSearchHitHighlightsEachMatchOfTheLineInTurn() {
        ReaderPresenter reader = new ReaderPresenter(null, null, true, false, new Book(), tracker, screen);
        reader.onPageLoaded(Page.fromText("xx ab ab\n"));
        reader.setSearchQuery("ab");

        // The first element, 3, is where the match starts. With the two-letter query, the
        // highlight covers 3 to 5.
        reader.onSearchResult(new int[]{3, 0, 0});
        assertEquals("3-5", screen.lastHighlight);
        // Each call moves to the next match in the line and returns true, highlighting 6 to 8.
        // After the last match it returns false.
        assertTrue(reader.hasMoreQueryInLine());
        assertEquals("6-8", screen.lastHighlight);
        assertFalse(reader.hasMoreQueryInLine());
    }

    @Test
    public void theWholeBookReaderCountsLinesAcrossPages() {
        Book book = new Book();
        book.addPage(Page.fromText("Ann\nBob\n"));
        book.addPage(Page.fromText("Cid\nDan\n"));
        // The assertions read the Book passed to onBookPrepared, not the empty Book given to the
        // constructor.
        BookReaderView reader = new BookReaderView(null, null, true, false, new Book(), tracker, screen);
        reader.onBookPrepared(book);
        assertEquals("0-4", screen.lastHighlight);

        // The third line of the book is the first of page 1, eight characters into the text.
        reader.onSeekBarLinePositioned(2);
        assertEquals(1, book.getPageIndex());
        assertEquals(0, book.getLineIndex());
        assertEquals(2, screen.lineIndicator);
        // lineIndicator counts lines across the whole book, while the highlight offsets 8 to 12
        // are in the joined text.
        assertEquals("8-12", screen.lastHighlight);

        reader.moveToNextLine();
        // Stepping one line moves the book-wide count from 2 to 3.
        assertEquals(3, screen.lineIndicator);

        // Back one page: the count follows the page and line the book moved to.
        reader.moveToPreviousPageNoPlay();
        assertEquals(0, book.getPageIndex());
        assertEquals(0, screen.lineIndicator);
        assertEquals("0-4", screen.lastHighlight);
    }

    /**
     * Records what the reader shows and speaks.
     */
    static class Screen implements ReaderPresenter.ReaderView, HighlightSpanTracker.SpanCallback {
        final List<String> spoken = new ArrayList<>();
        String lastHighlight;
        /**
         * A value of -1 means the reader has not reported it yet.
         */
        int pageCount = -1;
        int shownPage = -1;
        int lineIndicator = -1;
        int lastError;
        int lastViewMessage;
        boolean reachedEnd;

        /**
         * Both span methods write the same string, so tests see the latest span whichever method
         * set it.
         */
        @Override public void setHighlightSpan(ForegroundColorSpan span, int start, int end) { lastHighlight = start + "-" + end; }
        @Override public void applyFocusSpan(ForegroundColorSpan span, int start, int end) { lastHighlight = start + "-" + end; }
        @Override public void removeHighlightSpan(ForegroundColorSpan span) { }
        @Override public void setBook(Book b) { }
        @Override public void updateBook(Book b) { }
        @Override public void showPageText(String pageText, int pageIndex) { shownPage = pageIndex; }
        @Override public void updatePageIndicatorView(int lineIndex, int lineCount) { }
        @Override public void updatePageAndLineView(int pageIndex, int lineIndex) { }
        @Override public void playLineOnInit() { }
        @Override public void speakLine(String lineText, int lineIndex) { spoken.add(lineText + "@" + lineIndex); }
        @Override public void onPageAppended(Page page) { }
        @Override public void onBookPageCount(int count) { pageCount = count; }
        @Override public void onPageUpdated(int lineIndex) { lineIndicator = lineIndex; }
        @Override public void onViewUpdated() { }
        @Override public void onReady() { }
        @Override public void onReachedEnd() { reachedEnd = true; }
        @Override public void onQueryNotFound() { }
        @Override public void onUpdate() { }
        @Override public void showError(String message) { }
        @Override public void showErrorRes(int resId) { lastError = resId; }
        @Override public void showMessage(String message, boolean isError) { }
        @Override public void showViewMessage(int resId, boolean isError) { lastViewMessage = resId; }
        @Override public void onPlaybackStarted() { }
        @Override public void setCurrentPage(int pageIndex) { }
        @Override public void setPageIndex(int pageIndex) { }
        @Override public void setTotalPages(int pageCount) { }
        @Override public void setTitle(String title) { }
        @Override public boolean isPlaying() { return false; }
        @Override public boolean isViewAttached() { return true; }
    }
}
