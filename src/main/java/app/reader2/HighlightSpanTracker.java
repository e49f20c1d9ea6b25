/*
 * Tracks a character range, startIndex to endIndex, in the reader's text for the line being read
 * and pushes one ForegroundColorSpan for it through a SpanCallback. Page and line positions from a
 * Book or Page become character offsets through Page.getCharOffset, which collapses the range to a
 * single point. setTextAndApplyFocus or setTextAndApplyHighlight then extends the range by the
 * line's length from the previous end. Every apply removes the span through clearSpanColor before
 * setting it again.
 */
package app.reader2;

import app.model.Book;
import app.model.Page;

import android.text.style.ForegroundColorSpan;

import app.ui.CommonUtils;

public class HighlightSpanTracker {

  /**
   * When a span colour exists, removeHighlightSpan is called before each setHighlightSpan and
   * applyFocusSpan.
   */
  public interface SpanCallback {
    void setHighlightSpan(ForegroundColorSpan span, int start, int end);
    void applyFocusSpan(ForegroundColorSpan span, int start, int end);
    void removeHighlightSpan(ForegroundColorSpan span);
  }


  private final ForegroundColorSpan spanColor;
  private final SpanCallback callback;

  private int startIndex;
  private int endIndex;
  /**
   * Last text applied; removeText subtracts its length, and the empty start contributes 0.
   */
  private String text = "";

  private final String tag = getClass().getSimpleName();

  public HighlightSpanTracker(ForegroundColorSpan spanColor, SpanCallback callback) {
    this.spanColor = spanColor;
    this.callback = callback;
    resetIndexes();
  }

  void updateFromBook(Book b) {
    int lineIndex = b.getLineInPage();
    int pageIndex = b.getPageIndex();
    if (pageIndex == 0 && lineIndex == 0) {
      resetIndexes();
      return;
    }
    if (lineIndex == 0) {
      resetIndexes();
      return;
    }
    Page page = b.getPage(pageIndex);
    setSpanFromPage(page, lineIndex);
  }

  private void setSpanFromPage(Page page, int lineIndex) {
    if (lineIndex == 0) {
      resetIndexes();
    } else if (page != null) {
      int charOffset = Page.getCharOffset(page, lineIndex);
      startIndex = charOffset;
      endIndex = charOffset;
    } else {
      CommonUtils.logDebug(tag, "ko page null");
    }
  }

  void updateFromPage(Page page, int lineIndex) {
    if (lineIndex == 0) {
      resetIndexes();
    } else {
      setSpanFromPage(page, lineIndex);
    }
  }

  /**
   * On page 0 the offset within the page is already the book offset; later pages need the
   * preceding pages summed.
   */
  void updateFromBookPosition(Book book) {
    if (book.getPageIndex() == 0) {
      resetIndexes();
      Page page = book.getCurrentPage();
      setSpanFromPage(page, book.getLineInPage());
    } else {
      calculateSpanIndexes(book);
    }
  }

  /**
   * Sums Page.getCharOffset(p, -1) over the pages before the target, then adds the target line's
   * offset. Null pages are skipped and not counted in index. If pages 0 and 1 give 100 and 80 and
   * the line offset on page 2 is 30, both indices become 210.
   */
  private void calculateSpanIndexes(Book book) {
    if (book != null) {
      int pageIndex = book.getPageIndex();
      int lineIndex = book.getLineInPage();

      CommonUtils.logInfo(tag, "calculateSpanStartIndexVttv145 "
          + pageIndex + " " + lineIndex);

      if (pageIndex == 0 && lineIndex == 0) {
        resetIndexes();
      } else {
        int halt = 0;
        int index = 0;
        for (Page p : book.getPages()) {
          if (p == null) {
            continue;
          }
          if (index == pageIndex) {
            halt += Page.getCharOffset(p, lineIndex);
            break;
          }
          halt += Page.getCharOffset(p, -1);
          index++;
        }
        startIndex = halt;
        endIndex = halt;
        CommonUtils.logVerbose(tag, "calculateSpanStartEndIndexesVttv145 END "
            + startIndex + " "
            + endIndex);
      }
    } else {
      CommonUtils.logInfo(tag, "ko book null");
    }
  }

  /**
   * Null text changes nothing. The range starts at the previous end, so an end of 40 and a
   * 12-character line give 40 to 52.
   */
  void setTextAndApplyFocus(String text) {
    if (text == null) { return; }
    this.text = text;
    startIndex = endIndex;
    endIndex = startIndex + lengthOf(text);

    applyFocusSpan(startIndex, endIndex);
  }

  void setTextAndApplyHighlight(String text) {
    if (text == null) { return; }
    this.text = text;
    startIndex = endIndex;
    endIndex = startIndex + lengthOf(text);

    applyForegroundSpanAt(startIndex, endIndex);
  }

  int getStartIndex()          { return startIndex; }

  void applySpanRange() {
    applyForegroundSpanAt(startIndex, endIndex);
  }

  /**
   * Moves both ends back by the stored text's length plus the given text's length, clamped at 0.
   * Start 52 and end 64 with lengths 12 and 10 become 30 and 42; the stored text itself is not
   * changed.
   */
  void removeText(String text) {
    startIndex -= lengthOf(this.text);
    startIndex -= lengthOf(text);
    if (startIndex < 0) { startIndex = 0; }
    endIndex -= lengthOf(this.text);
    endIndex -= lengthOf(text);
    if (endIndex < 0) { endIndex = 0; }
  }

  private void resetIndexes() {
    startIndex = 0;
    endIndex = 0;
  }

  /**
   * Without a span colour nothing is removed or applied; the call is only logged.
   */
  private void applyFocusSpan(int start, int end) {
    if (spanColor != null) {
      clearSpanColor();
      if (callback != null) {
        callback.applyFocusSpan(spanColor, start, end);
      }
    } else {
      CommonUtils.logDebug(tag, "mSpanColor == null");

    }
  }

  private void applyForegroundSpanAt(int start, int end) {
    clearSpanColor();
    if (callback != null) {
      callback.setHighlightSpan(spanColor, start, end);
    }
  }

  public void clearSpanColor() {
    if (spanColor != null) {
      if (callback != null) {
        callback.removeHighlightSpan(spanColor);
      }
    } else {
      CommonUtils.logDebug(tag, "mSpanColor == null");
    }
  }

  /**
   * A null string counts as length 0.
   */
  private int lengthOf(String s) { return s != null ? s.length() : 0; }

}
