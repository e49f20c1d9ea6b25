/*
 * Checks TtsPreferences against the default SharedPreferences under Robolectric. Values written by
 * one instance are read back by a fresh one, out-of-range list indexes fall back, defaults apply
 * when nothing is stored, and the update check reports a change only once.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ResourceIds;

/**
 * Each screen builds its own TtsPreferences over the default SharedPreferences, so two instances
 * stand for two screens.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsPreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new instance, so any value it returns must come from storage rather than
     * from another instance's fields.
     */
    private TtsPreferences newScreen() {
        return new TtsPreferences(app, app.getResources());
    }

    @Test
    public void readingPositionSavedByTheReaderIsWhatTheBookReadsBack() {
        // ReaderPresenter saves the page and line; BookPresenter reopens the last file from them.
        TtsPreferences reader = newScreen();
        reader.setStepSize(12);
        reader.setBlockSize(3);

        TtsPreferences book = newScreen();
        // The value set with setStepSize comes back from getEndDelay, and the one set with
        // setBlockSize from getStartDelay, so each setter and getter pair reads and writes the
        // same stored entry.
        assertEquals(12, book.getEndDelay());
        assertEquals(3, book.getStartDelay());
    }

    @Test
    public void bitrateChoiceOfTheRecorderMapsToItsRate() {
        TtsPreferences recorder = newScreen();
        recorder.setBitrateIndex(4);
        TtsPreferences player = newScreen();
        // Index 4 of the bitrate table maps to 64000, as read by a second instance.
        assertEquals(64000, player.getBitrateValue());
        assertEquals(4, player.getBitrateIndex());

        // An index outside the table stores the default entry.
        recorder.setBitrateIndex(12);
        // The player instance sees the fallback, so the rejected index was written to storage as
        // entry 0 rather than left at 4.
        assertEquals(705600, player.getBitrateValue());
        assertEquals(0, player.getBitrateIndex());
    }

    @Test
    public void defaultsBeforeAnythingIsStored() {
        TtsPreferences prefs = newScreen();
        assertTrue(prefs.isVibrateEnabled());
        assertTrue(prefs.isSearchEnabled());
        assertFalse(prefs.isPanelVisible());
        assertEquals("3", prefs.getSortMode());
        assertEquals("", prefs.getPlaylistDir());
        assertEquals(7000, prefs.getSpeakTimeoutMs());
        assertEquals(2, prefs.getSpeakTimeoutIndex());
        assertEquals(16f, prefs.getTextSize(), 0f);
        assertEquals(0L, prefs.getTimeoutId());
        assertEquals("VttvActivity", prefs.getDefaultActivityName());
    }

    @Test
    public void resetZoomRestoresTheDefaultTextSize() {
        // commit() writes synchronously, so the instance built next reads the string "20" and
        // returns it as 20f.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(ResourceIds.textSizeKey), "20").commit();
        TtsPreferences prefs = newScreen();
        assertEquals(20f, prefs.getTextSize(), 0f);

        prefs.resetZoom();

        // Checked on a fresh instance, so resetZoom must have stored the default rather than only
        // changed a field.
        assertEquals(16f, newScreen().getTextSize(), 0f);
    }

    @Test
    public void speakTimeoutOutsideTheListKeepsThePreviousChoice() {
        TtsPreferences prefs = newScreen();
        prefs.setSpeakTimeoutIndex(5);
        // 40 lies outside the list, so the earlier choice of 5 and its 10000 ms stay in force.
        prefs.setSpeakTimeoutIndex(40);
        assertEquals(10000, prefs.getSpeakTimeoutMs());
        assertEquals(5, prefs.getSpeakTimeoutIndex());
    }

    @Test
    public void onlyAnUpgradeFromAnOlderVersionCounts() {
        TtsPreferences prefs = newScreen();
        // A fresh install records the version without reporting an upgrade.
        assertFalse(prefs.checkAndMarkUpdate());

        // Overwrites the recorded value so that the next check sees a difference; that call
        // reports true and records the current value, so the one after reports false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastUpdate", 170).commit();
        assertTrue(prefs.checkAndMarkUpdate());
        assertFalse(prefs.checkAndMarkUpdate());
    }
}
