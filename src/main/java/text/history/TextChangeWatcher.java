/*
 * Records each edit of an EditText into a TextHistory. beforeTextChanged captures the text about
 * to be replaced, and onTextChanged captures its replacement and stores both as one TextChange.
 * afterTextChanged then notifies the callback. Recording is skipped while disabled or while
 * ignoreChanges is set. detach drops the history and the callback, so later events record nothing.
 */
package text.history;

import app.ui.CommonUtils;

import android.text.Editable;
import android.text.TextWatcher;

final class TextChangeWatcher implements TextWatcher {
    private final String TAG = TextChangeWatcher.class.getSimpleName();
    private TextHistory history;
    private TextUndoController.Callback callback;

    private CharSequence beforeText, afterText;

    private boolean enabled;
    private boolean ignoreChanges = false;

    TextChangeWatcher(TextHistory history, TextUndoController.Callback callback) {
        this.history = history;
        this.callback = callback;
        enabled = true;
    }

    void detach() {
        this.history = null;
        this.callback = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if ((!enabled) || ignoreChanges) return;
        final int end = start + count;

        try {
            // Example: typing "xy" over a selected "abc" at offset 4 gives start 4 and count 3, so
            // "abc" is kept; onTextChanged then reads 4 to 6 and gets "xy".
            beforeText = s.subSequence(start, end);
        }
        catch (Exception ex) {
            CommonUtils.logDebug(TAG, "ko " + ex);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if ((!enabled) || ignoreChanges) return;
        final int end = start + count;

        try {
            afterText = s.subSequence(start, end);
        }
        catch (Exception ex) {
            CommonUtils.logDebug(TAG, "ko " + ex);
        }

        if ( history != null ) history.add(new TextChange(start, beforeText, afterText));
    }

    @Override
    public void afterTextChanged(Editable s) {
        if ( callback != null ) callback.onTextEdited();
    }

    void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    boolean isEnabled() {
        return enabled;
    }

    void setIgnoreChanges(boolean ignore) {
        this.ignoreChanges = ignore;
    }
}
