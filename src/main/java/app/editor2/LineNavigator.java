/*
 * Computes the caret offset one visual line below or above the selection start, keeping its column
 * and clamping to the target line's end. Both movers first make sure a selection exists, read line
 * bounds from the EditText's Layout and return the offset without applying it.
 */
package app.editor2;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.widget.EditText;

class LineNavigator {
    private static int lineAtSelection(EditText et) {
        int a = selectionStart(et);
        Layout lay = et.getLayout();
        // Gives -1 when there is no selection or the text has no layout yet.
        return a != -1 && lay != null ? lay.getLineForOffset(a) : -1;
    }

    /**
     * @return new selection
     */
    static int moveCursorDown(EditText et) {
        if (et == null)
            return -1;

        // Must run before lineAtSelection, which returns -1 without a selection; the caret is put
        // at 0 when none exists.
        int a = ensureSelectionStart(et);

        int l = lineAtSelection(et);
        if (l < 0)
            return -1;

        Layout lay = et.getLayout();
        int la = -1, le = -1;
        int ds = -1;
        if (lay != null) {
            ds = lay.getLineStart(l);
            int next = l + 1;
            if (next < lay.getLineCount()) {
                la = lay.getLineStart(next);
                le = lay.getLineEnd(next);
            } else
                la = -1;
        }

        // Keeps the column: with the line at 10, caret at 14 and the next line spanning 20 to 23,
        // this gives 24, clamped to 22.
        int na = la + (a - ds);
        return na >= le ? le - 1 : na;
    }

    /**
     * @return new selection
     */
    static int moveCursorUp(EditText et) {
        if (et == null)
            return -1;

        int a = ensureSelectionStart(et);

        int l = lineAtSelection(et);
        if (l < 0)
            return -1;

        Layout lay = et.getLayout();
        int la = -1, le = -1;
        int ds = -1;
        if (lay != null) {
            ds = lay.getLineStart(l);
            int prev = l - 1;
            if (prev >= 0) {
                la = lay.getLineStart(prev);
                le = lay.getLineEnd(prev);
            } else
                la = -1;
        }

        // Same column arithmetic as moveCursorDown, applied to the previous line.
        int na = la + (a - ds);
        return na >= le ? le - 1 : na;
    }

    private static int selectionStart(EditText et) {
        Spannable sp = et.getText();
        return Selection.getSelectionStart(sp);
    }

    private static int ensureSelectionStart(EditText et) {
        int a = selectionStart(et);
        if (a < 0) {
            a = 0;
            et.setSelection(a);
            et.requestFocus();
        }

        return a;
    }
}
