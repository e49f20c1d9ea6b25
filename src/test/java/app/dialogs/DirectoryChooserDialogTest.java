/*
 * Robolectric tests for the storage directory chooser dialog, run inside a small host activity
 * that receives the dialog's callbacks and records each message passed to showError. The
 * showChooser helper opens the dialog with "/primary" as the current path and two listed paths,
 * then returns the shown dialog. The tests check three things: committing the second entry stores
 * "2", as read back through TtsPreferences.getEncoding; reverting keeps "1" and re-checks the
 * first button; and StoragePaths.selectStorage maps "1" and "2" to the first and second listed
 * storage.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.valrelin.vttvfull.R;

import app.files2.StoragePaths;
import app.ui.TtsPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserDialogTest {

    /**
     * Test activity that implements the dialog's callback and keeps every showError message in
     * arrival order, so a test can check the first one.
     */
    public static class Host extends AppCompatActivity implements DirectoryChooserDialog.DirectoryCallback {
        final List<String> messages = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the window and the dialogs shown over this
            // activity use the app's theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override public void onButtonBound(Button button) { }
        @Override public void showError(String message) { messages.add(message); }
    }

    /**
     * A new instance on each call, so a test reads the stored value the way a later start of the
     * app would.
     */
    private static TtsPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return new TtsPreferences(context, context.getResources());
    }

    private static Dialog showChooser(Host host) {
        DirectoryChooserDialog.show(host, "/primary", new ArrayList<>(Arrays.asList("/primary", "/secondary")));
        // DialogFragment.show only commits a transaction, so the main looper must be idled before
        // findFragmentByTag can return the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("DirectoryChooserDialog_tag");
        assertNotNull(fragment);
        return fragment.getDialog();
    }

    @Test
    public void theCommittedStorageIsWhatTheNextStartReads() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Dialog dialog = showChooser(host);
        RadioGroup group = dialog.findViewById(R.id.radio_group_directories);
        // One radio button per listed path; an expected checked id of 0 shows that the first,
        // current path starts selected and that buttons take their list index as id.
        assertEquals(2, group.getChildCount());
        assertEquals(0, group.getCheckedRadioButtonId());

        ((RadioButton) group.getChildAt(1)).setChecked(true);
        // Picking a different entry reveals the commit and revert buttons.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_apply_buttons).getVisibility());
        dialog.findViewById(R.id.button_directory_commit).performClick();

        // The second entry is stored as "2", so the stored number is one-based: index 1 becomes
        // "2".
        assertEquals("2", prefs().getEncoding());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_apply_buttons).getVisibility());
        assertEquals(host.getString(R.string.directory_selection_saved), host.messages.get(0));
    }

    @Test
    public void aRevertedChoiceIsNotStored() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Dialog dialog = showChooser(host);
        RadioGroup group = dialog.findViewById(R.id.radio_group_directories);

        ((RadioButton) group.getChildAt(1)).setChecked(true);
        dialog.findViewById(R.id.button_directory_revert).performClick();

        // After revert, the stored value stays "1" for the first entry, and the selection returns
        // to index 0.
        assertEquals("1", prefs().getEncoding());
        assertEquals(0, group.getCheckedRadioButtonId());
        assertEquals(host.getString(R.string.directory_selection_reverted), host.messages.get(0));
    }

    @Test
    public void theStoredChoiceSelectsTheStorageBothWays() {
        StoragePaths paths = new StoragePaths(RuntimeEnvironment.getApplication());
        File primary = paths.getStorageFile();
        assertNotNull(primary);
        List<String> listed = paths.getStoragePaths();
        // With a single listed path, there is no second storage and the expected result of
        // selectStorage("2") is null.
        File secondary = listed.size() > 1 ? new File(listed.get(1)) : null;

        assertEquals(secondary, paths.selectStorage("2"));
        assertEquals(primary, paths.selectStorage("1"));
    }
}
