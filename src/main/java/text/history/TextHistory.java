/*
 * An undo list with a cursor: entries before index can be undone through previous, and entries
 * from index on can be redone through next. A negative maxSize means no limit.
 */
package text.history;

import java.util.LinkedList;

final class TextHistory {
    private final LinkedList<TextChange> changes = new LinkedList<>();
    private int index = 0;
    private int maxSize = -1;

    // drops the oldest changes beyond the limit
    private void trimToMaxSize() {
        // Example: maxSize 2 with A and B stored and index 2; adding C gives size 3 and index 3,
        // so A is dropped and index returns to 2.
        while ( changes.size() > maxSize ) {
            changes.removeFirst();
            --index;
        }

        // index drops below zero when the cursor sat among the removed entries; it is clamped to
        // the start.
        if ( index < 0 ) index = 0;
    }

    void add(TextChange change) {
        // remove future changes if any
        while ( changes.size() > index ) {
            changes.removeLast();
        }

        changes.add(change);
        ++index;
        if ( maxSize >= 0 ) trimToMaxSize();
    }

    void clear() {
        index = 0;
        changes.clear();
    }

    int getMaxSize() {
        return maxSize;
    }

    TextChange next() {
        if ( index >= changes.size() ) return null;

        TextChange change = changes.get(index);
        ++index;
        return change;
    }

    TextChange previous() {
        int idx = index;
        if ( idx == 0 ) return null;

        --idx;
        index = idx;
        return changes.get(idx);
    }

    void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        if ( maxSize >= 0 ) trimToMaxSize();
    }
}
