/*
 * Drives a paged, line-by-line text reader with spoken playback. It keeps the current page and
 * line in a Book, moves them on swipe, seek-bar, search and speech-completion events, and pushes
 * the result to a ReaderView and a HighlightSpanTracker. Pages arrive one at a time through
 * onPageLoaded: the first page, or the page at targetPageIndex when reopening the last file,
 * triggers renderBook, and later pages are appended. renderBook opens a render state in
 * isRenderingBook and pageIndexLoadedZero, and onItemInstantiated and onPageSelected read that
 * state to decide whether to only reapply the span or to handle a real page change. Speech
 * completion calls increasePosition, which plays the next line and crosses to the next page after
 * the last line. Search goes through getQueryPosition, onSearchResult and hasMoreQueryInLine,
 * which share pendingText, spanStart and spanEnd.
 */
package app.reader2;

import app.model.Book;
import app.model.Page;
import app.resources.ResourceIds;
import app.ui.TtsPreferences;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import java.io.File;

public class ReaderPresenter {

    /**
     * Screen callbacks driven by the presenter; every call site here checks readerView for null
     * first, so calls made after release() cleared it do nothing on the view side.
     */
    public interface ReaderView {
        void setBook(Book b);

        void updateBook(Book b);

        void showPageText(String pageText, int pageIndex);

        void updatePageIndicatorView(int lineIndex, int lineCount);

        void updatePageAndLineView(int pageIndex, int lineIndex);

        void playLineOnInit();

        void speakLine(String lineText, int lineIndex);

        void onPageAppended(Page page);

        void onBookPageCount(int pageCount);

        void onPageUpdated(int pageIndex);

        void onViewUpdated();

        void onReady();

        void onReachedEnd();

        void onQueryNotFound();

        void onUpdate();

        void showError(String message);

        void showErrorRes(int resId);

        void showMessage(String message, boolean isError);

        void showViewMessage(int resId, boolean isError);

        void onPlaybackStarted();

        void setCurrentPage(int pageIndex);

        void setPageIndex(int pageIndex);

        void setHighlightSpan(ForegroundColorSpan span, int spanStart, int spanEnd);

        void removeHighlightSpan(ForegroundColorSpan span);

        void setTotalPages(int pageCount);

        void setTitle(String title);

        boolean isPlaying();

        boolean isViewAttached();
    }

    /**
     * Holds the page list and the current page and line indexes; navigation reads and writes the
     * position only through it, and many public methods return early while it is null.
     */
    Book book;
    /**
     * Receives highlight, focus and position updates; release() sets it to null, after which those
     * updates are skipped.
     */
    HighlightSpanTracker listener;
    ReaderView readerView;
    /**
     * Unsearched rest of the current line: onSearchResult sets it to the full line text, and each
     * hasMoreQueryInLine call cuts it just after the next match.
     */
    private String pendingText;

    /**
     * When true, a line reached by advanceLine is highlighted through setTextAndApplyHighlight;
     * when false it goes through setTextAndApplyFocus instead.
     */
    private boolean focusAfterSpan;
    /**
     * When true, the play-moving methods step past lines that isBlankLine reports by calling
     * themselves again in the same direction.
     */
    private boolean autoSkipBlankLines;
    /**
     * Chooses the page that triggers the initial render in dispatchPageLoaded: targetPageIndex
     * when true, the first loaded page when false.
     */
    boolean lastFile = false;

    private TtsPreferences preferences;
    private String searchQuery;
    private Resources resources;

    /**
     * Page that the initial render waits for while lastFile is true; paired with lastFileLineIndex
     * as the line to open on.
     */
    private int targetPageIndex = 0;
    private int lastFileLineIndex = 0;

    boolean playOnInit;
    /**
     * When true, isDotOnly returns false for every text, so lines holding only a dot are spoken
     * and not skipped.
     */
    private boolean skipPunctuation;
    private boolean openLastFile;
    /**
     * Checked by saveLastPositionOnPause; cleared by disableSavePosition and set again by
     * onBookLoaded.
     */
    private boolean savePositionOnPause = true;
    private File bookFile;

    /**
     * Set by renderBook and cleared only by resetBook.
     */
    boolean bookRendered = false;
    /**
     * Set by onPause and cleared by resumePlayback and release; while it is true and openLastFile
     * is set, each spoken line saves the position.
     */
    private boolean paused;
    /**
     * -3 differs from any non-negative index, so the first saveLastPosition writes both values;
     * after that a value is written only when it has changed.
     */
    private int lastSavedPage = -3;
    private int lastSavedLine = -3;
    /**
     * A single span object serves every search highlight, so calling removeHighlightSpan before
     * setHighlightSpan moves the highlight instead of adding a second one.
     */
    private final ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.RED);

    /**
     * Offsets of the current search match: setQuerySpan bases them on listener.getStartIndex, and
     * hasMoreQueryInLine moves them forward one match at a time.
     */
    private int spanStart;
    private int spanEnd;

    private int linesPerPage = 25;
    /**
     * Becomes true when the page that triggers the initial render arrives; until then
     * dispatchPageLoaded neither renders nor appends pages.
     */
    private boolean firstPageLoaded;
    private boolean firstLoad = true;
    /**
     * True while the open render started at page 0, which onItemInstantiated closes at once and
     * onPageSelected handles as a normal selection.
     */
    private boolean pageIndexLoadedZero;
    /**
     * Set by onPageSelected during a render that did not start at page 0; the next
     * onItemInstantiated then closes the render.
     */
    private boolean renderDeferred;
    /**
     * Set by renderBook; while true, onItemInstantiated and onPageSelected reapply the span
     * instead of treating events as user page changes.
     */
    private boolean isRenderingBook;

    // ─── Constructor ──────────────────────────────────────────────────────────

    public ReaderPresenter(
            Resources resources,
            TtsPreferences preferences,
            boolean focusAfterRead,
            boolean skipBlankLines,
            Book book,
            HighlightSpanTracker listener,
            ReaderView readerView) {
        this.resources = resources;
        this.preferences = preferences;
        this.focusAfterSpan = focusAfterRead;
        this.autoSkipBlankLines = skipBlankLines;
        this.book = book;
        this.listener = listener;
        this.readerView = readerView;

        // A new presenter waits for the first loaded page before rendering anything.
        this.firstPageLoaded = false;

        // Without preferences the field defaults stay: 25 lines per page, and false for playOnInit
        // and skipPunctuation; openLastFile is never read from preferences here, only by
        // refreshPreferences.
        if (preferences != null) {
            linesPerPage = preferences.getVolumeStep();
            playOnInit = preferences.isClickable();
            skipPunctuation = preferences.isEnabledWb();
        }
    }

    // ─── Interfaz pública ─────────────────────────────────────────────────────

    public void onItemInstantiated() {
        logVerbose("onInstantiatedItem, mIsRenderingBook " + isRenderingBook + " mIsPageIndexLoadedZero " + pageIndexLoadedZero);
        if (isBookEmpty()) return;
        // Acts only while a render begun by renderBook is still open; otherwise an instantiated
        // item changes nothing.
        if (isRenderingBook) {
            // A render from page 0 went through setBook, so the first instantiated item closes it
            // and applies the span.
            if (pageIndexLoadedZero) {
                isRenderingBook = false;
                pageIndexLoadedZero = false;
                renderSpanAndFocus();
                return;
            }
            // For a later start page the span is applied on each instantiation, and the render
            // closes only on an instantiation that comes after onPageSelected has set
            // renderDeferred.
            renderSpanAndFocus();
            if (renderDeferred) {
                isRenderingBook = false;
                pageIndexLoadedZero = false;
                renderDeferred = false;
            }
        }
    }


    public void onSearchResult(int[] result) {
        if (result == null) return;

        if (result[0] == -1) {
            // Nothing up to the end: the line getQueryPosition moved to is dropped, and the next
            // search starts again at the first line.
            firstLoad = true;
            setPositionInBook(0, 0);
            onNoMoreQueries();
            return;
        }
        int line = result[1];
        int page = result[2];
        logError("handlePostExecuteSearchQueryTask page " + page + " line " + line);
        if (book == null) return;
        setPositionAndRender(page, line);
        // pendingText is the whole matched line, so the first indexOf in hasMoreQueryInLine finds
        // the match just highlighted, and the cut begins after it.
        pendingText = book.getText();

    }

    public void onPageLoaded(Page page) {
        if (book == null) {
            logError("Error onPageLoaded mBook null");
            showAlertAndMessage(ResourceIds.BOOK_NOT_LOADED);
            return;
        }
        // A null page or a page with empty text is dropped there without being added to the book.
        handlePageLoaded(page);
    }

    public void onBookLoaded() {
        // These two flags are reset before the null check, so they change even when no book
        // exists.
        setLastFile(false);
        enableSavePosition();

        if (book == null) {
            logVerbose("onBookLoaded mBook null ");
            return;
        }
        int pageCount = book.getTotalPages();
        logDebug("onBookLoaded pageCount " + pageCount);
        // Zero pages means nothing usable was loaded, so the user is alerted and the view never
        // receives the page count.
        if (pageCount <= 0) {
            showAlertAndMessage(ResourceIds.EMPTY_BOOK);
            return;
        }
        if (readerView != null) readerView.onBookPageCount(pageCount);
    }

    public void onPageSelected(int pageIndex) {
        logVerbose("onPageSelectedInViewPager, newPageIndex " + pageIndex + " mIsRenderingBook " + isRenderingBook + " *********");
        if (book == null) return;
        // During a render that did not start at page 0, a selection is not handled as a page
        // change: it only marks renderDeferred and reapplies the span, leaving the position as it
        // is.
        if (isRenderingBook && !pageIndexLoadedZero) {
            renderDeferred = true;
            renderSpanAndFocus();
            return;
        }
        handlePageSelected(pageIndex);
    }


    public int[] getQueryPosition() {
        // posición de inicio de page y line, para empezar a buscar la query
        logDebug("getPageAndLineIndexesForQuery");
        if (!hasPages()) return new int[]{-1, -1};

        int page = book.getPageIndex();
        int line = book.getLineIndex();
        if (isInitialPosition(page, line)) return new int[]{0, 0};
        if (tryAddLine(line, book.getTotalLines())) return getPageAndLineInternal();
        if (tryAddPage(page, book.getTotalPages())) {
            book.setLineIndex(0);
            return getPageAndLineInternal();
        }

        return new int[]{-1, -1};
    }

    public boolean hasMoreQueryInLine() {
        // indica y prepara pendingText y spanStart para la query
        // buscando otras query que haya en la línea
        logVerbose("hasOtherQueryInThisLineHandleIt " + pendingText);
        // Example: query "ab" in pendingText "xxabyyab" with spanStart 2: the first match is at 2,
        // pendingText becomes "yyab", the next match is at 2, so spanStart = 2 + 2 + 2 = 6 and
        // spanEnd 8, the second match; another call leaves "" and returns false.
        if (pendingText == null || searchQuery == null) return false;
        int firstQuery = pendingText.indexOf(searchQuery);
        if (firstQuery < 0) {
            logVerbose("no more mQuery in line");
            return false;
        }
        int qlength = searchQuery.length();
        int newStart = firstQuery + qlength;
        try {
            pendingText = pendingText.substring(newStart);
        } catch (IndexOutOfBoundsException e) {
            logError("ko1 " + e);
            return false;
        } catch (Exception e) {
            logError("ko2 " + e);
            return false;
        }
        logDebug("after substring " + pendingText);
        int startNew = pendingText.indexOf(searchQuery);
        logDebug("startNew " + startNew);
        if (startNew >= 0) {
            spanStart = spanStart + qlength + startNew;
            spanEnd = spanStart + searchQuery.length();
            if (readerView != null) {
                readerView.removeHighlightSpan(highlightSpan);
                readerView.setHighlightSpan(highlightSpan, spanStart, spanEnd);
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike getPageCount this does not check book for null, so callers must have a book.
     */
    int getLineCount() {
        return book.getTotalLines();
    }

    /**
     * Jumps to a line chosen on the seek bar, highlights it and signals playback start to the
     * view; the line itself is not spoken here.
     */
    public void onSeekBarLinePositioned(int lineIndex) {
        logDebug("onStopSeekBarLinesInPosition " + lineIndex);
        if (!hasPages()) {
            showAlert(ResourceIds.NO_LINES);
            return;
        }
        if (isInvalidLine(lineIndex)) return;
        setLinePosition(lineIndex);
        onPlaybackStarted();
    }

    public void moveToNextLine() {
        if (!hasPages()) return;
        int line = this.book.getLineIndex();
        int lines = this.book.getTotalLines();
        if (tryAddLine(line, lines)) {
            updatePageIndicator();
            return;
        }
        //chequeo si he llegado a final del page para pasar o no de pagina
        lines--;
        if (line == lines) {
            moveToNextPageNoPlay();
        }
    }

    public void playFromStart() {
        if (!hasPages()) return;
        setBookPosition(0, 0);
        displayPage();
        playCurrentLine();
    }

    public void moveToNextLineAndPlay() {
        if (!hasPages()) {
            showAlert(ResourceIds.NO_LINES);
            return;
        }
        int line = this.book.getLineIndex();
        int lines = this.book.getTotalLines();
        if (tryAddLine(line, lines)) {
            updatePageIndicator();
            String text = this.book.getText();
            if (!isNotEmpty(text)) return;

            highlightCurrentLine();
            if (autoSkipBlankLines && isBlankLine(text)) {
                moveToNextLineAndPlay();
                return;
            }
            onPlaybackStarted();
            return;
        }
        //chequeo si he llegado a final del page para pasar o no de pagina
        lines--;
        if (line == lines) {
            moveToNextPage();
        }
    }

    public void moveToPreviousLineAndPlay() {
        if (!hasPages()) {
            showAlert(ResourceIds.NO_LINES);
            return;
        }
        int lineIndex = book.getLineIndex();
        if (moveBackOneLine(lineIndex)) {
            updatePageIndicator();
            String text = book.getText();
            if (isNotEmpty(text)) {
                if (listener != null) listener.removeText(text);
                highlightCurrentLine();
                if (autoSkipBlankLines && isBlankLine(text)) {
                    moveToPreviousLineAndPlay();
                    return;
                }
                onPlaybackStarted();
                return;
            }
        }
        // estoy al principio del page, tengo que mirar si estoy en inicio del libro o no
        else if (lineIndex == 0) {
            onClickPreviousPage();
        }
    }

    /**
     * Same checks as playCurrentLine but with the NO_PAGES message, and it does nothing when no
     * view is attached.
     */
    public void playCurrentLineNormal() {
        playCurrentLineWithFlag(false);
    }

    /**
     * Avanza a la siguiente página sin reproducir.
     */
    public void moveToNextPageNoPlay() {
        if (!hasPages()) return;
        int currentPageIndex = book.getPageIndex();
        int totalPages = book.getTotalPages();
        if (tryAddPage(currentPageIndex, totalPages)) {
            book.setLineIndex(0);
            displayPage();
            return;
        }
        //estoy al final de todas las paginas
        totalPages--;
        if (currentPageIndex == totalPages) {
            showMessageId(ResourceIds.NO_NEXT_PAGE);
        }
    }


    /**
     * Avanza a la siguiente página y reproduce.
     */
    public void moveToNextPage() {
        // Unlike the NoPlay variant, an empty book shows an alert, and a successful move also
        // signals playback start.
        if (!hasPages()) {
            showAlert(ResourceIds.NO_PAGES);
            return;
        }
        int currentPageIndex = book.getPageIndex();
        int totalPages = book.getTotalPages();
        if (tryAddPage(currentPageIndex, totalPages)) {
            book.setLineIndex(0);
            displayPage();
            onPlaybackStarted();
            return;
        }
        //estoy al final de todas las paginas
        totalPages--;
        if (currentPageIndex == totalPages) {
            showMessageId(ResourceIds.NO_NEXT_PAGE);
        }
    }

    /**
     * Goes back one page to its first line; a blank first line recurses one page further back, and
     * an empty one shows nothing new.
     */
    public void moveToPreviousPage() {
        if (!hasPages()) {
            showAlert(ResourceIds.NO_PAGES);
            return;
        }
        if (removeEmptyPage()) {
            book.setLineIndex(0);
            String text = book.getText();
            if (isNotEmpty(text)) {
                displayPage();
                if (autoSkipBlankLines && isBlankLine(text)) {
                    moveToPreviousPage();
                    return;
                }
                onPlaybackStarted();
            }
        }
    }

    /**
     * At page 0 removeEmptyPage keeps the index and fails, so the page is not redrawn.
     */
    public void moveToPreviousPageNoPlay() {
        if (hasPages() && removeEmptyPage()) {
            book.setLineIndex(0);
            displayPage();
        }
    }

    /**
     * With the flag set, readerView.onUpdate runs before the line is played.
     */
    public void playCurrentLineCdt() {
        playCurrentLineWithFlag(true);
    }

    /**
     * Sends the unchanged page and line to the listener through updateFromPage, then highlights
     * the line again.
     */
    public void refreshCurrentLine() {
        if (isBookEmpty()) return;

        notifyPageAndLine();
        highlightCurrentLine();
    }

    /**
     * While editing, a selected page only updates the indicator and the view's current page; the
     * Book's position is not changed here.
     */
    public void onPageSelectedEditing(int pageIndex) {
        logDebug("onPageSelectedInViewPagerEditing, newPageIndex " + pageIndex);
        if (book == null) return;
        if (isInvalidPage(pageIndex)) return;
        toastIfLastPage(pageIndex);
        updatePageIndicator();
        notifyCurrentPage(pageIndex);
    }

    public void onPageSeekStopped(int page) {
        if (!hasPages()) {
            showAlert(ResourceIds.NO_PAGES);
            return;
        }
        if (isInvalidPage(page)) return;
        book.setPageAndLine(page, 0);
        displayPage();
        onPlaybackStarted();
    }


    public void onPageSeek(int pageIndex) {
        if (!hasPages()) return;
        if (isInvalidPage(pageIndex)) return;
        book.setPageAndLine(pageIndex, 0);
        displayPage();
    }

    /**
     * Moves the line while editing and updates only the indicator, without highlighting or
     * playing.
     */
    public void onStopSeekBarLineEditing(int position) {
        logDebug("onStopSeekBarLinesInPositionEditing " + position);
        if (book == null) return;
        if (isInvalidLine(position)) return;
        book.setLineIndex(position);
        updatePageIndicator();
    }

    /**
     * Avanza a la siguiente línea y la reproduce.
     */
    public void increasePosition(String utteranceId) {
        logDebug("increasePosition, utteranceId " + utteranceId);
        advanceLine();
    }

    public boolean isOpenLastFile() {
        return openLastFile;
    }

    public void moveToPreviousLine() {
        if (!hasPages()) return;
        int lineIndex = book.getLineIndex();
        if (moveBackOneLine(lineIndex)) {
            updatePageIndicator();
            return;
        }
        if (lineIndex == 0 && removeEmptyPage()) {
            book.setLineIndex(getLastLineIndex());
            displayPage();
        }
    }

    /**
     * Replaces the current page with one built from the edited text; the position stays as it was
     * and the view is not redrawn here.
     */
    public void saveEditedText(String text) {
        if (book == null) return;
        int pageIndex = book.getPageIndex();
        Page page = Page.fromText(text);
        book.setPage(pageIndex, page);
        logDebug("saveTextEditedInBook, pageIndex " + pageIndex + " pageCount " + this.book.getTotalPages());
    }


    public void setBookFile(File bookFile) {
        this.bookFile = bookFile;
    }

    public void onBookPrepared(Book book) {
    }

    public void onBookReplaced(Book book) {
    }

    public void onBookCleared(Book book) {
    }

    public Book getBook() {
        return book;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Clears the highlight color in the listener, if one is attached.
     */
    public void notifyStop() {
        if (listener != null) listener.clearSpanColor();
    }

    /**
     * Renders the book from its stored position, then reapplies the span range.
     */
    public void displayBook() {
        logDebug("displayCurrentBook");

        if (isBookEmpty()) return;

        refreshBookView();
        renderSpanAndFocus();
    }

    /**
     * Returns "" when there is no book or getFullText throws; the error text is then shown in the
     * view's title.
     */
    public String getBookText() {
        String bookText = "";
        try {
            if (book == null) return bookText;
            bookText = book.getFullText();
        } catch (Exception e) {
            showErrorText("book null " + e.toString());
        }
        return bookText;
    }

    /**
     * Saves before setting paused, so the save follows the pause-time rules in
     * saveLastPositionOnPause.
     */
    public void onPause() {
        logVerbose("onPause, mIsOpenLastFileOnCreateVariable " + openLastFile + ", mIsSaveLastPositionOnPause " + savePositionOnPause);
        saveLastPositionOnPause();
        paused = true;
    }

    /**
     * Speaks the current line once; an empty book or a negative page index shows NOTHING_TO_PLAY
     * instead.
     */
    public void playCurrentLine() {
        logDebug("playCurrentLine");
        if (book == null) return;
        if (getPageCount() <= 0) {
            showMessageId(ResourceIds.NOTHING_TO_PLAY);
            return;
        }
        if (getCurrentPageIndex() < 0) {
            showMessageId(ResourceIds.NOTHING_TO_PLAY);
            return;
        }
        String text = book.getText();
        int lineIndex = book.getLineIndex();
        playTtsLine(text, lineIndex);
    }

    /**
     * Pushes the current page's text and index to the view; the highlight is not touched here.
     */
    public void displayPage() {
        logDebug("displayCurrentPage");
        if (book == null) return;
        if (readerView == null) return;
        String pageText = book.getPageText();
        int pageIndex = book.getPageIndex();
        readerView.showPageText(pageText, pageIndex);
    }

    /**
     * Maps a character offset in the current page to a line index through Page.getLineIndexAt; a
     * different line is moved to, highlighted and played, while the current line is played without
     * redoing the highlight.
     */
    public void startPlayingInSelection(int start) {
        logDebug("startPlayingInSelection, selectionStart " + start);

        if (book == null) return;
        Page page = book.getPage();
        if (page == null) return;
        Integer line = Page.getLineIndexAt(start, page);
        if (line == null) return;
        if (book.getLineIndex() != line) {
            book.setLineIndex(line);
            updatePageIndicator();
            setLineAndPlay();
            return;
        }
        playCurrentLine();
    }

    /**
     * Unlike resetBook, this keeps lastFile, firstLoad, bookRendered and the saved-position
     * markers.
     */
    public void newBook() {
        book = new Book();
        firstPageLoaded = false;
        bookFile = null;
    }

    public void setLastFile(boolean isLastFile) {
        logDebug("setIsLastFile " + isLastFile);
        lastFile = isLastFile;
    }

    public void enableOpenLastFile() {
        openLastFile = true;
    }

    public boolean isLastFile() {
        return lastFile;
    }

    public int getCurrentPageIndex() {
        if (book != null) return book.getPageIndex();
        return 0;
    }

    /**
     * Stores the page with setStepSize and the line with setBlockSize, writing each only when it
     * differs from the last stored value.
     */
    public void saveLastPosition() {
        if (!hasPages()) return;
        if (preferences == null) return;

        int currentPageIndex = book.getPageIndex();
        int currentLineIndex = book.getLineIndex();
        if (currentPageIndex != lastSavedPage) {
            lastSavedPage = currentPageIndex;
            preferences.setStepSize(currentPageIndex);
        }
        if (currentLineIndex != lastSavedLine) {
            lastSavedLine = currentLineIndex;
            preferences.setBlockSize(currentLineIndex);
        }
    }

    public void setTargetPageIndex(int pageIndex) {
        targetPageIndex = pageIndex;
    }

    public void setLastFileLineIndex(int lineIndex) {
        lastFileLineIndex = lineIndex;
    }

    public boolean isBookRendered() {
        return bookRendered;
    }

    /**
     * Drops the references; afterwards the calls guarded by null checks do nothing.
     */
    public void release() {
        paused = false;
        firstPageLoaded = false;
        listener = null;
        book = null;
        readerView = null;
        preferences = null;
        resources = null;
    }

    /**
     * Reloads four settings; openLastFile is taken from preferences only here.
     */
    public void refreshPreferences() {
        if (preferences == null) return;
        int step = preferences.getVolumeStep();
        if (linesPerPage != step) linesPerPage = step;
        boolean onInit = preferences.isClickable();
        if (playOnInit != onInit) playOnInit = onInit;
        boolean skip = preferences.isEnabledWb();
        if (skipPunctuation != skip) skipPunctuation = skip;
        boolean open = preferences.isPreview();
        if (openLastFile != open) openLastFile = open;
    }

    public void resumePlayback() {
        paused = false;
    }


    public void setFocusOptions(boolean focusAfterRead, boolean skipBlankLines) {
        focusAfterSpan = focusAfterRead;
        autoSkipBlankLines = skipBlankLines;
    }

    /**
     * Returns to the state of a fresh load: new empty book, first-page wait restored, target
     * position 0, and saved-position markers reset so the next save writes both values.
     */
    public void resetBook() {
        book = new Book();
        setLastFile(false);
        firstPageLoaded = false;
        firstLoad = true;
        bookRendered = false;
        targetPageIndex = 0;
        lastFileLineIndex = 0;
        lastSavedPage = -3;
        lastSavedLine = -3;
    }

    public void disableSavePosition() {
        savePositionOnPause = false;
    }

    public void onPageSetFromViewer(int pageIndex) {
        onPageSetInViewer(pageIndex);
    }

    /**
     * Clears the query and removes its highlight, so setQuerySpan and hasMoreQueryInLine stop
     * acting.
     */
    public void clearSearchQuery() {
        searchQuery = null;
        if (readerView != null) readerView.removeHighlightSpan(highlightSpan);
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    void playTtsLine(String text, int lineIndex) {
        logVerbose("playTtsLine, lineIndex " + lineIndex + " currentLineText " + text);

        if (skipDotLine(text, lineIndex)) return;

        if (readerView != null)
            readerView.speakLine(text, lineIndex);

        saveLastPositionIfPaused();
    }

    private void saveLastPositionIfPaused() {
        // Saves the position with each spoken line only while paused and with openLastFile set.
        if (paused && openLastFile) saveLastPosition();
    }

    void showStartOfBookMessage() {
        showMessageId(ResourceIds.FIRST_PAGE_REACHED);
    }

    void showEndOfBookMessage() {
        showMessageId(ResourceIds.LAST_PAGE_REACHED);
    }

    void showEmptyBookMessage() {
        showMessageId(ResourceIds.NO_PREVIOUS_PAGE);
    }

    /**
     * Valid pages run from 0 to total - 1; with 5 pages, index 4 passes and 5 shows
     * INDEX_OUT_OF_RANGE, and with 0 pages every index fails.
     */
    private boolean isInvalidPage(int pageIndex) {
        int totalPages = book.getTotalPages();
        if (pageIndex < 0 || pageIndex > totalPages - 1) {
            showMessageId(ResourceIds.INDEX_OUT_OF_RANGE);
            return true;
        }
        return false;
    }

    /**
     * Same range rule as isInvalidPage, using the Book's line count.
     */
    private boolean isInvalidLine(int lineIndex) {
        int totalLines = getLineCount();
        if (lineIndex < 0 || lineIndex > totalLines - 1) {
            showMessageId(ResourceIds.INDEX_OUT_OF_RANGE);
            return true;
        }
        return false;
    }

    /**
     * Only exact strings count: "\n", a single space, or a dot-only form; two spaces or "\n\n" are
     * treated as text.
     */
    private boolean isBlankLine(String text) {
        boolean isEmpty = "\n".equals(text)
                || " ".equals(text)
                || isDotOnly(text);
        if (isEmpty) logDebug("isNewLineOSpaceOLineWithPunto true");
        return isEmpty;
    }

    public boolean hasPages() {
        return book != null && book.getTotalPages() > 0;
    }

    boolean isReaderPlaying() {
        return readerView != null && readerView.isPlaying();
    }

    /**
     * Assumes a non-null book whenever a view is attached.
     */
    void updatePageIndicator() {
        if (readerView != null)
            readerView.updatePageIndicatorView(book.getLineIndex(), book.getTotalLines());
    }

    void updatePageAndLine(int pageIndex, int newLineIndex) {
        if (readerView != null) readerView.updatePageAndLineView(pageIndex, newLineIndex);
    }

    void focusLineText(String text) {
        if (listener != null) listener.setTextAndApplyFocus(text);
    }

    private void syncPageIndex() {
        notifyCurrentPage(book.getPageIndex());
    }

    private void notifyCurrentPage(int pageIndex) {
        if (readerView != null) readerView.setCurrentPage(pageIndex);
    }

    private void onPageSetInViewer(int pageIndex) {
        if (readerView != null) readerView.setPageIndex(pageIndex);
    }

    void setSpanOnLine(String text) {
        if (listener != null) listener.setTextAndApplyHighlight(text);
    }

    /**
     * Saves on pause only for a book opened from a file, with openLastFile on and saving not
     * disabled.
     */
    private void saveLastPositionOnPause() {
        if (bookFile != null && openLastFile && savePositionOnPause) saveLastPosition();
    }

    private void showAlert(int resId) {
        if (readerView != null) readerView.showViewMessage(resId, false);
    }

    /**
     * A page with empty text is announced with its 1-based number and reported invalid.
     */
    boolean isPageValid(Page page, int pageIndex) {
        if (page == null) return false;
        String pageText = page.getText();
        if (isNotEmpty(pageText)) return true;
        announcePage(pageIndex);
        return false;
    }

    private void playCurrentLineOnInit() {
        logDebug("playCurrentLineIfPrefPlayOnInit");
        if (readerView != null) readerView.playLineOnInit();
    }

    private void showMessageId(int resId) {
        if (readerView != null) readerView.showErrorRes(resId);
    }

    private void onPlaybackStarted() {
        if (readerView != null) readerView.onPlaybackStarted();
    }

    private void highlightCurrentLine() {
        if (book == null) return;
        String text = book.getText();
        if (isNotEmpty(text)) setSpanOnLine(text);
    }

    void showErrorText(String textError) {
        if (readerView != null) readerView.setTitle(textError);
    }

    /**
     * Sets the position, then sends the whole book to the listener so its display follows.
     */
    private void setBookPosition(int pageIndex, int lineIndex) {
        setPositionInBook(pageIndex, lineIndex);
        notifyBookChanged();
    }

    // Sólo con skipPunctuation desactivado se consideran líneas de punto
    private boolean isDotOnly(String text) {
        // Exactly the seven strings below count as dot-only; forms such as "..", " .\n" or "\n. "
        // do not.
        if (skipPunctuation) return false;
        return ".".equals(text)
                || " .".equals(text)
                || ". ".equals(text)
                || " . ".equals(text)
                || "\n.".equals(text)
                || ".\n".equals(text)
                || "\n.\n".equals(text);
    }

    private boolean skipDotLine(String text, int lineIndex) {
        if (isDotOnly(text)) {
            increasePosition(String.valueOf(lineIndex));
            return true;
        }
        return false;
    }

    /**
     * Moves to a line, updates the indicator and highlights it; the line is not spoken.
     */
    void setLinePosition(int line) {
        book.setLineIndex(line);
        updatePageIndicator();
        setLineAndNotify();
    }

    void setLineAndNotify() {
        String text = book.getText();
        if (isNotEmpty(text)) {
            notifyBookChanged();
            setSpanOnLine(text);
        }
    }

    /**
     * Same as setLineAndNotify but also speaks the line; an empty line does nothing.
     */
    void setLineAndPlay() {
        String text = book.getText();
        if (isNotEmpty(text)) {
            notifyBookChanged();
            setSpanOnLine(text);
            playCurrentLine();
        }
    }

    boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    private int[] getPageAndLineInternal() {
        return new int[]{book.getPageIndex(), book.getLineIndex()};
    }

    private boolean tryAddLine(int lineIndex, int totalLines) {
        logDebug("addOneLineOrNot");
        lineIndex++;
        if (lineIndex >= totalLines) {
            return false;
        }
        lineIndex = lineIndex < 0 ? 0 : lineIndex;
        book.setLineIndex(lineIndex);
        onLineAdded();
        return true;
    }

    void onLineAdded() {
    }

    private boolean moveBackOneLine(int lineIndex) {
        int previousLine = lineIndex - 1;
        if (previousLine < 0) {
            return false;
        }
        book.setLineIndex(previousLine);
        onLineRemoved();
        return true;
    }

    void onLineRemoved() {
    }

    /**
     * Advances one page, keeping the index in range. With 5 pages: from 3 the result 4 is the last
     * page, so the last-page message shows and it returns true; from 4 the index stays at 4 and it
     * returns false.
     */
    private boolean tryAddPage(int pageIndex, int pageCount) {
        logDebug("addOnePageOrNot");
        pageIndex++;
        if (pageIndex == pageCount - 1) {
            book.setPageIndex(pageIndex);
            showEndOfBookMessage();
        }
        if (pageIndex >= pageCount) {
            book.setPageIndex(pageCount - 1);
            return false;
        }
        pageIndex = pageIndex < 0 ? 0 : pageIndex;
        book.setPageIndex(pageIndex);
        return true;
    }

    /**
     * Example: pageIndex 2 gives the PAGE_LABEL string, " 3 " and the EMPTY_PAGE_SUFFIX string,
     * passed to speakText, which shows it through showMessage and showError.
     */
    private void announcePage(int pageIndex) {
        if (resources == null) return;
        String text = resources.getString(ResourceIds.PAGE_LABEL)
                + " " + (pageIndex + 1) + " "
                + resources.getString(ResourceIds.EMPTY_PAGE_SUFFIX);
        if (isNotEmpty(text)) speakText(text);
    }

    void logVerbose(String msg) {
    }

    void enableSavePosition() {
        savePositionOnPause = true;
    }

    public void handlePageSelected(int pageIndex) {
        logDebug("handlePageSelectedInViewPager, pageIndex " + pageIndex);
        if (isInvalidPage(pageIndex)) {
            return;
        }
        int currentLine = book.getLineIndex();
        int currentPage = book.getPageIndex();
        int newLineIndex = 0;
        boolean isAddedPage = false;
        boolean isPreviousPage = false;
        if (pageIndex == currentPage) {
            logDebug("newPageIndex IGUALES pageIndex, NOT called from VIEWPAGER, lineIndex " + currentLine);
            newLineIndex = currentLine;
        } else {
            isAddedPage = true;
            logDebug("newPageIndex DISTINTO pageIndex, called from VIEWPAGER, lineIndex " + newLineIndex);
            newLineIndex = 0;
            if (pageIndex == (currentPage - 1)) {
                isPreviousPage = true;
                logDebug("PAGE PREVIOUS from my finger");
            } else {
                logDebug("PAGE NEXT");
            }
        }
        renderNewPosition(pageIndex, newLineIndex);
        if (isAddedPage && !isPreviousPage) {
            onPlaybackStarted();
            toastIfLastPage(pageIndex);

        }
    }

    /**
     * Does nothing while no book is loaded.
     */
    void setPositionInBook(int newPageIndex, int newLineIndex) {
        if (book != null) book.setPageAndLine(newPageIndex, newLineIndex);
    }

    /**
     * Order matters: the page text is shown first, then indicator, page and line highlight, and
     * the query span last so it sits over the line highlight.
     */
    void setPositionAndRender(int pageIndex, int lineIndex) {
        book.setPageAndLine(pageIndex, lineIndex);
        displayPage();
        renderFromBookPosition();
        setQuerySpan();
    }

    /**
     * Re-applies the Book's own position so the listener, indicator and page view match it before
     * highlighting.
     */
    private void renderFromBookPosition() {
        int pageIndex = book.getPageIndex();
        int lineIndex = book.getLineIndex();
        logDebug("initBookYSpanYRenderLinesYRenderPageYSetSpanCurrentLineYFocus, book.pageIndex " + pageIndex + " lineIndex " + lineIndex);
        setBookPosition(pageIndex, lineIndex);
        updatePageIndicator();
        syncPageIndex();
        highlightCurrentLine();
    }

    private void renderNewPosition(int newPageIndex, int newLineIndex) {
        logDebug("initBookYSpanYRenderLinesYRenderPageYSetSpanCurrentLineYFocus, newPageIndex " + newPageIndex + " newLineIndex " + newLineIndex);
        setBookPosition(newPageIndex, newLineIndex);
        updatePageIndicator();
        syncPageIndex();
        highlightCurrentLine();
    }

    /**
     * The match start is the listener's start index plus the query's offset in the current line:
     * start index 120 and line "the cat" with query "cat" give 124 to 127.
     */
    void setQuerySpan() {
        if (searchQuery == null || listener == null) return;
        if (hasPages()) {
            String bookText = book.getText();
            int diffIndex = listener.getStartIndex();
            spanStart = diffIndex + bookText.indexOf(searchQuery);
            spanEnd = spanStart + searchQuery.length();
            logDebug("setSpanInQuery " + searchQuery);
            if (readerView != null) {
                readerView.removeHighlightSpan(highlightSpan);
                readerView.setHighlightSpan(highlightSpan, spanStart, spanEnd);
            }
        }
    }

    private boolean isInitialPosition(int pageIndex, int lineIndex) {
        if (pageIndex == 0 && lineIndex == 0 && firstLoad) {
            firstLoad = false;
            return true;
        }
        return false;
    }

    /**
     * Moves to the last line of the previous page, shows it and signals playback; a blank line
     * there continues backwards through moveToPreviousLineAndPlay.
     */
    private void onClickPreviousPage() {
        logVerbose("onClickPageBeforeFromClickLinePrevious");
        if (!hasPages()) {
            showAlert(ResourceIds.NO_PAGES);
            return;
        }
        if (removeEmptyPage()) {
            int lastLineIndex = getLastLineIndex();
            book.setLineIndex(lastLineIndex);
            String currentLineText = book.getText();
            if (!isNotEmpty(currentLineText)) return;

            displayPage();
            if (autoSkipBlankLines && isBlankLine(currentLineText)) {
                moveToPreviousLineAndPlay();
                return;
            }

            onPlaybackStarted();
        }
    }

    /**
     * Shows the last-page message only when the new index equals total - 1.
     */
    private void toastIfLastPage(int newPageIndex) {
        logDebug("isLastPageToast newPageIndex" + newPageIndex);
        if (newPageIndex == book.getTotalPages() - 1) {
            showMessageId(ResourceIds.LAST_PAGE_REACHED);
        }
    }

    // retrocede una página; false si ya estaba en la primera
    public boolean removeEmptyPage() {
        // Example: from page 3 it moves to 2 and returns true; from 1 it moves to 0, shows the
        // first-page message and returns true; from 0 it stays at 0, shows NO_PREVIOUS_PAGE and
        // returns false.
        int pageIndex = book.getPageIndex();
        logDebug("removeOnePageOrNot " + pageIndex);
        if (--pageIndex == 0) {
            book.setPageIndex(pageIndex);
            showStartOfBookMessage();
        }
        if (pageIndex < 0) {
            book.setPageIndex(0);
            showEmptyBookMessage();
            return false;
        }
        book.setPageIndex(pageIndex);
        return true;
    }

    /**
     * Returns 0 for a page with no lines, so callers never set a negative line.
     */
    private int getLastLineIndex() {
        int lastLYneIndex = book.getTotalLines() - 1;
        lastLYneIndex = lastLYneIndex < 0 ? 0 : lastLYneIndex;
        return lastLYneIndex;
    }

    /**
     * Sends the same text both as a non-error message and as an error.
     */
    private void speakText(String message) {
        if (readerView != null) {
            readerView.showMessage(message, false);
            readerView.showError(message);
        }
    }

    /**
     * Shows the resource both as a view message and as an error.
     */
    private void showAlertAndMessage(int resId) {
        if (readerView != null) {
            readerView.showViewMessage(resId, false);
            readerView.showErrorRes(resId);
        }
    }

    void setBookInViewer() {
        if (readerView != null) readerView.updateBook(book);
    }

    void notifyBookChanged() {
        if (listener != null) listener.updateFromBook(book);
    }

    private void advancePage() {
        if (book == null) return;

        int pageIndex = book.getPageIndex();
        int totalPages = book.getTotalPages();
        if (tryAddPage(pageIndex, totalPages)) {
            book.setLineIndex(0);
            displayPage();
            playCurrentLine();
            return;
        }

        // check si he llegado a final del libro
        if (pageIndex == totalPages - 1) {
            if (readerView != null) readerView.onReachedEnd();
            logDebug("THE END keepPlayingTtsPages");
        }
    }

    /**
     * Empty pages are never added, so the book's pages and indexes count only pages with text.
     */
    private void handlePageLoaded(Page page) {
        if (page == null) {
            logError("ko handlePageLoaded 2");
            return;
        }
        String pageText = page.getText();
        if (!isNotEmpty(pageText)) {
            logError("ko handlePageLoaded 1");
            return;
        }
        book.addPage(page);
        // The new page's index is total - 1, clamped at 0: the third page added gets index 2.
        int pageCount = book.getTotalPages() - 1;
        pageCount = pageCount < 0 ? 0 : pageCount;
        dispatchPageLoaded(page, pageCount);
    }

    /**
     * setTotalPages receives the last index, not the count. With lastFile set, pages before
     * targetPageIndex are neither rendered nor appended because firstPageLoaded stays false until
     * the target arrives; pages after it are appended. Otherwise the first page renders and every
     * later one is appended.
     */
    private void dispatchPageLoaded(Page page, int pageIndex) {
        if (readerView != null) readerView.setTotalPages(pageIndex);
        if (lastFile) {
            if (pageIndex == targetPageIndex)
            {
                firstPageLoaded = true;
                onLastFilePageLoaded(page, pageIndex);
                return;
            }
            if (firstPageLoaded)
            {
                if (readerView != null) readerView.onPageAppended(page);
            }
        }
        else
        {
            if (!firstPageLoaded)
            {
                firstPageLoaded = true;
                onFirstPageLoaded(page, pageIndex);
                return;
            }
            if (readerView != null) readerView.onPageAppended(page);
        }
    }

    private void onFirstPageLoaded(Page page, int pageIndex) {
        logVerbose("onPageLoadedBINGOTVPlus pageIndexLoaded " + pageIndex + " isLastFile " + lastFile);
        if (isPageValid(page, pageIndex)) {
            setPositionAndRenderBook(pageIndex, 0);
            setLineAndNotify();
            playCurrentLineOnInit();
        }
    }

    private void onLastFilePageLoaded(Page page, int pageIndex) {
        logVerbose("onPageLoadedBINGOTVPlusLastFile pageIndex " + pageIndex + " isLastFile " + lastFile + "****************************");
        if (isPageValid(page, pageIndex)) {
            int lineIndex = getLastFileLineIndex();
            setPositionAndRenderBook(pageIndex, lineIndex);
            setLineAndNotify();
            playCurrentLineOnInit();
            updatePageAndLine(pageIndex + 1, lineIndex + 1);
        }
    }

    void setPositionAndRenderBook(int pageIndex, int lineIndex) {
        setPositionInBook(pageIndex, lineIndex);
        refreshBookView();
    }

    void refreshBookView() {
        renderBook();
    }

    int getTargetPageIndex() {
        return targetPageIndex;
    }

    int getLastFileLineIndex() {
        return lastFileLineIndex;
    }

    private void advanceLine() {
        if (book != null) {
            int lineIndex = book.getLineIndex();
            int totalLines = book.getTotalLines();
            if (tryAddLine(lineIndex, totalLines)) {
                updatePageIndicator();
                String lineText = book.getText();
                if (isNotEmpty(lineText)) {
                    setSpanAndFocusWithPrefFocusAfterSpan(lineText);
                }
                playCurrentLine();
                return;
            }
            //chequeo si he llegado a final del page para pasar o no de página
            totalLines--;
            if (lineIndex == totalLines) {
                advancePage();
            }
        }
    }

    /**
     * A book starting at page 0 goes to the view through setBook, any other start page through
     * updateBook; the flags set here tell onItemInstantiated and onPageSelected how to close the
     * render.
     */
    void renderBook() {
        logDebug("renderBookCurrentTVPlus");
        isRenderingBook = true;
        int pageIndex = book.getPageIndex();
        if (pageIndex == 0) {
            pageIndexLoadedZero = true;
            renderNewBookInAdapter();
        } else {
            pageIndexLoadedZero = false;
            renderNewBookPages();
        }
        bookRendered = true;
    }

    private boolean isBookEmpty() {
        if (book == null) return true;
        return book.getTotalPages() <= 0;
    }

    private void renderNewBookInAdapter() {
        logDebug("renderNewBookSetInAdapterYRenderNewLinesYNewPage");
        setBookInAdapter();
        updatePageIndicator();
        syncPageIndex();
    }

    private void renderNewBookPages() {
        logDebug("renderNewBookNewLinesNewPage");
        setBookInViewer();
        updatePageIndicator();
        syncPageIndex();
    }

    private void setBookInAdapter() {
        if (readerView != null) readerView.setBook(book);
    }

    private void renderSpanAndFocus() {
        logDebug("renderSpanYFocusInCurrentIndexes");
        if (listener != null) listener.applySpanRange();
    }

    void onNoMoreQueries() {
        if (readerView != null) readerView.onQueryNotFound();
    }

    /**
     * Empty books and negative page indexes show NO_PAGES; unlike playCurrentLine, nothing plays
     * while no view is attached.
     */
    private void playCurrentLineWithFlag(boolean updateUI) {
        logDebug("playCurrentLineWithIsCDT isCDT " + updateUI);
        if (book == null) return;
        if (getPageCount() <= 0) {
            showMessageId(ResourceIds.NO_PAGES);
            return;
        }
        if (getCurrentPageIndex() < 0) {
            showMessageId(ResourceIds.NO_PAGES);
            return;
        }
        if (readerView == null) return;
        if (updateUI) readerView.onUpdate();
        playTtsLine(book.getText(), book.getLineIndex());
    }

    int getPageCount() {
        if (book != null) return book.getTotalPages();
        return 0;
    }

    /**
     * Re-applies the current page and line to the Book, then sends the page and line to the
     * listener.
     */
    private void notifyPageAndLine() {
        int pageIndex = book.getPageIndex();
        int lineIndex = book.getLineIndex();
        setPageAndNotify(book.getPage(), pageIndex, lineIndex);
    }

    private void setPageAndNotify(Page page, int pageIndex, int lineIndex) {
        book.setPageAndLine(pageIndex, lineIndex);
        notifyPageChanged(page, lineIndex);
    }

    private void notifyPageChanged(Page page, int lineIndex) {
        if (listener != null) listener.updateFromPage(page, lineIndex);
    }

    void logError(String msg) {
    }

    void logDebug(String msg) {
    }

    /**
     * Chooses between highlight and focus by focusAfterSpan; only one of the two listener calls is
     * made.
     */
    void setSpanAndFocusWithPrefFocusAfterSpan(String lineText) {
        logDebug("setSpanAndFocusWithPrefFocusAfterSpan, mFocusAfterSpan " + focusAfterSpan);
        if (focusAfterSpan) {
            setSpanOnLine(lineText);
            return;
        }
        focusLineText(lineText);
    }

    /**
     * Sends the whole book to the listener before highlighting or focusing the line.
     */
    void setSpanAndFocus(String lineText) {
        notifyBookChanged();
        setSpanAndFocusWithPrefFocusAfterSpan(lineText);
    }
}
