/*
 * Opens the storage screen the way a user does, through the Files tab preference, with a shadow
 * that gives the device two external storages. The first test picks the second storage and commits
 * it. It then checks the saved preference, the toast, and the checked button on a freshly opened
 * screen. The second test reverts and checks that the stored value stays.
 */
package com.valrelin.vttvfull.gral.ui_gral;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioGroup;

import com.valrelin.vttvfull.R;

import app.ui.TtsPreferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import testutil.StartedScreens;
import ui.settings.FileSettingsFragment;

/**
 * The storage screen, opened from the settings' Files tab, lists the app's storages with
 * the one in use chosen; a new choice is saved and the next screen works on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileStorageActivityTest.TwoStorages.class)
public class FileStorageActivityTest {

    /** A device with a second (secondary) storage beside the primary one. */
    @Implements(className = "android.app.ContextImpl")
    public static class TwoStorages extends ShadowContextImpl {
        /**
         * Replaces ContextImpl.getExternalFilesDirs in this class's tests, returning the usual
         * primary directory followed by a made-up secondary one.
         */
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File secondary = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard1");
            // The directory is created so that it exists on disk like a mounted storage.
            secondary.mkdirs();
            return new File[]{getExternalFilesDir(type), secondary};
        }
    }

    /**
     * Clicks the storage preference on the settings screen and returns the activity that click
     * started; both tests, and the re-check after a commit, open the screen this way.
     */
    private static FileStorageActivity fromSettings() {
        StartedScreens.preference(StartedScreens.settings(), FileSettingsFragment.class, R.string.keyPrefFileStorage)
                .performClick();
        return StartedScreens.follow(FileStorageActivity.class);
    }

    @Test
    public void choosingTheSecondaryStorageIsSavedAndUsedByTheNextScreen() {
        FileStorageActivity a = fromSettings();
        RadioGroup group = a.findViewById(R.id.radio_group_directories);
        assertEquals(2, group.getChildCount());
        // Radio button ids match their positions, so id 0 is the primary storage, the one in use
        // at the start.
        assertEquals(0, group.getCheckedRadioButtonId());

        // A new choice reveals the apply buttons.
        group.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_apply_buttons).getVisibility());
        a.findViewById(R.id.button_directory_commit).performClick();

        TtsPreferences prefs = new TtsPreferences(RuntimeEnvironment.getApplication(), a.getResources());
        // The secondary storage, at position 1, is stored as "2" in the preference that
        // getEncoding reads.
        assertEquals("2", prefs.getEncoding());
        assertEquals(a.getString(R.string.directory_selection_saved), ShadowToast.getTextOfLatestToast());
        RadioGroup next = fromSettings().findViewById(R.id.radio_group_directories);
        // Reopening the screen shows position 1 checked, so the screen reads the saved choice
        // back.
        assertEquals(1, next.getCheckedRadioButtonId());
    }

    @Test
    public void aRevertKeepsTheStoredStorage() {
        FileStorageActivity a = fromSettings();
        RadioGroup group = a.findViewById(R.id.radio_group_directories);
        assertEquals(0, group.getCheckedRadioButtonId());

        a.findViewById(R.id.button_directory_revert).performClick();
        TtsPreferences prefs = new TtsPreferences(RuntimeEnvironment.getApplication(), a.getResources());
        // After a revert the stored value is still "1", the primary storage.
        assertEquals("1", prefs.getEncoding());
        assertEquals(a.getString(R.string.directory_selection_reverted), ShadowToast.getTextOfLatestToast());
    }
}
