/*
 * Reads an EPUB file with epublib and streams its text to the listener chapter by chapter.
 * extractFromFile takes the file from taskData, readBook loads it into a Book, and readChapters
 * walks the spine in order. Each chapter's HTML resource is read line by line, parsed with jsoup,
 * and turned into a Page of body text. Pages with many words are cut into several chunks, others
 * are emitted whole, and complete() runs once the loop finishes. A stop seen by shouldStop ends
 * reading without calling complete().
 */
package app.text;

import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.SpineReference;

import app.model.Page;
import app.model.TaskData;
import app.task.TaskHandle;
import app.ui.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class EpubFileReader extends BaseReader implements TaskHandle {

    public EpubFileReader(TaskData taskData, Listener listener) {
        super(taskData, listener);
    }

    @Override
    void handleText(String aText) {
    }

    private void closeStream(InputStream aStream) {
        try {
            if (aStream != null) {
                aStream.close();
            }
        } catch (IOException e) {
            CommonUtils.logDebug(tag,"ko " + e);
        }
    }

    private void closeReader(BufferedReader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            CommonUtils.logDebug(tag,"ko " + e);
        }
    }

    private int countWords(final Page aPage) {
        int result = 0;
        if (aPage != null) {
            result = aPage.getWordCount();
        }
        return result;
    }

    /**
     * Returns the chapter at aIndex as a Page, or an empty Page after reporting any failure,
     * including an index outside the list. On success the stream is closed by readText's reader;
     * closeStream here only runs on the failure path.
     */
    private Page readChapter(final int aIndex, List<SpineReference> aList) {
        InputStream stream = null;
        try {
            stream = aList.get(aIndex).getResource().getInputStream();
            return readText(stream);
        } catch (IOException e) {
            CommonUtils.logDebug(tag,"ko " + e);
            if (listener != null) {
                listener.onError(0,"IOException");
            }
        } catch (Exception e) {
            CommonUtils.logDebug(tag,"ko " + e);
            if (listener != null) {
                listener.onError(0,"Exception");
            }
        }
        closeStream(stream);

        return new Page();
    }

    /**
     * Returns null when the file is null or reading fails with an IOException; readBook turns null
     * into an "empty book" error.
     */
    private Book readEpub(File aBookFile) {
        Book result = null;
        if (aBookFile != null) {
            try {
                EpubReader reader = new EpubReader();
                FileInputStream stream = new FileInputStream(aBookFile.getAbsolutePath());
                result = reader.readEpub(stream);
            } catch (IOException e) {
                CommonUtils.logDebug(tag,"ko " + e);
            }
        } else {
            CommonUtils.logInfo(tag,"ko file null");
        }
        return result;
    }

    /**
     * Parses the collected chapter markup as HTML and keeps only the body's text; a null builder
     * yields an empty Page.
     */
    private Page parseHtmlText(StringBuilder aSb) {
        Page result = null;
        if (aSb != null) {
            Element body = getDocumentBody(Jsoup.parse(aSb.toString()));
            String aText;

            if (body != null) {
                aText = body.text();
            } else {
                aText = "";
            }
            result = Page.fromText(aText);
        } else {
            result = new Page();
        }

        return result;
    }

    /**
     * Lines are joined with a space when trimLines is set and with a newline otherwise; a null
     * stream gives an empty Page.
     */
    private Page readText(InputStream aStream) {
        Page result = new Page();
        StringBuilder sb = null;
        BufferedReader reader = null;
        if (aStream != null) {
            reader = new BufferedReader(new InputStreamReader(aStream));
            String line;
            sb = new StringBuilder();

            try {
                while ((line = reader.readLine()) != null) {
                    try {
                        sb.append(line);
                        if (trimLines) {
                            sb.append(" ");
                        } else {
                            sb.append("\n");
                        }
                    } catch (Exception e) {
                        CommonUtils.logDebug(tag,"ko " + e);
                    }
                }
            } catch (IOException e) {
                CommonUtils.logDebug(tag,"ko " + e);
            }
            // whatever was read before a read error is still parsed
            result = parseHtmlText(sb);
        }
        // Closing the BufferedReader also closes the wrapped InputStreamReader and the chapter
        // stream under it.
        closeReader(reader);

        if (result == null) {
            result = new Page();
        }

        return result;
    }

    /**
     * Emits a chunk each time the line index i reaches mark. With linesPerChunk 3, the first chunk
     * holds indices 0 to 3 and is sent at i 3, and the next holds 4 to 6 and is sent at i 6.
     * Whatever remains after the loop goes out as the last chunk, even when it is empty.
     */
    private void sendChunks(Page aPage, int aLimit) {
        List<String> allLines = aPage.getLines();
        int mark = linesPerChunk;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < aLimit; i++) {
            sb.append(allLines.get(i));
            if (trimLines) {
                sb.append(" ");
            } else {
                sb.append("\n");
            }

            if (i == mark) {
                emitChunk(Page.fromText(sb.toString()));
                sb = new StringBuilder();
                mark += linesPerChunk;
            }

            // Returning here also skips the final chunk.
            if (shouldStop(i)) {
                return;
            }
        }

        emitChunk(Page.fromText(sb.toString()));
    }

    /**
     * aLimit is the last spine index, so the loop bound is inclusive; onProgress reports this same
     * value.
     */
    private void readChapters(Spine aSpineBook, int aLimit) {
        if (aSpineBook != null) {
            if (listener != null) {
                listener.onProgress(aLimit);
            }

            List<SpineReference> list = aSpineBook.getSpineReferences();

            for (int i = 0; i <= aLimit; i++) {
                try {
                    if (list != null) {
                        Page page = readChapter(i, list);
                        int count = countWords(page);
                        // The page's word count, not its line count, decides whether it is split;
                        // sendChunks then walks every line of the page.
                        if (count > linesPerChunk) {
                            sendChunks(page, page.getLines().size());
                        } else {
                            emitChunk(page);
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.logDebug(tag,"ko " + e);
                }

                if (shouldStop(i)) {
                    return;
                }
            }
        }

        complete();
    }

    private void readBook(File aBookFile) {
        Book book = null;
        try {
            book = readEpub(aBookFile);
        } catch (OutOfMemoryError e) {
            CommonUtils.logDebug(tag,"ko " + e);
            if (listener != null) {
                listener.onError(0,"OutOfMemoryError");
            }
            return;
        }

        if (book != null) {
            Spine spine = book.getSpine();
            if (spine != null) {
                // An empty spine is clamped to a last index of 0, so readChapters still makes one
                // pass over index 0.
                int last = spine.size() - 1;
                if (last < 0) {
                    last = 0;
                }
                readChapters(spine, last);
            }
        } else {
            CommonUtils.logDebug(tag,"ko mBook null");
            if (listener != null) {
                listener.onError(0,"empty book");
            }
        }
    }

    @Override
    protected void extractFromFile() {
        if (taskData != null) {
            File file = taskData.getFile();
            if (file != null) {
                readBook(file);
            } else {
                if (listener != null) {
                    listener.onError(0,"file not founded");
                }
            }
        }
    }

}
