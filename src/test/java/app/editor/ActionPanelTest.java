/*
 * Robolectric tests of the editor buttons on the main screen, driven through ActionPanel. The host
 * inflates layout_default, and openPanel builds the panel over that layout with fresh preferences
 * and a Recorder listener that keeps only the error strings. Tests that depend on a stored setting
 * write it to the default shared preferences before openPanel, so the panel reads it when it is
 * built. Dialog helpers idle the main looper so that dialogs and button handlers finish before the
 * assertions run. The tests cover paste, undo, hiding a button through its long press, long
 * presses that only open dialogs, and text size.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.ui.TtsPreferences;
import app.ui2.MessageBuilder;

import com.valrelin.vttvfull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The editor buttons of the main screen's layout, driven through ActionPanel. */
@RunWith(RobolectricTestRunner.class)
public class ActionPanelTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_default);
        }
    }

    /**
     * Listener with empty methods, apart from showError, which appends each message so a test can
     * read the first error.
     */
    static class Recorder implements ActionPanel.Listener {
        final List<String> errors = new ArrayList<>();
        @Override public void onFirstAction() { }
        @Override public void onSecondAction() { }
        @Override public void onThirdAction() { }
        @Override public void onFourthAction() { }
        @Override public void onClosed() { }
        @Override public void onConfirm() { }
        @Override public void showError(String message) { errors.add(message); }
        @Override public void showErrorRes(int resId) { }
        @Override public void onValueChanged(int value) { }
        @Override public void onMoreAction() { }
    }

    private Host host;
    private TtsPreferences prefs;
    private Recorder listener;
    private ActionPanel panel;
    private EditText editor;

    @Before
    public void setUp() {
        // A new host is created for each test, while the panel itself is only built when a test
        // calls openPanel.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private void openPanel() {
        // Panel, preferences and listener are created together, so each test starts from what is
        // stored at that moment.
        prefs = new TtsPreferences(host, host.getResources());
        listener = new Recorder();
        panel = new ActionPanel(host, new MessageBuilder(host.getResources()), prefs, listener);
        editor = host.findViewById(R.id.v0);
    }

    /**
     * Returns the dialog Robolectric saw shown most recently, after idling so a dialog opened by a
     * click is already showing.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pasteButtonReplacesTheSelectionWithTheClipboard() {
        openPanel();
        editor.setText("one two three");
        // Selection 4..7 covers "two", the text the paste replaces.
        editor.setSelection(4, 7);
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "2"));

        host.findViewById(R.id.K).performClick();

        assertEquals("one 2 three", editor.getText().toString());
    }

    @Test
    public void pasteWithAnEmptyClipboardReportsIt() {
        openPanel();
        editor.setText("text");

        host.findViewById(R.id.K).performClick();

        assertEquals("text", editor.getText().toString());
        // The empty-clipboard report joins two strings with a newline.
        assertEquals(host.getString(R.string.clipboardEmpty) + "\n" + host.getString(R.string.nothingToPaste),
                listener.errors.get(0));
    }

    @Test
    public void undoWhileRecordingIsOffPromptsInsteadOfUndoing() {
        // The sound setting is switched off before the panel is built, so undo sees recording as
        // off.
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putBoolean(host.getString(R.string.soundKey), false).commit();
        openPanel();
        editor.append("abc");

        host.findViewById(R.id.X).performClick();

        assertEquals("abc", editor.getText().toString());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void hidingAButtonFromItsLongPressIsStoredAndSurvivesAReload() {
        openPanel();
        // reloadPanel applies the stored visibility first, so the second button starts visible.
        panel.reloadPanel();
        View second = host.findViewById(R.id.n);
        assertEquals(View.VISIBLE, second.getVisibility());

        second.performLongClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, second.getVisibility());
        // Hiding a button must leave the dark-theme setting untouched.
        assertFalse(prefs.isDarkTheme());

        // A second reload reads the stored hidden state back rather than resetting it.
        panel.reloadPanel();
        assertEquals(View.GONE, second.getVisibility());

        // Undo's long press hides undo itself.
        host.findViewById(R.id.X).performLongClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, host.findViewById(R.id.X).getVisibility());
    }

    @Test
    public void longPressOnTheNinthAndMoreButtonsOnlyOpensTheirDialogs() {
        openPanel();

        // A consumed long press keeps the release from also running the button's short click.
        assertTrue(host.findViewById(R.id.w).performLongClick());
        assertTrue(latestDialog().isShowing());

        assertTrue(host.findViewById(R.id.v).performLongClick());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void changedTextSizeIsAppliedOnSync() {
        openPanel();
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putString(host.getString(R.string.textSizeKey), "22").commit();

        panel.syncSettings();

        // The stored size is in sp, so the expected pixel size is 22 multiplied by scaledDensity,
        // within 0.01.
        float density = host.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(22f * density, editor.getTextSize(), 0.01f);
    }
}
