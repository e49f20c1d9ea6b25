/*
 * Wraps one EditText owned by an Activity and applies text size and line spacing from
 * TtsPreferences, colored spans, cursor placement, text edits and long-click or keyboard behaviour
 * to it. Some methods act at once on the calling thread. Others are queued to the UI thread
 * through Activity.runOnUiThread or View.post, and those read editText only when they run. When
 * long-click handling is on, a long press hides the keyboard and reports the cursor offset to the
 * CursorCallback. Style values read in the constructor are checked against the preferences again
 * in onPrefsChanged. After release() the null checks make later calls skip their work on the view.
 */
package app.editor;

import app.resources.ResourceIds;
import app.ui.CommonUtils;
import app.ui.TtsPreferences;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Spannable;
import android.text.method.KeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextHelper {
    /**
     * Runtime simple class name, so a subclass logs through logError under its own name.
     */
    private final String className = getClass().getSimpleName();
    private TtsPreferences prefs;
    /**
     * Read by setShowSoftInput and restoreKeyListener. Only the setters change it, so it stays
     * false until one of them runs.
     */
    private boolean openKeyboardOnFocus;
    /**
     * Read only when setLongClickListener attaches or clears the listener, so changing it has no
     * effect until that method runs again.
     */
    private boolean longClickEnabled;
    protected CursorCallback callback;
    protected Activity activity;
    protected EditText editText;
    /**
     * Captured by saveKeyListener and put back by setKeyListenerEnabled(true). If it was never
     * captured, enabling installs null.
     */
    protected KeyListener savedKeyListener;
    protected float textSize = 16f;
    /**
     * Pair passed to setLineSpacing as {extra, multiplier}. The default adds 0 and multiplies line
     * height by 1.1. An array from preferences needs at least two entries, or applyLineSpacing
     * logs the index error.
     */
    protected float[] lineSpacing = {0.0f, 1.1f};
    /**
     * onCursorPositioned is called from handleLongClick with the selection start of the field.
     */
    public interface CursorCallback {
        void onCursorPositioned(int position);
        EditText getEditText();
    }
    /**
     * Captures the key listener before any later call can clear it, then replaces the default size
     * and spacing with preference values when prefs is given. The values are only stored here;
     * applyTextStyle or refreshStyle puts them on the view.
     */
    protected EditTextHelper(Activity activity, TtsPreferences storageManager, EditText editText, CursorCallback callback) {
        logInfo("CONSTRUCTOR");
        this.activity = activity;
        this.prefs = storageManager;
        this.editText = editText;
        this.callback = callback;
        this.saveKeyListener(editText);
        if (prefs != null) {
            textSize = prefs.getTextSize();
            lineSpacing = prefs.getRateFactors();
        }
    }
    /**
     * Queues selection and focus onto the UI thread. A negative offset or a null activity drops
     * the request. An offset past the text length makes setSelection throw, and that is only
     * logged. editText is read when the runnable runs, so a release() in between turns the call
     * into a no-op.
     */
    private void setSelectionOnUiThread(final int selection) {
        if (selection >= 0 && activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (editText != null) {
                        try {
                            editText.setSelection(selection);
                            editText.requestFocus();
                        } catch (Exception e) {
                            logError("ko " + e);
                        }
                    }
                }
            });
        }
    }
    /**
     * Works on the calling thread, so the caller must already be on the UI thread. It moves the
     * cursor, focuses the field and makes the cursor visible.
     */
    private void setSelectionAndFocus(int selectionEnd) {
        if (editText != null) {
            try {
                editText.setSelection(selectionEnd);
                editText.requestFocus();
                editText.setCursorVisible(true);
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
    }
    /**
     * Turns key input back on or off to match openKeyboardOnFocus: true reinstalls
     * savedKeyListener and false removes it.
     */
    private void restoreKeyListener() {
        setKeyListenerEnabled(openKeyboardOnFocus);
    }
    void applyLineSpacing(float[] lineSpacing) {
        try {
            if (this.editText != null) {
                editText.setLineSpacing(lineSpacing[0], lineSpacing[1]);
            }
        } catch (Exception e) {
            logError("ko " + e);
        }
    }
    /**
     * Sets the flag first because setShowSoftInput reads the field, not a parameter.
     */
    private void setKeyboardOnFocus(final EditText et, boolean openKeyboard) {
        this.openKeyboardOnFocus = openKeyboard;
        setShowSoftInput(et);
    }
    private void setLongClickListenerEnabled(final EditText et, boolean enable) {
        this.longClickEnabled = enable;
        setLongClickListener(et);
    }
    /**
     * Puts the cursor after the last character. setFocusable(true) runs first so that requestFocus
     * can succeed on a view that was made non-focusable.
     */
    public static void focusEditTextAtEnd(EditText et) {
        if (et != null) {
            try {
                et.setFocusable(true);
                et.requestFocus();
                et.setCursorVisible(true);
                et.setSelection(et.getText().length());
            } catch (Exception e) {
                CommonUtils.logDebug(TAG, "ko " + e);
            }
        }
    }
    /**
     * limits[0] is the start and limits[1] the end. EXCLUSIVE_EXCLUSIVE means text typed at either
     * edge is not colored. A reversed or out-of-range pair throws inside setSpan and is only
     * logged.
     */
    private void applySpanOnUi(ForegroundColorSpan span, int[] limits) {
        if (editText != null && span != null && limits != null) {
            try {
                editText.getText().setSpan(
                        span, limits[0], limits[1],
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception exception) {
                logError("ko SPAN " + exception);
            }
        }
    }
    void applyTextSize(float textSize) {
        if (editText != null) {
            editText.setTextSize(textSize);
        }
    }
    /**
     * A null key listener stops the field from taking key input, while the text can still be
     * changed through code.
     */
    private void setKeyListenerEnabled(boolean enabled) {
        logInfo("allowUseEditText " + enabled);
        if (editText != null) {
            if (enabled) {
                editText.setKeyListener(savedKeyListener);
            } else {
                editText.setKeyListener(null);
            }
        }
    }
    private boolean isSoftInputSupported() {
        return true;
    }
    private void logError(String s) {
        CommonUtils.logDebug(className, s);
    }
    private void logDebug(String s) {
    }
    /**
     * Synchronous version of applySpanOnUi with explicit bounds, so the caller must be on the UI
     * thread.
     */
    private void applySpanRange(ForegroundColorSpan span, int i, int i2) {
        if (editText != null && span != null) {
            try {
                editText.getText().setSpan(span, i, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                logError("ko seSpanETTryCatch " + e);
            }
        }
    }
    /**
     * Queues two selections in order. For "abc", length 3 queues 2 and then 3 with focus, so the
     * cursor ends at 3. For "a", 0 is not above 0, so only 1 is queued. For empty text, only 0 is
     * queued.
     */
    void moveCursorToEnd() {
        String text = getTextString();
        if (text != null) {
            int length = text.length();
            final int selection = length - 1;
            if (selection > 0) {
                setSelectionOnUi(selection);
            }
            setSelectionOnUiThread(length);
        }
    }
    /**
     * Same queueing as setSelectionOnUiThread, but it does not request focus.
     */
    void setSelectionOnUi(final int selection) {
        if (selection >= 0 && activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (editText != null) {
                        try {
                            editText.setSelection(selection);
                        } catch (Exception e) {
                            logError("ko " + e);
                        }
                    }
                }
            });
        }
    }
    /**
     * Runs through View.post, after work already queued on the view's thread. If start >= end-1
     * the cursor goes to end, otherwise to start. For example, 4,5 selects 5 and 2,5 selects 2.
     * The method needs start >= 0 and end > 0.
     */
    void selectRangeAfterLayout(final int start, final int end) {
        if (start >= 0 && end > 0 && editText != null) {
            editText.post(new Runnable() {
                public void run() {
                    try {
                        if(start >= end-1){
                            editText.setSelection(end);
                        } else {
                            editText.setSelection(start);
                        }
                        editText.setCursorVisible(true);
                        editText.requestFocus();
                    } catch (Exception e) {
                        logError("ko " + e);
                    }
                }
            });
        }
    }
    void setCursorVisible(boolean enable) {
        if (editText != null) {
            editText.setCursorVisible(enable);
        }
    }
    void setHintResource(int hintId) {
        if (editText != null) {
            try {
                editText.setHint(hintId);
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
    }
    /**
     * Each flag is stored before its apply method runs, because setLongClickListener and
     * setShowSoftInput read the fields.
     */
    protected void configureLongClickAndKeyboard(final EditText et, boolean longClick, boolean openKeyboard) {
        logError("PADRE setOnLongClickAndOpenKeyboard(et) " + longClick + ", " + openKeyboard);
        this.longClickEnabled = longClick;
        setLongClickListener(et);
        this.openKeyboardOnFocus = openKeyboard;
        setShowSoftInput(et);
    }
    public void setLongClickAndKeyboard(boolean longClick, boolean openKeyboard) {
        logError("PADRE setOnLongClickAndOpenKeyboard "
                + longClick + ", " + openKeyboard);
        configureLongClickAndKeyboard(editText, longClick, openKeyboard);
    }
    /**
     * Returning true consumes the long press, so the platform's own long-press handling does not
     * start. With the flag false, any earlier listener is removed.
     */
    protected void setLongClickListener(final EditText et) {
        if (et != null) {
            if (longClickEnabled) {
                et.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        handleLongClick();
                        return true;
                    }
                });
            } else {
                et.setOnLongClickListener(null);
            }
        }
    }
    /**
     * setShowSoftInputOnFocus(false) stops the soft keyboard from opening when the field gains
     * focus, while the field still takes focus and a cursor. isSoftInputSupported returns true, so
     * this is the branch taken.
     */
    protected void setShowSoftInput(final EditText et) {
        logDebug("setOpenAndroidKeyboardOrNot " + openKeyboardOnFocus);
        if (et != null) {
            if (isSoftInputSupported()) {
                et.setShowSoftInputOnFocus(openKeyboardOnFocus);
            } else {
                restoreKeyListener();
            }
        }
    }
    /**
     * Puts the stored textSize on the view through setTextSize(float), which reads the value as
     * scaled pixels, and puts lineSpacing on it as well.
     */
    void applyTextStyle() {
        applyTextSize(textSize);
        applyLineSpacing(lineSpacing);
    }
    public void setSpanRange(ForegroundColorSpan span, int i, int i2) {
        applySpanRange(span, i, i2);
    }
    /**
     * Queued to the UI thread. With a null activity the span is dropped and no error is raised.
     */
    public void applySpanToRange(final ForegroundColorSpan span, final int[] limits) {
        logInfo("setSpan");
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                applySpanOnUi(span, limits);
            }
        });
    }
    /**
     * Colors start..end and puts the cursor at end, both on the calling thread.
     */
    public void applySpanAndFocus(ForegroundColorSpan span, int start, int end) {
        logInfo("setSpanAndFocus, " + start + " " + end);
        applySpanRange(span, start, end);
        setSelectionAndFocus(end);
    }
    /**
     * Exceptions and other Throwables show different toasts, ending in 1 and 2, so the message
     * shows which kind of failure happened.
     */
    void setTextSafely(String text) {
        try {
            if (editText != null) {
                editText.setText(text,
                        TextView.BufferType.SPANNABLE);
            }
        } catch (Exception e) {
            CommonUtils.showToastOnUiThread(activity,
                    "Opps! Error set text on screen 1");
        } catch(Throwable th){
            CommonUtils.showToastOnUiThread(activity,
                    "Opps! Error set text on screen 2");
        }
    }

    /**
     * One catch covers every Throwable and shows a single toast.
     */
    public void setTextSpannable(String text) {
        try {
            if (editText != null) {
                editText.setText(text,
                        TextView.BufferType.SPANNABLE);
            }
        } catch (Throwable th) {
            CommonUtils.showToastOnUiThread(activity,
                    "Opps! Error set text on screen");
        }
    }
    /**
     * Appends at the end of the text on the calling thread.
     */
    void appendText(String text) {
        if (editText != null) {
            editText.append(text);
        }
    }
    void clearEditFocus() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (editText != null) {
                    try {
                        editText.clearFocus();
                    } catch (Exception e) {
                        logError("ko " + e);
                    }
                }
            }
        });
    }

    /**
     * Returns null when there is no view or getText throws. Callers check for null before editing.
     */
    Editable getEditable() {
        if (editText != null) {
            try {
                return editText.getText();
            } catch (Throwable th) {
                logError("ko " + th);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns 0 when there is no view. Otherwise TextView gives -1 when the field has no
     * selection.
     */
    int getSelectionEnd() {
        return (editText != null) ? editText.getSelectionEnd() : 0;
    }

    int getSelectionStart() {
        return (editText != null) ? editText.getSelectionStart() : 0;
    }

    /**
     * Falls back to "" when there is no Editable or toString fails, so callers such as
     * moveCursorToEnd get a length of 0.
     */
    public String getTextString() {
        Editable editable = getEditable();
        if (editable != null) {
            try {
                return editable.toString();
            } catch (Throwable e) {
                logError("ko " + e);
            }
        }
        return "";
    }

    /**
     * Captures the listener only when isSoftInputSupported() is false, the same condition under
     * which release() later clears it.
     */
    protected void saveKeyListener(EditText et) {
        if (!isSoftInputSupported() && et != null) {
            savedKeyListener = et.getKeyListener();
        }
    }
    /**
     * Inserts at the selection start, so with a range selected the text goes before it. A start of
     * -1 (no selection) makes insert throw, and that is only logged.
     */
    void insertText(String string) {
        Editable editable = getEditable();
        if (editable != null) {
            try {
                editable.insert(getSelectionStart(), string);
            } catch (Exception e) {
                logError("ko insert, EXCEPTION: " + e);
            }
        }
    }


    protected void logInfo(String s) {
    }

    /**
     * Drops every held reference so later calls find null and skip their work. Runnables already
     * queued also see editText as null when they run. The key listener on the view is cleared only
     * in the non-soft-input mode.
     */
    public void release() {
        callback = null;
        savedKeyListener = null;
        if (!isSoftInputSupported() && editText != null) {
            editText.setKeyListener(null);
        }
        editText = null;
        prefs = null;
        activity = null;
    }

    /**
     * Hides the keyboard first. With non-empty text it reports the selection start, or 0 if the
     * view is gone, to the callback. Empty text reports nothing.
     */
    protected void handleLongClick() {
        CommonUtils.hideKeyboard(activity);
        String txt = getTextString();
        if (txt != null && txt.length() > 0) {
            int currentPosition = 0;
            if (editText != null) {
                currentPosition = editText.getSelectionStart();
            }
            if (callback != null) {
                callback.onCursorPositioned(currentPosition);
            }
        }
    }

    /**
     * Reapplies size and spacing only when they differ from the stored values. For spacing only
     * the first element is compared. The built string serves as a change flag: when it is
     * non-empty, refreshStyle applies both values again. resources must be non-null whenever
     * something changed.
     */
    public void onPrefsChanged(Resources resources) {
        logDebug("onRestartFromPrefsActivity");
        if (prefs != null) {
            float newTextSize = prefs.getTextSize();
            float[] newLineSpacing = prefs.getRateFactors();
            String toast = "";
            if (textSize != newTextSize) {
                textSize = newTextSize;
                applyTextSize(textSize);
                toast += "\n" + resources.getString(
                        ResourceIds.CHANGE_FONT_SIZE);
            }
            if (lineSpacing[0] != newLineSpacing[0]) {
                lineSpacing = newLineSpacing;
                applyLineSpacing(lineSpacing);
                toast += "\n" + resources.getString(
                        ResourceIds.CHANGE_LINE_SPACE);
            }
            if (toast != null && toast.length() > 0) {
                refreshStyle();
            }
        }
    }

    public void setOpenKeyboardOnFocus(boolean openKeyboard) {
        setKeyboardOnFocus(editText, openKeyboard);
    }

    public void setLongClickEnabled(boolean enable) {
        setLongClickListenerEnabled(editText, enable);
    }
    /**
     * Clamps negative offsets to 0 and orders the ends. A backward selection 7..3 becomes 3..7, so
     * "xy" replaces 4 characters with 2. With no selection, both ends clamp to 0 and the text is
     * inserted at the start.
     */
    void replaceSelection(String replacement) {
        if (editText != null && replacement != null) {
            int selectionStart = Math.max(editText.getSelectionStart(), 0);
            int selectionEnd = Math.max(editText.getSelectionEnd(), 0);
            int start = Math.min(selectionStart, selectionEnd);
            int end = Math.max(selectionStart, selectionEnd);
            int length = replacement.length();
            Editable editable = getEditable();
            if (editable != null) {
                try {
                    editable.replace(start, end, replacement, 0, length);
                } catch (Exception e) {
                    logError("ko replace, EXCEPTION: " + e);
                }
            }
        }
    }

    /**
     * Protected hook called from onPrefsChanged, so a subclass can restyle more than size and
     * spacing.
     */
    protected void refreshStyle() {
        applyTextStyle();
    }

    /**
     * Synchronous removal. Removing a span that is not attached leaves the text unchanged.
     */
    public void removeSpan2(ForegroundColorSpan span) {
        if (editText != null && span != null) {
            try {
                editText.getText().removeSpan(span);
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
    }

    /**
     * Same removal queued to the UI thread. A null activity drops it.
     */
    public void removeSpanOnUiThread(final ForegroundColorSpan span) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (editText != null && span != null) {
                        try {
                            editText.getText().removeSpan(span);
                        } catch (Exception e) {
                            logError("ko " + e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Queued focus request that skips its work if the view was released before it runs.
     */
    void requestFocusOnUi() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (editText != null) {
                    try {
                        editText.requestFocus();
                    } catch (Exception e) {
                        logError("ko " + e);
                    }
                }
            }
        });
    }

    private static final String TAG = "a";
}
