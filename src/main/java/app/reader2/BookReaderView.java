/*
 * Moves a Book's position through page index, line within page and a line index counted across the
 * book, in response to loading, seeking and text selection. It then drives the ReaderView's page
 * indicator, the highlight span on the current line and text-to-speech playback. Books arrive
 * through onBookPrepared, onBookCleared and onBookReplaced. Each of these rejects a null book,
 * stores the book in the shared field and acts only when the chosen page passes isPageValid. The
 * book, readerView, listener and bookRendered fields come from ReaderPresenter and are shared with
 * it.
 */
package app.reader2;

import app.model.Book;

import android.content.res.Resources;

import app.ui.TtsPreferences;

  public class BookReaderView extends ReaderPresenter {
  /**
   * Same value passed to super; setSpanAndFocusInLine uses it to choose between spanning the line
   * in place and focusing the line text.
   */
  private final boolean cursorInLine;

  public BookReaderView(
      Resources uicontext,
      TtsPreferences prefs,
      boolean lastFile,
      boolean cursorInLine,
      Book bk,
      HighlightSpanTracker vttv,
      ReaderView vw) {
    super(uicontext, prefs, lastFile, cursorInLine, bk, vttv, vw);
    this.cursorInLine = cursorInLine;
  }

  @Override
  void setPositionInBook(int p, int l) {
    applyLinePosition(p, l);
  }

  private void setCursorPosition(int p, int l, int lin) {
    book.setCursor(p, l, lin);
  }

  /**
   * displayPage recomputes the book-wide line number from the newly set page and line, so
   * setQuerySpan runs only after the position and span are current.
   */
  @Override
  void setPositionAndRender(int p, int l) {
    book.setPosition(p, l);
    displayPage();
    setQuerySpan();
  }

  @Override
  void notifyBookChanged() {
    if (listener != null) {
      listener.updateFromBookPosition(book);
    }
  }

  /**
   * Steps the book-wide line back by one, clamped at 0, so 3 becomes 2 and 0 stays 0.
   */
  @Override
  void onLineRemoved() {
    int l = book.getLineNumber() - 1;
    if (l < 0) l = 0;
    book.setLineNumber(l);
  }

  private void applyLinePosition(int p, int l) {
    if (p == 0 && l == 0) {
      setCursorPosition(0, 0, 0);
      book.reset();
    } else {
      book.setPageAndLine(p, l);
    }
  }

  @Override
  void showEmptyBookMessage() {}

  @Override
  void showStartOfBookMessage() {}

  @Override
  void showEndOfBookMessage() {}

  @Override
  void onNoMoreQueries() {
    if(readerView != null) {
      readerView.onQueryNotFound();
    }
  }

  /**
   * Returns true after showing an error text, so each onBook handler stops before it enables
   * saving or replaces the stored book.
   */
  private boolean rejectNullBook(Book b) {
    if (b == null) {
      showErrorText("book null");
      return true;
    }
    return false;
  }

  private boolean isSpanFocused() {
    return readerView != null && readerView.isViewAttached();
  }

  /**
   * bookRendered is set only after the viewer and indicator have been updated.
   */
  private void renderBookCurrent() {
    logDebug("renderBookCurrent");
    setBookInViewer();
    renderBookWithVariables();
    bookRendered = true;
  }

  /**
   * Sends the book-wide line index and the total line count to the indicator; with no view nothing
   * happens.
   */
  private void renderBookWithVariables() {
    if(readerView != null) {
      int x = book.getLineNumber();
      int tl = book.getLineCount();

      logDebug("renderBookWithVariables, lineIndexVttv " + x + " lineCountTotalBook " + tl);

      readerView.updatePageIndicatorView(x, tl);
    }
  }

  private void notifyPageRendered() {
    if(readerView != null) {
      readerView.onViewUpdated();
    }
  }

  @Override
  int getLineCount()                      { return book.getLineCount();}

  /**
   * Converts an index counted across the book into a page and a line within that page, stores all
   * three as the cursor, then refreshes the indicator before setLineAndNotify.
   */
  private void setLineSetSpanFocus(int n) {
    logVerbose("setLineSetSpanFocusVttv, indexInSeekBar " + n);

    int p = book.getPageForIndex(n);
    int l = book.getLineForIndex(n);
    logDebug("pageIndex,  " + p + ", lineIndex " + l);

    setCursorPosition(p, l, n);
    updatePageIndicator();
    setLineAndNotify();
  }

  private void setSpanAndFocusInLine(String text) {
    logVerbose("setSpanAndFocusWithPrefCursorInLine, mIsCursorInLine " + cursorInLine);
    if (cursorInLine) {
      setSpanOnLine(text);
    } else {
      focusLineText(text);
    }
  }

  /**
   * Nothing happens without a book or when the current line text is empty.
   */
  private void setSpanCurrentLine() {
    logDebug("setSpanCurrentLineHandlePlayOnInitPrefWithMicDown");
    if (book != null) {
      String txt = book.getLineText();
      int position = book.getLineInPage();
      if (isNotEmpty(txt)) {
        setSpanHandlePlayOnInit(txt, position);
      }
    }
  }

  /**
   * With an attached view the span is applied and focused, and the line is spoken only if the
   * reader is already playing. Otherwise only the cursorInLine choice runs, so no playback starts.
   */
  private void setSpanHandlePlayOnInit(String text, int pos) {
    logVerbose("setSpanHandlePlayOnInitPrefBingo");

    if (isSpanFocused()) {
      setSpanAndFocusWithPrefFocusAfterSpan(text);
      if (isReaderPlaying()) {
        playTtsLine(text, pos);
      }
    } else {
      setSpanAndFocusInLine(text);
    }
  }

  /**
   * getPositionForIndex maps the index to page, line within page and book-wide line. A different
   * book-wide line moves the cursor and plays through setLineAndPlay, while the same line is
   * simply replayed. Nothing happens without a book or a current page.
   */
  @Override
  public void startPlayingInSelection(int nStart) {
    logVerbose("startPlayingInSelection, selectionStart " + nStart);
    if (book != null && book.getCurrentPage() != null) {
      int[] arr = book.getPositionForIndex(nStart);
      if (arr == null) {
        logError("FUCK arr null");
        return;
      }
      int nPageIndexS = arr[0];
      int nLineIndexS = arr[1];
      int nIndexTotal = arr[2];
      int currentLineIndex = book.getLineNumber();
      logDebug("currentLineIndex " + currentLineIndex);
      if (currentLineIndex != nIndexTotal) {
        setCursorPosition(nPageIndexS, nLineIndexS, nIndexTotal);
        updatePageIndicator();
        setLineAndPlay();
      } else {
        playCurrentLine();
      }
    }
  }

  @Override
  void updatePageIndicator() {
    if(readerView != null) {
      readerView.onPageUpdated(book.getLineNumber());
    }
  }

  /**
   * Steps forward by one, clamped to the last line and then to 0. At index 4 of 5 lines it stays
   * 4; with 0 lines the first clamp gives -1 and the second gives 0.
   */
  @Override
  void onLineAdded() {
    int l = book.getLineNumber() + 1;
    int l2 = book.getLineCount();
    if (l >= l2) l = l2 - 1;
    if (l < 0) l = 0;
    book.setLineNumber(l);
  }

  @Override
  public void onBookPrepared(Book b) {
    logVerbose("onBookLoadedOnePageFromFile, isLastFile " + lastFile);
    if (rejectNullBook(b)) return;

    enableSavePosition();
    book = b;

    int l, p;
    if (lastFile) {
      p = getTargetPageIndex();
      l = getLastFileLineIndex();
    } else {
      p = 0;
      l = 0;
    }
    if (isPageValid(book.getPage(p), p)) {
      setPositionAndRenderBook(p, l);
      bookRendered = true;
      notifyBookChanged();
      setSpanCurrentLine();
      notifyPageRendered();
      if (lastFile) updatePageAndLine(p + 1, l + 1);
    }
  }

  /**
   * Unlike onBookPrepared, this only moves to the start of a valid first page; it does not render,
   * notify or span anything.
   */
  @Override
  public void onBookCleared(Book b) {
    logVerbose("onBookLoadedOnePageFromSearch, isLastFile " + lastFile);
    if (rejectNullBook(b)) return;

    enableSavePosition();
    book = b;

    if (isPageValid(book.getPage(0), 0)) {
      setPositionInBook(0, 0);
    }
  }

  @Override
  public void displayPage() {
    // The line counted across the book is set from the current page and line before the text is
    // read, so the indicator and the focused line agree.
    book.setLineNumber(book.getPositionLineNumber());
    updatePageIndicator();

    String text = book.getLineText();
    // An empty line leaves the previous span in place.
    if (isNotEmpty(text)) setSpanAndFocus(text);
  }

  @Override
  public void onBookReplaced(Book b) {
    logVerbose("onBookLoadedOnePagePlay, isLastFile " + lastFile);
    if (rejectNullBook(b)) return;

    disableSavePosition();
    book = b;

    if (isPageValid(book.getPage(0), 0)) {
      setPositionInBook(0, 0);

      bookRendered = true;
      renderBookWithVariables();
      notifyBookChanged();

      String s = book.getLineText();
      int pos = book.getLineInPage();

      if (isNotEmpty(s)) {
        setSpanAndFocusWithPrefFocusAfterSpan(s);
        if (isReaderPlaying()) playTtsLine(s, pos);
      }
    }
  }

  @Override
  void renderBook() {
    renderBookCurrent();
  }

  @Override
  void setLinePosition(int n) {
    setLineSetSpanFocus(n);
  }
}
