package app.charrange;

/**
 * A run of consecutive chars mapped to consecutive global indexes starting at offset.
 */
class CharRange {
    private final char start;
    private char end;
    private final int offset;

    CharRange(char start, char end, int offset) {
        this.start = start;
        this.end   = end;
        this.offset = offset;
    }

    /** Extend this range if the new segment is adjacent. */
    public boolean extendRange(char start2, char end2, int offset2) {
        // Merges only if the new segment starts right after end and its offset continues the
        // count. For example 'a'-'c' at 0 takes 'd'-'f' at 3.
        if (start2 == this.end + 1 && offset2 == this.offset + (this.end - this.start + 1)) {
            this.end = end2;
            return true;
        }
        return false;
    }

    /** Return the global index if ch in this range, else -1. */
    public int indexOf(char ch) {
        if (ch >= start && ch <= end) {
            // With 'a'-'f' at offset 0, 'e' gives 4.
            return offset + (ch - start);
        }
        return -1;
    }
}
