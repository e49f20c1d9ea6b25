/*
 * Drives AppDialogs under Robolectric with a recording DialogActions, so each test can show a
 * dialog, press one of its buttons and compare the ordered list of callbacks that reached the
 * host. Work queued on the main looper is flushed by idling it, which is why every show and every
 * click goes through the shown and click helpers. The last test covers release: an open dialog's
 * buttons must then report nothing, and later show calls must open no dialog.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui2.MessageBuilder;

@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {

    /**
     * Filled by every Recorder callback; tests compare whole lists, so both the names and their
     * order are checked. JUnit builds a new test instance per method, so each test starts with an
     * empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private AppCompatActivity activity;
    private AppDialogs dialogs;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the dialogs have a live
        // window to attach to.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialogs = new AppDialogs(activity, new MessageBuilder(activity.getResources()), new Recorder());
    }

    private AlertDialog shown() {
        // Runs whatever is queued on the main looper before the latest dialog is read, so shows
        // and layout passes that were posted have completed.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        // Stops the test from pressing a hidden button, since performClick would still invoke the
        // listener of a button that is not visible.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Flushes the click handling and the dismissal so the callbacks are recorded before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(AlertDialog dialog, int id) {
        // Reads a text view inside the dialog's own hierarchy, such as android.R.id.message.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void deleteConfirmationReachesItsCallback() {
        dialogs.showDeleteDialog();
        AlertDialog dialog = shown();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(app.resources.StringIds.defaultMessage), text(dialog, android.R.id.message));
        assertEquals(activity.getString(app.resources.StringIds.deleteLabel),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // One confirm click yields exactly one callback, and the dialog is dismissed afterwards.
        assertEquals(List.of("onDeleteConfirmed"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alternativeReportsItselfBeforeTheConfirm() {
        dialogs.showDeleteDialog();
        AlertDialog dialog = shown();
        assertEquals(new MessageBuilder(activity.getResources()).getDeleteAllText(),
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        click(dialog, DialogInterface.BUTTON_NEUTRAL);

        // The neutral button reports the alternative first and then the same confirm as the
        // positive button.
        assertEquals(List.of("onAlternativeChosen", "onDeleteConfirmed"), calls);
    }

    @Test
    public void shareDialogForExitHasNoDeclineButton() {
        dialogs.showShareDialog(true);
        // With exit set to true the neutral button is GONE, so the click helper's visibility check
        // would fail on it.
        assertEquals(View.GONE, shown().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        dialogs.showShareDialog(false);
        AlertDialog dialog = shown();
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        // Only the second dialog's click is recorded; the first dialog was never pressed.
        assertEquals(List.of("onShareDeclined true"), calls);
    }

    @Test
    public void afterReleaseOpenDialogsSkipTheirCallbacksAndNoNewOneShows() {
        dialogs.showWarningDialog();
        AlertDialog dialog = shown();
        // Released while the warning dialog is still on screen.
        dialogs.release();

        // The button is still visible and clickable, yet no callback may be recorded.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(calls.isEmpty());

        // Clears the latest-dialog record, so a null afterwards shows that showVolumeDialog opened
        // nothing.
        ShadowDialog.reset();
        dialogs.showVolumeDialog();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Implements every DialogActions callback by appending its name, plus any argument after a
     * space, to calls; for example onOptionChosen(2) records "onOptionChosen 2".
     */
    private class Recorder implements AppDialogs.DialogActions {
        public void onWarningConfirmed() { calls.add("onWarningConfirmed"); }
        public void onPauseConfirmed() { calls.add("onPauseConfirmed"); }
        public void onSecondaryChosen() { calls.add("onSecondaryChosen"); }
        public void onPlayChosen() { calls.add("onPlayChosen"); }
        public void onDialogDone() { calls.add("onDialogDone"); }
        public void onRatingConfirmed() { calls.add("onRatingConfirmed"); }
        public void onOptionChosen(int option) { calls.add("onOptionChosen " + option); }
        public void onVolumeConfirmed() { calls.add("onVolumeConfirmed"); }
        public void onPromptDeclined(boolean exit) { calls.add("onPromptDeclined " + exit); }
        public void onNextConfirmed() { calls.add("onNextConfirmed"); }
        public void onItemChosen(int index) { calls.add("onItemChosen " + index); }
        public void onAlternativeChosen() { calls.add("onAlternativeChosen"); }
        public void onHelpConfirmed() { calls.add("onHelpConfirmed"); }
        public void onDeleteConfirmed() { calls.add("onDeleteConfirmed"); }
        public void onShareChosen() { calls.add("onShareChosen"); }
        public void onExitAccepted() { calls.add("onExitAccepted"); }
        public void onClosing() { calls.add("onClosing"); }
        public void onExitHandled() { calls.add("onExitHandled"); }
        public void onExitAppChosen() { calls.add("onExitAppChosen"); }
        public void onShareDeclined(boolean exit) { calls.add("onShareDeclined " + exit); }
        public void onFeedbackConfirmed() { calls.add("onFeedbackConfirmed"); }
        public void onQuitAccepted() { calls.add("onQuitAccepted"); }
    }
}
