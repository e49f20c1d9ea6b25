/*
 * Checks TextUndoController on a Robolectric EditText: edits appended to its Editable are
 * recorded, undo and redo move through them, and each outcome is reported through the callback.
 * The callback logs every report, in order, into shared fields that the assertions inspect.
 */
package text.history;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextUndoControllerTest {

    /**
     * Reported positions in call order; an exhausted report is stored as Integer.MIN_VALUE so it
     * stays distinct from the -1 tail report.
     */
    private final List<Integer> positions = new ArrayList<>();
    /**
     * Counts onTextEdited calls: the two appends give 2.
     */
    private int edits;

    private final TextUndoController.Callback callback = new TextUndoController.Callback() {
        @Override public void onHistoryExhausted() { positions.add(Integer.MIN_VALUE); }
        @Override public void onHistoryPositionRestored(int position) { positions.add(position); }
        @Override public void onTextEdited() { edits++; }
    };

    @Test
    public void undoWalksBackAndRedoWalksForward() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        TextUndoController controller = new TextUndoController(editText, callback);
        editText.getText().append("Hello");
        editText.getText().append(" world");
        assertEquals(2, edits);

        controller.redo(); // nothing was undone: the tail (unlimited = -1) is reported
        assertEquals("Hello world", editText.getText().toString());
        assertEquals(List.of(-1), positions);

        controller.undo();
        assertEquals("Hello", editText.getText().toString());
        // Undoing " world" leaves the cursor at 5, the end of "Hello".
        assertEquals(5, editText.getSelectionStart());
        controller.undo();
        assertEquals("", editText.getText().toString());
        controller.undo(); // at the head
        // The two successful undos add no reports; only the third, at the head, adds 0.
        assertEquals(List.of(-1, 0), positions);

        controller.redo();
        assertEquals("Hello", editText.getText().toString());
        assertEquals(5, editText.getSelectionEnd());

        // a new edit after an undo drops the undone one
        editText.getText().append("!");
        // Redo finds no undone step after the new edit, so it reports the tail (-1) and " world"
        // does not come back.
        controller.redo();
        assertEquals("Hello!", editText.getText().toString());
        assertEquals(List.of(-1, 0, -1), positions);
    }

    @Test
    public void disabledWatcherRefusesUndoAndRecordsNothing() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        TextUndoController controller = new TextUndoController(editText, callback);
        // Nothing is recorded while the watcher is off, so undo reports exhaustion.
        controller.setWatcherEnabled(false);
        editText.getText().append("abc");
        controller.undo();
        assertEquals("abc", editText.getText().toString());
        assertEquals(List.of(Integer.MIN_VALUE), positions);

        controller.setWatcherEnabled(true);
        controller.undo(); // the disabled edit was not recorded
        assertEquals("abc", editText.getText().toString());
        // Once re-enabled, undo reports the head (0), because the history is empty.
        assertEquals(List.of(Integer.MIN_VALUE, 0), positions);
    }
}
