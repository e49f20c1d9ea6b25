/*
 * One recorded edit: at offset start, oldText was replaced by newText.
 */
package text.history;

final class TextChange {
    final int start;
    final CharSequence oldText;
    final CharSequence newText;

    TextChange(int start, CharSequence oldChars, CharSequence newChars) {
        this.start = start;
        this.oldText = oldChars;
        this.newText = newChars;
    }
}
