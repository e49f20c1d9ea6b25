/*
 * Drives the media player panel inside an activity with the recorder layout, using Robolectric's
 * fake MediaPlayer and the main looper clock in place of real audio and real time. media()
 * registers a fake duration for a temporary file so the fake player can prepare it, and advance()
 * moves the clock so the panel's timers fire. Host logs every listener and player callback as a
 * string in calls, which the tests search. The tests check that the timed mode pauses and resumes
 * at the stretch set in TtsPreferences, and that a finished file leads to a request for the next
 * one.
 */
package com.valrelin.vttvfull.gral.services.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.vttvfull.R;

import app.ui.TtsPreferences;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Playing media: the player panel and its timed mode, which plays a stretch, pauses, and
 * goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Host is both the panel's listener and the owner of its PlayerCallbacks, and every call is
     * logged as a short string so the tests can search calls.
     */
    public static class Host extends AppCompatActivity implements MediaPlayerPanel.PlayerListener {
        final List<String> calls = new ArrayList<>();
        final MediaPlayerPanel.PlayerCallbacks callbacks = new MediaPlayerPanel.PlayerCallbacks() {
            @Override public void onTimeChanged(String text) { calls.add("time " + text); }
            @Override public void onStart() { calls.add("start"); }
            @Override public void onCompleted() { calls.add("completed"); }
            @Override public void onInfoLongPress() { calls.add("infoLong"); }
            @Override public void onNext() { calls.add("next"); }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // This layout provides the player_panel and toggle_button views that the tests look
            // up.
            setContentView(R.layout.activity_grabadora);
        }

        @Override public void onFileChanged() { calls.add("fileChanged"); }
        @Override public void showErrorRes(int resId) { calls.add("errorRes " + resId); }
        @Override public void showError(String message) { calls.add("error " + message); }
        @Override public void showError2(String message) { calls.add("error2 " + message); }
        @Override public void onDeleteRequested(File file) { calls.add("delete"); }
        @Override public void onPlayRequested(File file) { calls.add("play"); }
        @Override public void onFinishedListener() { calls.add("finished"); }
        @Override public void onShareRequested(File file) { calls.add("share"); }
    }

    /**
     * ShadowMediaPlayer cannot prepare a data source it has no MediaInfo for, so each file gets a
     * duration here, and the 0 is the preparation delay.
     */
    private File media(String name, int durationMs) throws Exception {
        File file = folder.newFile(name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /**
     * Runs everything posted to the main looper within the given span, which is how the panel's
     * delayed pauses and resumes fire.
     */
    private static void advance(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theTimedModePausesAfterEachStretchAndGoesOn() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TtsPreferences prefs = new TtsPreferences(host, host.getResources());
        MediaPlayerPanel panel = new MediaPlayerPanel(host, host, prefs, host, host.callbacks);
        panel.ensureInflated();
        panel.playFile(media("talk.mp3", 60000));
        // Idling once lets the fake player finish preparing and start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isPlaying());
        assertEquals(View.VISIBLE, host.findViewById(R.id.player_panel).getVisibility());

        // The toggle is shown before the tap that enters the timed mode, and that tap reports
        // onStart.
        panel.setToggleVisible(true);
        host.findViewById(R.id.toggle_button).performClick();
        assertTrue(host.calls.contains("start"));

        // After one stretch of getSpeakTimeoutMs the panel pauses, and 3000 ms later it plays
        // again.
        advance(prefs.getSpeakTimeoutMs());
        assertFalse(panel.isPlaying());
        advance(3000);
        assertTrue(panel.isPlaying());

        // Leaving the timed mode pauses, and no later timer starts it again.
        host.findViewById(R.id.toggle_button).performClick();
        assertFalse(panel.isPlaying());
        // 20000 ms spans many stretches, so any timer left over from the timed mode would have
        // restarted playback by now.
        advance(20000);
        assertFalse(panel.isPlaying());
    }

    @Test
    public void aFinishedFileAsksTheHostForTheNextOne() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MediaPlayerPanel panel = new MediaPlayerPanel(host, host,
                new TtsPreferences(host, host.getResources()), host, host.callbacks);
        panel.ensureInflated();
        // A 1000 ms file ends during the first advance.
        panel.playFile(media("short.mp3", 1000));
        shadowOf(Looper.getMainLooper()).idle();

        // At 1500 ms the file has ended but the next file has not been asked for yet; by 5000 ms
        // in total onNext has been called, so the request comes after a delay.
        advance(1500);
        assertFalse(panel.isPlaying());
        assertFalse(host.calls.contains("next"));
        advance(3500);
        assertTrue(host.calls.contains("next"));
    }

    @Test
    public void aMissingFileIsNotPlayed() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MediaPlayerPanel panel = new MediaPlayerPanel(host, host,
                new TtsPreferences(host, host.getResources()), host, host.callbacks);
        panel.ensureInflated();
        // The file is never created, so playFile reports file_not_found as the first call and the
        // panel stays hidden.
        panel.playFile(new File(folder.getRoot(), "gone.mp3"));

        assertFalse(panel.isPlaying());
        assertEquals("errorRes " + app.resources.ResourceIds.file_not_found, host.calls.get(0));
        assertEquals(View.GONE, host.findViewById(R.id.player_panel).getVisibility());
    }
}
