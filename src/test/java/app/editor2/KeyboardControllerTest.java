/*
 * Robolectric tests of the shortcut keyboard on the main screen, driven through
 * KeyboardController. The host activity stands in for the editor screen: it answers the keyboard's
 * editor queries from the EditText v0 and records error resource ids. It also forwards the numbers
 * entered in the key-position dialog back to the keyboard through updateSetting. The start helper
 * wires the keyboard after the activity is set up. The tests cover text edits at the caret, moving
 * a key through its long press, hiding a key switched off in ShortcutPreferences, moving the caret
 * up, and forward delete at the end of the text.
 */
package app.editor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.TtsPreferences;

import com.valrelin.vttvfull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The shortcut keyboard of the main screen's layout, driven through KeyboardController. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardControllerTest {

    /** Stands where the main screen stands: editor access for the keys, and the key-position answer. */
    public static class Host extends AppCompatActivity
            implements KeyboardController.KeyboardCallback, ItemNumberDialog.NumberListener {
        /**
         * Assigned in start after setup; onNumberEntered relies on it, so it must be set before
         * any number dialog is answered.
         */
        KeyboardController keyboard;
        final List<Integer> messages = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_default);
        }

        EditText editor() { return findViewById(R.id.v0); }

        @Override public EditText getEditText() { return editor(); }
        @Override public Editable getEditable() { return editor().getText(); }
        @Override public int getCursorStart() { return editor().getSelectionStart(); }
        @Override public int getSelectionEnd() { return editor().getSelectionEnd(); }
        @Override public String getEditorText() { return editor().getText().toString(); }
        /**
         * Appends at the end of the text whatever the caret position, so it is not a real
         * insertion at the cursor.
         */
        @Override public void insertText(String text) { editor().append(text); }
        @Override public void setCursorPosition(int pos) { editor().setSelection(pos); }
        @Override public void markChanged(boolean changed) { }
        @Override public void refreshEditor() { }
        @Override public void showErrorRes(int resId) { messages.add(resId); }
        @Override public void onCheckBoxChanged(boolean checked) { }
        @Override public String getFilePath() { return ""; }
        @Override public void openResults() { }
        /**
         * Closes the loop for the long press: the keyboard opens the number dialog, and its answer
         * comes back here to be applied.
         */
        @Override public void onNumberEntered(String name, int value) { keyboard.updateSetting(name, value); }
        @Override public void showError(String error) { }
    }

    private static Host start() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The host is passed three times: as the activity, as the editor callback and as the
        // number listener.
        host.keyboard = new KeyboardController(host, host, host.getResources(),
                new TtsPreferences(host, host.getResources()), host);
        return host;
    }

    @Test
    public void keysEditTheTextAtTheCursor() {
        Host host = start();
        EditText editor = host.editor();
        editor.setText("hola mundo");

        editor.setSelection(4);
        // With the caret just after "hola", capitalize turns that word into "Hola".
        host.findViewById(R.id.capitalize).performClick();
        assertEquals("Hola mundo", editor.getText().toString());

        editor.setSelection(10);
        // The caret is at the end (index 10), so the period lands after "mundo".
        host.findViewById(R.id.punto).performClick();
        assertEquals("Hola mundo.", editor.getText().toString());

        editor.setSelection(5, 10);
        // Selection 5..10 is "mundo", which uppercase turns into "MUNDO".
        host.findViewById(R.id.uppercase).performClick();
        assertEquals("Hola MUNDO.", editor.getText().toString());

        editor.setSelection(4);
        host.findViewById(R.id.cursor_to_left).performClick();
        assertEquals(3, editor.getSelectionStart());
        // The caret moved from 4 to 3, so delete_last_letter removes index 2, the "l", giving "Hoa
        // MUNDO.".
        host.findViewById(R.id.delete_last_letter).performClick();
        assertEquals("Hoa MUNDO.", editor.getText().toString());
    }

    @Test
    public void longPressMovesAKeyToTheEnteredPosition() {
        Host host = start();
        LinearLayout keys = host.findViewById(R.id.keyboard_layout);
        View coma = host.findViewById(R.id.coma);
        // The comma key starts as child index 2, the third slot of the key row.
        assertSame(coma, keys.getChildAt(2));

        coma.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.numberInput)).setText("1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The key takes slot 1 and the check box that held it moves to the comma's old slot 3.
        assertSame(coma, keys.getChildAt(0));
        assertSame(host.findViewById(R.id.check_box), keys.getChildAt(2));
    }

    @Test
    public void aKeySwitchedOffInTheOptionsIsHidden() {
        Host first = Robolectric.buildActivity(Host.class).setup().get();
        // The option is stored through a first activity before start builds a new one, so the
        // keyboard reads it when it is created.
        new ShortcutPreferences(first, first.getResources()).setOption24(false);

        Host host = start();

        assertEquals(View.GONE, host.findViewById(R.id.punto).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.coma).getVisibility());
    }

    @Test
    public void cursorUpFromAColumnAsLongAsThePreviousLineGoesToThatLinesEnd() {
        Host host = start();
        EditText editor = host.editor();
        editor.setText("a\nbcd");
        shadowOf(Looper.getMainLooper()).idle();
        // Index 4 is column 2 of "bcd", since "a\n" takes indices 0 and 1.
        editor.setSelection(4);

        host.findViewById(R.id.cursor_up).performClick();

        // Column 2 on "bcd" is past the end of "a", so the caret lands after the "a".
        assertEquals(1, editor.getSelectionStart());
    }

    @Test
    public void forwardDeleteAtTheEndReportsTheEndOfTheText() {
        Host host = start();
        EditText editor = host.editor();
        editor.setText("abc");
        editor.setSelection(3);

        host.findViewById(R.id.forward_delete).performClick();

        assertEquals("abc", editor.getText().toString());
        // Nothing is deleted, and the end-of-text resource id is the first message reported.
        assertEquals(Integer.valueOf(R.string.end_of_text), host.messages.get(0));
    }
}
