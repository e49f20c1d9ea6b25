/*
 * Undo and redo for an EditText. The constructor attaches a TextChangeWatcher that writes every
 * edit into a TextHistory this class also holds. undo and redo move that history's cursor and
 * apply the recorded TextChange to the editable with recording suppressed. Afterwards they strip
 * underline spans and put the cursor after the inserted text. The callback is told when undo or
 * redo is refused or runs out of history. release detaches the watcher and nulls every reference.
 */
package text.history;

import app.ui.CommonUtils;

import android.text.Editable;
import android.text.Selection;
import android.text.style.UnderlineSpan;
import android.widget.EditText;

public class TextUndoController {

    private EditText editText;
    private TextHistory history;
    private TextChangeWatcher watcher;
    private Callback callback;
    private final String TAG = this.getClass().getSimpleName();

    public TextUndoController(EditText editText, Callback callback) {
        this.editText = editText;
        this.callback = callback;
        history = new TextHistory();
        // The watcher and this class share one history instance, so the edits it records are what
        // undo and redo walk.
        watcher = new TextChangeWatcher(history, this.callback);
        if ( this.editText != null ) this.editText.addTextChangedListener(watcher);
    }

    private boolean notifyIfWatcherDisabled() {
        // While recording is disabled, undo and redo are refused and onHistoryExhausted is
        // reported instead.
        if ( (watcher != null) && (!watcher.isEnabled()) ) {
            if ( callback != null ) callback.onHistoryExhausted();
            return true;
        }

        return false;
    }

    private void detachWatcher() {
        if ((editText != null) && (watcher != null)) editText.removeTextChangedListener(watcher);
    }

    private void removeUnderlines(Editable etext) {
        final int len = etext.length();
        UnderlineSpan spans[] = etext.getSpans(0, len, UnderlineSpan.class);
        // Every UnderlineSpan in the whole text is removed, not only those in the replaced range.
        // A failure on one span is logged, and the remaining spans are still processed.
        for ( UnderlineSpan span: spans )
            try { etext.removeSpan(span); }
            catch (Exception ex) {
                CommonUtils.logDebug(TAG, "ko " + ex);
            }
    }

    // replaces text without recording it; returns true on failure
    private boolean replaceText(Editable editable, int start, int end, CharSequence replacement) {
        try {
            // Suppressing recording keeps this replacement out of the history; otherwise the
            // watcher would add it as a new change and discard the redo entries.
            watcher.setIgnoreChanges(true);
            editable.replace(start, end, replacement);
            watcher.setIgnoreChanges(false);
        }
        catch (Exception ex) {
            watcher.setIgnoreChanges(false);
            CommonUtils.logDebug(TAG, "ko " + ex);
            return true;
        }
        return false;
    }

    private void restoreSelection(Editable editable, int start, CharSequence restored) {
        try {
            // The cursor lands after the inserted text: start 5 with "abc" gives 8, and null text
            // leaves it at 5.
            int sel = (restored != null) ? (start + restored.length()) : start;
            Selection.setSelection(editable, sel);
        }
        catch (Exception ex) {
            CommonUtils.logDebug(TAG, "ko " + ex);
        }
    }

    private void notifyNoMoreUndo() {
        if ( callback != null ) callback.onHistoryPositionRestored(0);
    }

    private void notifyNoMoreRedo() {
        if ( (callback != null) && (history != null) )
            callback.onHistoryPositionRestored(history.getMaxSize());
    }

    public void clearHistory() {
        if ( this.history != null ) this.history.clear();
    }

    public void release() {
        // detachWatcher needs editText and watcher, so it runs before they are nulled.
        detachWatcher();
        if ( watcher != null ) watcher.detach();

        watcher = null;
        history = null;
        callback = null;
        editText = null;
    }

    public void undo() {
        if ( notifyIfWatcherDisabled() )
            return;

        // previous steps the cursor back, so this same change is the next one redo gets.
        TextChange textChange = history.previous();
        if ( textChange == null ) {
            notifyNoMoreUndo();
            return;
        }

        Editable editable = editText.getEditableText();
        if (editable != null) {
            int start = textChange.start;
            CharSequence text = textChange.newText;
            // Replaces the span covering newText with oldText. end is start plus the length of
            // newText, or start when newText is null.
            int end = start + ((text != null) ? text.length() : 0);
            text = textChange.oldText;
            // Example: typing "abc" at 5 recorded oldText "" and newText "abc"; undo replaces 5 to
            // 8 with "", and the cursor ends at 5.
            if ( ! replaceText(editable, start, end, text) ) {
                removeUnderlines(editable);
                restoreSelection(editable, start, text);
            }
        }
    }

    public void setWatcherEnabled(boolean enable) {
        if ( watcher != null ) watcher.setEnabled(enable);
    }

    public void setMaxHistory(int maxHistory) {
        history.setMaxSize(maxHistory);
    }

    public void redo() {
        if ( notifyIfWatcherDisabled() )
            return;

        TextChange textChange = history.next();
        if ( textChange == null ) {
            notifyNoMoreRedo();
            return;
        }

        Editable editable = editText.getEditableText();
        if (editable != null) {
            int start = textChange.start;
            CharSequence text = textChange.oldText;
            // Mirror of undo: the span covering oldText is replaced by newText.
            int end = start + ((text != null) ? text.length() : 0);
            text = textChange.newText;
            // For the same change, redo replaces 5 to 5 with "abc", and the cursor ends at 8.
            if ( ! replaceText(editable, start, end, text) ) {
                // if text was restored, well, no crap underlines nor incorrect text positions!
                removeUnderlines(editable);
                restoreSelection(editable, start, text);
            }
        }
    }

    public interface Callback {
        void onHistoryExhausted(); // on undo/redo while disabled!
        void onHistoryPositionRestored(int position); // head (0) or tail (max)
        void onTextEdited(); // fires after text changed and watchers notified
    }
}
