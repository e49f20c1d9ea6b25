/*
 * Searches a Book for the first line containing a query string. It scans pages in order from a
 * start page and line offset on a background thread, then delivers the match position as an int
 * array to a SearchListener on the main thread. doJobSearchQuery walks the pages, loadPage fetches
 * each one, matchEntry tests one line and findIndex does the substring lookup; a miss, a null
 * document or a cancellation yields {-1, -1, -1}.
 */
package io.task;

import android.os.AsyncTask;

import app.model.Book;
import app.model.Page;
import app.ui.CommonUtils;

import java.util.List;

public class JobSearchTask extends AsyncTask<Void, Void, Integer[]>{
    private final String tag = this.getClass().getSimpleName();
    private final Book document;
    private final String query;
    /**
     * Both default to 0 when no offset is given, so the search then starts at the first line of
     * the first page.
     */
    private int startPage = 0;
    private int startIndex = 0;
    private SearchListener listener;
    public interface SearchListener {
        void onSearchResult (int[] item);
    }
    public JobSearchTask(Book document, String query, int [] searchOffset, SearchListener listener) {
        this.document = document;
        this.query = query;
        // searchOffset[0] is read as the start page and searchOffset[1] as the start line; a null
        // array keeps both at 0.
        if (searchOffset != null) {
            startPage = searchOffset[0];
            startIndex = searchOffset[1];
        }
        this.listener = listener;
    }
    
    /**
     * Case-sensitive substring search; an exception, such as one from a null query, is logged and
     * treated as no match.
     */
    private int findIndex(String query, String str) {
        int ret = -1;
        try {
            ret = str.indexOf(query);
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko "+e);
        }
        return ret;
    }

    @Override
    protected Integer[] doInBackground(Void... params) {
        return doJobSearchQuery(query, startPage, startIndex);
    }

    public void clearListener () {
        this.listener = null;
    }
    
    private Integer[] notFoundResult() {
        return new Integer[] {-1, -1, -1};
    }

    @Override
    protected void onPostExecute(Integer[] item) {
        super.onPostExecute(item);
        // doJobSearchQuery always returns a three-element array, so the item is never null here.
        int intResult[] = new int[item.length];
        for (int i = 0; i < item.length; i++)
            intResult[i] = item[i];
        if (listener != null)
            listener.onSearchResult(intResult);
    }
    private Integer[] doJobSearchQuery(String query, int startPage, int startIndex) {
        CommonUtils.logInfo(tag, "doJobSearchQuery "+query+", "+startPage+", "+startIndex);
        Page page;
        List<String> pageLines;
        int nLines, nPages;
        Integer[] doc_index;
        int offset, page_index;
        if(document != null) {
            nPages = document.getTotalPages();
            CommonUtils.logInfo(tag, "pageCount "+nPages);
            for (page_index=startPage; page_index<nPages; page_index++) {
                page=loadPage(page_index);
                if (page != null) {
                    pageLines = page.getLines();
                    if (pageLines != null) {
                        nLines = pageLines.size();
                        if (nLines > 0) {
                            for (offset = startIndex; offset < nLines; offset++) {
                                doc_index = matchEntry(query, page_index, pageLines, offset);
                                if (doc_index != null)
                                    return doc_index;
                                // Cancellation is checked only after each non-matching line, so a
                                // page that fails to load or has no lines is passed over without a
                                // check.
                                if (isCancelled())
                                    return  notFoundResult();
                            }
                        }
                    }
                }
                // the start offset only applies to the first page searched
                startIndex = 0;
            }
        }
        return  notFoundResult();
    }

    private Page loadPage(int page_index) {
        if(document != null) {
            try {
                return document.getPage(page_index);
            } catch (Exception e) {
                CommonUtils.logDebug(tag, "ko "+e);
            }
        }else 
            CommonUtils.logDebug(tag, "ERROR getPage "+page_index);
        // A failed load returns an empty Page instead of null; the caller's null and size checks
        // on getLines then decide whether it is searched.
        return new Page();
    }

    // Returns {position in line, line index, page index}, or null when the line does not match.
    private Integer[] matchEntry(String query, int page_index, 
                                 List<String> pageLines, int offset) {
        String lineStr = null;
        try {
            lineStr = pageLines.get(offset);

        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko "+e);
        }
        // Null or empty lines never match, even for an empty query.
        if (lineStr != null && lineStr.length() > 0) {
            int idx = findIndex(query, lineStr);
            if (idx != -1) {
                CommonUtils.logInfo(tag, "BINGO query founded");
                return new Integer [] {idx, offset, page_index};
            }
        }
        return null;
    }
}
