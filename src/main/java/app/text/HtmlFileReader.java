/*
 * Loads a local HTML file with jsoup and delivers its body text to the listener in chunks of
 * linesPerChunk lines. The text reaches handleText through BaseReader.createBookFromDoc.
 * handleText splits it into lines, and sendLines groups them, emitting each full group, then any
 * remainder, then complete().
 */
package app.text;

import app.model.Page;
import app.model.TaskData;
import app.ui.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlFileReader extends BaseReader {

    public HtmlFileReader(TaskData taskData, Listener listener) {
        super(taskData, listener);
    }

    private void sendLines(final List<String> aLines) {
        int counter = 0;
        int mark = linesPerChunk;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < aLines.size(); i++) {
            try {
                String line = aLines.get(i);
                sb.append(line);

                if (trimLines) {
                    sb.append(" ");
                } else {
                    sb.append("\n");
                }
                counter++;
            } catch (Exception e) {
                CommonUtils.logDebug(tag,"ko " + e);
            }

            if (counter == mark) {
                emitChunk(Page.fromText(sb.toString()));
                mark += linesPerChunk;
                sb = new StringBuilder();
            }

            // A stop returns at once, leaving the partial group unsent and complete() uncalled.
            if (shouldStop(counter)) {
                return;
            }
        }

        String tmp = sb.toString();
        if ((tmp != null) && (tmp.length() > 0)) {
            emitChunk(Page.fromText(tmp));
        }

        complete();
    }

    @Override
    void handleText(String aText) {
        List<String> lines = Page.splitLines(aText);

        // Ordinary exceptions and OutOfMemoryError from sendLines both end as listener errors and
        // are not rethrown.
        if ((lines != null) && (lines.size() > 0)) {
            try {
                sendLines(lines);
            } catch (Exception e) {
                String tmp = "ko " + e.getMessage();
                CommonUtils.logDebug(tag, tmp);
                notifyError("Exception OutOfMemory");
            } catch (OutOfMemoryError e) {
                CommonUtils.logDebug(tag,"ko" + e);
                notifyError("OutOfMemoryError");
            }
        } else {
            notifyError("empty");
        }
    }

    private void parseFile(File aFile) {
        Document theDoc;
        try {
            // A null charset lets jsoup detect the encoding from the document itself.
            theDoc = Jsoup.parse(aFile, null);
        } catch (IOException e) {
            CommonUtils.logDebug(tag,"ko " + e);
            if (listener != null) {
                listener.onError(0,"IOException");
            }
            return;
        } catch (Exception e) {
            CommonUtils.logDebug(tag,"ko " + e);
            if (listener != null) {
                listener.onError(0, "Exception");
            }
            return;
        }

        createBookFromDoc(theDoc);
    }

    @Override
    protected void extractFromFile() {
        if (taskData != null) {
            File file = taskData.getFile();
            if (file != null) {
                parseFile(file);
            } else {
                if (listener != null) {
                    listener.onError(0,"file not founded");
                }
            }
        }
    }

}
