/*
 * Downloads a web page with jsoup and hands its whole body text to the listener as a single Page.
 * extractFromFile checks that taskData has a non-empty URL, and fetchUrl requests it with a
 * "Mozilla" user agent. createBookFromDoc then extracts the text and calls handleText.
 */
package app.text;

import app.model.Page;
import app.model.TaskData;
import app.ui.CommonUtils;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UrlReader extends BaseReader {

    public UrlReader(TaskData taskData, Listener listener) {
        super(taskData, listener);
    }

    /**
     * Unlike the chunked readers, the full text goes out as one chunk, followed at once by
     * onLoadComplete; with no listener, only a log line is written.
     */
    @Override
    void handleText(String aText) {
        Page page = Page.fromText(aText);
        if (listener != null) {
            listener.onChunk(page);

            listener.onLoadComplete();
        } else {
            CommonUtils.logDebug(tag, "createBook ERROR mCb null");
        }

    }

    private void fetchUrl(final String aUrlStr) {
        Document theDoc;
        try {
            // Any failure during the request is reported with only the exception kind, IOException
            // or Exception, and stops processing.
            theDoc = Jsoup.connect(aUrlStr).userAgent("Mozilla").get();
        } catch (IOException e) {
            CommonUtils.logDebug(tag,"ko " + e);
            if (listener != null) {
                listener.onError(0,"IOException");
            }
            return;
        } catch (Exception e) {
            CommonUtils.logDebug(tag,"ko " + e);
            if (listener != null) {
                listener.onError(0,"Exception");
            }
            return;
        }

        if (theDoc != null) {
            createBookFromDoc(theDoc);
        } else {
            if (listener != null) {
                listener.onError(0,"doc null");
            }
        }
    }

    @Override
    protected void extractFromFile() {
        if (taskData != null) {
            String urlStr = taskData.getUrl();
            if ((urlStr != null) && (urlStr.length() > 0)) {
                fetchUrl(urlStr);
            } else {
                if (listener != null) {
                    listener.onError(0,"url not found");
                }
            }
        }
    }

}
