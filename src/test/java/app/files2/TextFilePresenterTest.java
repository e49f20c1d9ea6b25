/*
 * Tests for TextFilePresenter built over a Robolectric activity with real TtsPreferences and
 * StoragePaths. The presenter's reports land in a recording Screen. Saved text lands in "saved"
 * under appFolder. The tests check paths, contents and what the presenter shows: dialogs read
 * through ShadowDialog or found by fragment tag, the reports Screen collects, and preference
 * values. Most tests create a file with getSaveTargetNoTask, make it current with setFile, then
 * drive a rename, save or delete dialog by pressing its buttons.
 */
package app.files2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.valrelin.vttvfull.R;

import app.lines.dialogs.ListThreeDialog;
import app.menu.MenuDialogFragment;
import app.menu.MenuItem2;
import app.model.TaskData;
import app.ui.TtsPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Background;

@RunWith(RobolectricTestRunner.class)
public class TextFilePresenterTest {

    /**
     * The host implements the menu item listener but ignores every click.
     */
    public static class Host extends AppCompatActivity implements MenuDialogFragment.OnItemClickListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onItemClick(MenuItem2 item, int position) { }
    }

    /** Records what the presenter reports to its screen. */
    static class Screen implements TextFilePresenter.ViewCallback {
        final List<String> errors = new ArrayList<>();
        final List<Integer> errorIds = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        final List<File> changed = new ArrayList<>();
        /**
         * Counts both onDeleteDone and onSingleFileDeleted, so a test can wait for either kind of
         * deletion to finish.
         */
        int deleteDone;
        @Override public void showMessage(String message, boolean visible) { }
        @Override public void showError(String message) { errors.add(message); }
        @Override public void showErrorRes(int stringIdRes) { errorIds.add(stringIdRes); }
        @Override public void onFileChanged(File newFile) { changed.add(newFile); }
        @Override public void onRenameResult(boolean success) { }
        @Override public void onDeleteDone() { deleteDone++; }
        @Override public void onSingleFileDeleted(boolean success) { deleteDone++; }
        @Override public void onAudioDeleted(boolean success) { }
        @Override public void showShareText(String text) { }
        @Override public void showTitle(String title) { titles.add(title); }
        @Override public void setAudioFile(File audioFile) { }
        /**
         * A fixed name, which the save dialog shows as its default when no file is current.
         */
        @Override public String getRecordingName() { return "recording"; }
        @Override public void showSavedFile(File savedFile, String text) { }
        @Override public void onReset() { }
        @Override public void onRefresh() { }
        @Override public void onFolderDetected() { }
        @Override public void onTaskUpdate(TaskData taskData) { }
    }

    private Host host;
    private TtsPreferences prefs;
    private Screen screen;
    private TextFilePresenter presenter;
    private File appFolder;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        prefs = new TtsPreferences(host.getApplicationContext(), host.getResources());
        screen = new Screen();
        presenter = new TextFilePresenter(host, host.getResources(), prefs, new StoragePaths(host), screen);
        // setFolderName runs before appFolder is derived from getFolder, so appFolder is read
        // after that call.
        presenter.setFolderName(prefs.getEncoding());
        appFolder = new File(presenter.getFolder(), "VozTextoTextoVoz");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void click(AlertDialog dialog, int which) {
        // Idles after the click, so the dialog's button handler and any follow-up posts run before
        // the test checks results.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void textIsSavedToANewFileInTheSavedFolder() throws Exception {
        // With no current file, the flag set to true still writes a new file in the saved folder,
        // named with a prefix and ending in "_notes.txt".
        File saved = presenter.getSaveTargetNoTask("notes", "Hello world", true);

        assertEquals(new File(appFolder, "saved"), saved.getParentFile());
        assertTrue(saved.getName().endsWith("_notes.txt"));
        assertEquals("Hello world", read(saved));
    }

    @Test
    public void savingUnderTheCurrentNameOverwritesItAfterTheSaveChoice() throws Exception {
        File saved = presenter.getSaveTargetNoTask("notes", "first", true);
        // Makes the saved file the presenter's current file, which the following calls act on.
        presenter.setFile(saved);

        // A file already in the saved folder gets the save / save-as choice, not a new name.
        presenter.showSaveDialogOrNewName();
        shadowOf(Looper.getMainLooper()).idle();
        // The save or save-as choice appears as the fragment tagged ListThreeDialog_tag.
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("ListThreeDialog_tag"));

        // With a current file and the flag true, the text overwrites that file and the name
        // "other" is not used.
        File again = presenter.getSaveTargetNoTask("other", "second", true);
        assertEquals(saved, again);
        assertEquals("second", read(saved));

        // Saving as a new file leaves the current one as it was.
        File copy = presenter.getSaveTargetNoTask("other", "third", false);
        assertNotEquals(saved, copy);
        assertEquals("second", read(saved));
    }

    @Test
    public void withoutACurrentFileSavingAsksForAName() {
        // With no current file, no choice dialog appears. A name dialog opens instead, prefilled
        // from getRecordingName.
        presenter.showSaveDialogOrNewName();
        AlertDialog dialog = latestDialog();

        assertNull(host.getSupportFragmentManager().findFragmentByTag("ListThreeDialog_tag"));
        assertEquals("recording", ((EditText) dialog.findViewById(R.id.s0)).getText().toString());
    }

    @Test
    public void theCurrentFileIsRenamed() throws Exception {
        File saved = presenter.getSaveTargetNoTask("notes", "keep me", true);
        presenter.setFile(saved);

        // openTextFile on the current file opens a rename dialog prefilled with its name, which
        // ends in "notes".
        presenter.openTextFile();
        AlertDialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.s0);
        assertTrue(name.getText().toString().endsWith("notes"));
        name.setText("letter");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // The new file is reported through onFileChanged and becomes the current file. It keeps
        // the old text, and the old file is gone.
        File renamed = screen.changed.get(0);
        assertTrue(renamed.getName().endsWith("_letter.txt"));
        assertEquals(renamed, presenter.getCurrentFile());
        assertEquals("keep me", read(renamed));
        assertFalse(saved.exists());
    }

    @Test
    public void anEmptyNameRenamesNothing() throws Exception {
        File saved = presenter.getSaveTargetNoTask("notes", "keep me", true);
        presenter.setFile(saved);

        presenter.openTextFile();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.s0)).setText("  ");
        // A name of only spaces counts as empty: nothing is reported as changed and the file
        // stays.
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(screen.changed.isEmpty());
        assertTrue(saved.exists());
    }

    @Test
    public void aForbiddenCharacterIsRefusedWhileTyping() throws Exception {
        File saved = presenter.getSaveTargetNoTask("notes", "keep me", true);
        presenter.setFile(saved);

        presenter.openTextFile();
        AlertDialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.s0);
        String before = name.getText().toString();
        // A ':' in the name is refused as it is typed. The text falls back to what it was and the
        // TextInputLayout shows an error.
        name.setText("a:b");

        assertEquals(before, name.getText().toString());
        TextInputLayout layout = dialog.findViewById(R.id.f3);
        assertTrue(layout.isErrorEnabled());
        assertNotNull(layout.getError());
    }

    @Test
    public void aFolderNameThatExistsIsRefused() {
        File saved = new File(appFolder, "saved");
        assertTrue(new File(saved, "drafts").mkdirs());

        // openFile on a folder opens a dialog asking for a new folder name there.
        presenter.openFile(saved);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.s0)).setText("drafts");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // An existing name is refused with message M3, a colon, a newline and the name, for
        // example "…:\ndrafts".
        assertEquals(host.getString(R.string.M3) + ":\ndrafts", screen.errors.get(0));
    }

    @Test
    public void deletingTheFavouriteVoicesFolderClearsItsPattern() {
        // The title pattern names the "favourite" folder under voices, so deleting that folder
        // must reset the pattern.
        prefs.setTitlePattern("favourite");
        File favourite = new File(appFolder, "voices/favourite");
        assertTrue(favourite.mkdirs());

        // exportFiles opens a confirmation dialog. The positive button starts the deletion, whose
        // end is awaited through deleteDone.
        presenter.exportFiles("delete?", Collections.singletonList(favourite), 1);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Background.until(() -> screen.deleteDone > 0);

        assertFalse(favourite.exists());
        assertEquals("", prefs.getTitlePattern());
    }
}
