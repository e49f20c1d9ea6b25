package com.valrelin.vttvfull.gral.ui_gral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrelin.vttvfull.R;

import app.ui.TtsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 19: the storage screen lists the app's storage folders with the stored one chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class FileStorageActivityTest {

    @Test
    public void theStoredStorageIsChosenAndARevertKeepsIt() {
        FileStorageActivity a = Robolectric.buildActivity(FileStorageActivity.class).setup().get();
        RadioGroup group = a.findViewById(R.id.radio_group_directories);

        assertTrue(group.getChildCount() >= 1);
        assertEquals(0, group.getCheckedRadioButtonId());
        assertTrue(((RadioButton) group.getChildAt(0)).getText().length() > 0);

        a.findViewById(R.id.button_directory_revert).performClick();
        TtsPreferences prefs = new TtsPreferences(RuntimeEnvironment.getApplication(), a.getResources());
        assertEquals("1", prefs.getEncoding());
        assertEquals(a.getString(R.string.directory_selection_reverted), ShadowToast.getTextOfLatestToast());
    }
}
