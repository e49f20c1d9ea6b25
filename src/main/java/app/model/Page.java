package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of text split into lines, the units the reader speaks and highlights. A line ends after
 * a '\n', or after a '.' followed by a space or tab, and keeps that ending, so the lines joined
 * give back the page text and each line starts where the one before it ends.
 */
public class Page {

    private final String text;
    private final List<String> lines;

    public Page() {
        this("");
    }

    private Page(String text) {
        this.text = text != null ? text : "";
        this.lines = splitLines(this.text);
    }

    public static Page fromText(String text) {
        return new Page(text);
    }

    public static Page of(String text) {
        return fromText(text);
    }

    /**
     * "a. b\nc" gives "a.", " b\n" and "c". A null or empty text gives no lines.
     */
    public static List<String> splitLines(String text) {
        List<String> result = new ArrayList<>();
        if (text == null) {
            return result;
        }
        int start = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            boolean sentenceEnd = c == '.' && i + 1 < length
                    && (text.charAt(i + 1) == ' ' || text.charAt(i + 1) == '\t');
            if (c == '\n' || sentenceEnd) {
                result.add(text.substring(start, i + 1));
                start = i + 1;
            }
        }
        if (start < length) {
            result.add(text.substring(start));
        }
        return result;
    }

    /**
     * Offset of the line's first character in the page text. A negative lineIndex gives the
     * length of the whole page.
     */
    public static int getCharOffset(Page page, int lineIndex) {
        if (lineIndex < 0) {
            return page.text.length();
        }
        int offset = 0;
        for (int i = 0; i < lineIndex && i < page.lines.size(); i++) {
            offset += page.lines.get(i).length();
        }
        return offset;
    }

    /**
     * The line holding the character at offset; the end of the text counts as the last line.
     * Null for an offset outside the text.
     */
    public static Integer getLineIndexAt(int offset, Page page) {
        if (page == null || offset < 0) {
            return null;
        }
        int end = 0;
        int count = page.lines.size();
        for (int i = 0; i < count; i++) {
            end += page.lines.get(i).length();
            if (offset < end || (offset == end && i == count - 1)) {
                return i;
            }
        }
        return null;
    }

    public String getText() {
        return text;
    }

    public List<String> getLines() {
        return lines;
    }

    public int getWordCount() {
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return 0;
        }
        return trimmed.split("\\s+").length;
    }
}
