/*
 * Specialises EditTextHelper for the paged editor: it works on whichever EditText it is given, or
 * asks its callback for the page currently shown, and styles it by mode. Three text colours are
 * read once from the activity's resources at construction and reused for every page. bindEditText
 * makes a new page's EditText the current target, then applies style and text, while initEditText
 * only re-targets. Long clicks on non-empty text hide the keyboard and report the cursor position
 * through the callback.
 */
package editor;

import app.ui.CommonUtils;
import app.ui.TtsPreferences;

import app.editor.EditTextHelper;

import app.resources.ColorRes2;
import app.resources.DrawableIds;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

class ReaderEditor extends EditTextHelper {

    private final int mode;
    private final int highLightColorM;
    private final int textColorC;
    private final int textColorD;

    ReaderEditor(Activity activity, TtsPreferences prefs, int mode, CursorCallback listener) {
        super(activity, prefs, null, listener);

        this.mode = mode;
        // Resolved after super so the inherited activity field is set; each colour is 0 when there
        // is no activity.
        this.highLightColorM = resolveColorM(this.activity);
        this.textColorC = resolveColorC(this.activity);
        this.textColorD = resolveColorD(this.activity);
    }

    //************************************* Editor Style ******************************************

    //private styles
    private int resolveColorC(Activity activity) {
        if (activity == null) return 0;
        Resources resources = activity.getResources();
        // A null theme reads the colour without applying theme attributes.
        return resources.getColor(ColorRes2.editorText, null);
    }

    private int resolveColorD(Activity activity) {
        if (activity == null) return 0;
        Resources resources = activity.getResources();
        return resources.getColor(ColorRes2.editorTextAlt, null);
    }


    private int resolveColorM(Activity activity) {
        if (activity == null) return 0;
        Resources resources = activity.getResources();
        return resources.getColor(ColorRes2.editorTextHighlight, null);
    }

    private EditText getEditText() {
        // Null when no callback is set; otherwise whatever EditText the callback reports as
        // current.
        if (callback != null) {
            return  callback.getEditText();
        } else {
            return null;
        }
    }

    private void applyStyle(EditText editText) {
        applyBackground(editText, mode);
        // A textSize of -1 means none is set, leaving the size from the layout.
        if (textSize != -1) {
            editText.setTextSize(textSize);
        }
        if (lineSpacing != null) {
            // Index 0 is the extra spacing and index 1 the multiplier, in the order setLineSpacing
            // takes them.
            editText.setLineSpacing(lineSpacing[0], lineSpacing[1]);
        }
    }

    private void applyBackground(EditText editText, int nightMode) {
        // Mode 0 ends with the alternate background and second text colour on Android P and newer,
        // and the plain background and first colour below that; 1 uses the highlight background
        // and colour; 2 the plain background and first colour; any other value leaves the view
        // unchanged.
        switch (nightMode) {
            case 0:
                editText.setBackgroundResource(DrawableIds.editorBackgroundAlt);
                editText.setTextColor(textColorC);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    editText.setBackgroundResource(DrawableIds.editorBackgroundAlt);
                    editText.setTextColor(textColorD);
                } else {
                    editText.setBackgroundResource(DrawableIds.editorBackground);
                    editText.setTextColor(textColorC);
                }
                break;
            case 1:
                editText.setBackgroundResource(DrawableIds.editorBackgroundHighlight);
                editText.setTextColor(highLightColorM);
                break;
            case 2:
                editText.setBackgroundResource(DrawableIds.editorBackground);
                editText.setTextColor(textColorC);
                break;
        }
    }

    //************************************* Override ******************************************

    @Override
    public void setLongClickAndKeyboard(boolean longClick, boolean showSoftInput) {
        super.setLongClickAndKeyboard(longClick, showSoftInput);
        EditText editText = getEditText();
        // Applies the settings to the page currently shown, which may differ from the EditText
        // last bound.
        configureLongClickAndKeyboard(editText, longClick, showSoftInput);
    }

    @Override
    protected void handleLongClick() {
        if (savedKeyListener != null) {
            logInfo("OnLongClick " + savedKeyListener.toString());
        } else {
            logInfo("OnLongClick null");
        }
        String editableText = getTextString();
        // Null or empty text is ignored, so nothing is reported.
        if (editableText != null && editableText.length() > 0) {
            CommonUtils.hideKeyboard(activity);
            int cursorPos = 0;
            EditText editText = getEditText();
            TextView textView = editText;
            if (textView != null) {
                // getSelectionStart returns -1 when there is no selection; the position stays 0
                // when no EditText is shown.
                cursorPos = textView.getSelectionStart();
            }
            if (callback != null) {
                callback.onCursorPositioned(cursorPos);
            }
        }
    }

    @Override
    protected void refreshStyle() {
        // Restyles the current page after the base refresh, so preference changes reach the
        // visible page.
        super.refreshStyle();

        EditText editText = getEditText();
        EditText editText2 = editText;
        if (editText2 != null) {
            applyStyle(editText2);
        }
    }

    //************************************* Public ******************************************

    void initEditText(EditText editText) {
        logInfo("initEditText");
        // A null EditText is ignored, leaving the previous target in place.
        if (editText != null) {
            this.editText = editText;
            saveKeyListener(editText);

            setLongClickListener(editText);
            setShowSoftInput(editText);
        }
    }

    void bindEditText(EditText editText, String text) {
        if (editText != null) {
            // Re-targeting comes first so the style and text go to this EditText.
            initEditText(editText);
            applyStyle(editText);
            setTextSpannable(text);
        }
    }
}
