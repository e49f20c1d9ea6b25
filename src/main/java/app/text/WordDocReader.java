/*
 * Extracts text from a binary Word document with Apache POI's HWPF API and sends it to the
 * listener in groups of paragraphs. extractFromFile passes the file's absolute path to
 * readWordFile, which opens a stream and parses it into an HWPFDocument. If parsing works, the
 * paragraph strings are pulled through WordExtractor. sendParagraphs calls listener.onChunk
 * directly for each group, and listener.onLoadComplete at the end.
 */
package app.text;

import app.model.Page;
import app.model.TaskData;
import app.task.TaskHandle;
import app.ui.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;

public class WordDocReader extends BaseReader implements TaskHandle {

    public WordDocReader(TaskData taskData, Listener listener) {
        super(taskData, listener);
    }

    @Override
    void handleText(String aText) {
    }

    private void closeStream(FileInputStream aStream) {
        try {
            if (aStream != null) {
                aStream.close();
            }
        } catch (IOException e) {
            CommonUtils.logDebug(tag,"ko " + e);
        }
    }

    /**
     * Returns null after reporting the error when the file cannot be opened; readWordFile then
     * does nothing further.
     */
    private FileInputStream openStream(String aFileName) {
        FileInputStream result = null;
        try {
            result = new FileInputStream(aFileName);
        } catch (FileNotFoundException e) {
            CommonUtils.logDebug(tag,"ko " + e);
            if (listener != null) {
                listener.onError(0,"Error File Not Found");
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(0,"Error " + e);
            }
        }

        return result;
    }

    /**
     * Returns null after reporting a parse failure; readWordFile still closes the stream.
     */
    private HWPFDocument parseDocument(FileInputStream aStream) {
        HWPFDocument result = null;
        try {
            result = new HWPFDocument(aStream);
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(0, "IOException " + e);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(0, "Exception " + e);
            }
        }

        return result;
    }

    /**
     * Null paragraphs are skipped and not counted. With linesPerChunk 2 and five paragraphs,
     * chunks are sent after the second and fourth, and the fifth goes out after the loop.
     * Paragraphs are joined with no separator added between them.
     */
    private void sendParagraphs(String[] aParagraphsList) {
        int counter = 0;
        int mark = linesPerChunk;
        StringBuilder sb = new StringBuilder();
        for (String p:aParagraphsList) {
            if (p != null) {
                if (trimLines) {
                    // Line breaks inside a paragraph become single spaces, so "a", CRLF, "b" turns
                    // into "a b".
                    p = p.replaceAll("\\r\\n|\\r|\\n", " ");
                    sb.append(p);
                } else {
                    sb.append(p);
                }
                counter++;
                if (counter == mark) {
                    String aText = sb.toString();
                    if (listener != null) {
                        listener.onChunk(Page.fromText(aText));
                    }

                    mark += linesPerChunk;
                    sb = new StringBuilder();
                }
                // A stop returns before the remainder or onLoadComplete is sent.
                if (shouldStop(0)) {
                    return;
                }
            }
        }

        String tmp = sb.toString();
        if ((tmp != null) && (tmp.length() > 0)) {
            if (listener != null) {
                listener.onChunk(Page.fromText(tmp));
            }
        }

        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    private void extractParagraphs(HWPFDocument aDocument) {
        WordExtractor extractor = new WordExtractor(aDocument);
        String[] paragraphs = extractor.getParagraphText();
        if ((paragraphs != null) && (paragraphs.length > 0)) {
            sendParagraphs(paragraphs);
        } else {
            if (listener != null) {
                listener.onError(0,"file is empty");
            }
        }
    }

    /**
     * The stream is closed after parsing and extraction, whether or not parsing succeeded.
     */
    private void readWordFile(String aFileName) {
        FileInputStream stream = openStream(aFileName);
        if (stream != null) {
            HWPFDocument doc = parseDocument(stream);
            if (doc != null) {
                // Runtime failures from WordExtractor or sendParagraphs are reported to the
                // listener with the exception text.
                try {
                    extractParagraphs(doc);
                } catch (Exception e) {
                    CommonUtils.logDebug(tag,"ko " + e);
                    if (listener != null) {
                        listener.onError(0,"Exception " + e);
                    }
                }
            }
            closeStream(stream);
        }
    }

    @Override
    protected void extractFromFile() {
        if (taskData != null) {
            File file = taskData.getFile();
            if (file != null) {
                String urlStr = file.getAbsolutePath();
                readWordFile(urlStr);
            } else {
                if (listener != null) {
                    listener.onError(0,"file not founded");
                }
            }
        }
    }

}
