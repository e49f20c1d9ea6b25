package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a document with a reading position: the current page and the current line in that
 * page. Line positions given across the whole book count the lines of all earlier pages.
 */
public class Book {

    private final List<Page> pages = new ArrayList<>();
    private int pageIndex;
    private int lineIndex;
    private int lineNumber;
    private String title = "";

    public void addPage(Page page) {
        pages.add(page);
    }

    /**
     * Replaces the page at index; the index just past the last page appends it.
     */
    public void setPage(int index, Page page) {
        if (index >= 0 && index < pages.size()) {
            pages.set(index, page);
        } else if (index == pages.size()) {
            pages.add(page);
        }
    }

    public List<Page> getPages() {
        return pages;
    }

    /**
     * Null for an index outside the pages.
     */
    public Page getPage(int index) {
        if (index >= 0 && index < pages.size()) {
            return pages.get(index);
        }
        return null;
    }

    public Page getPage() {
        return getPage(pageIndex);
    }

    public Page getCurrentPage() {
        return getPage();
    }

    public int getTotalPages() {
        return pages.size();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getCurrentPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public int getLineInPage() {
        return lineIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public void setPageAndLine(int pageIndex, int lineIndex) {
        this.pageIndex = pageIndex;
        this.lineIndex = lineIndex;
    }

    public void setPosition(int pageIndex, int lineIndex) {
        setPageAndLine(pageIndex, lineIndex);
    }

    /**
     * lineNumber is the same line counted across the whole book.
     */
    public void setCursor(int pageIndex, int lineIndex, int lineNumber) {
        setPageAndLine(pageIndex, lineIndex);
        this.lineNumber = lineNumber;
    }

    /**
     * The line counted across the whole book, as BookReaderView keeps it beside the page and line.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void reset() {
        setPageAndLine(0, 0);
    }

    /**
     * Lines of the current page.
     */
    public int getTotalLines() {
        Page page = getPage();
        return page != null ? page.getLines().size() : 0;
    }

    /**
     * The current page and line counted across the whole book: the lines of earlier pages plus the
     * line in the page.
     */
    public int getPositionLineNumber() {
        int count = 0;
        for (int p = 0; p < pageIndex && p < pages.size(); p++) {
            Page page = pages.get(p);
            if (page != null) {
                count += page.getLines().size();
            }
        }
        return count + lineIndex;
    }

    /**
     * Lines of the whole book.
     */
    public int getLineCount() {
        int count = 0;
        for (Page page : pages) {
            if (page != null) {
                count += page.getLines().size();
            }
        }
        return count;
    }

    /**
     * The current line, "" when the position holds none.
     */
    public String getText() {
        Page page = getPage();
        if (page != null && lineIndex >= 0 && lineIndex < page.getLines().size()) {
            return page.getLines().get(lineIndex);
        }
        return "";
    }

    public String getLineText() {
        return getText();
    }

    public String getPageText() {
        Page page = getPage();
        return page != null ? page.getText() : "";
    }

    public String getFullText() {
        StringBuilder sb = new StringBuilder();
        for (Page page : pages) {
            if (page != null) {
                sb.append(page.getText());
            }
        }
        return sb.toString();
    }

    public String getContent() {
        return getFullText();
    }

    /**
     * Page holding the line numbered n across the whole book, -1 past the last line.
     */
    public int getPageForIndex(int n) {
        int[] position = findLine(n);
        return position != null ? position[0] : -1;
    }

    /**
     * Line in its page of the line numbered n across the whole book, -1 past the last line.
     */
    public int getLineForIndex(int n) {
        int[] position = findLine(n);
        return position != null ? position[1] : -1;
    }

    /**
     * For a character offset in getFullText: {page index, line in page, line across the book},
     * or null outside the text.
     */
    public int[] getPositionForIndex(int charOffset) {
        int pageStart = 0;
        int linesBefore = 0;
        for (int p = 0; p < pages.size(); p++) {
            Page page = pages.get(p);
            if (page == null) {
                continue;
            }
            int length = page.getText().length();
            boolean last = p == pages.size() - 1;
            if (charOffset < pageStart + length || (last && charOffset == pageStart + length)) {
                Integer line = Page.getLineIndexAt(charOffset - pageStart, page);
                if (line == null) {
                    return null;
                }
                return new int[]{p, line, linesBefore + line};
            }
            pageStart += length;
            linesBefore += page.getLines().size();
        }
        return null;
    }

    private int[] findLine(int n) {
        if (n < 0) {
            return null;
        }
        int remaining = n;
        for (int p = 0; p < pages.size(); p++) {
            Page page = pages.get(p);
            int lines = page != null ? page.getLines().size() : 0;
            if (remaining < lines) {
                return new int[]{p, remaining};
            }
            remaining -= lines;
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
