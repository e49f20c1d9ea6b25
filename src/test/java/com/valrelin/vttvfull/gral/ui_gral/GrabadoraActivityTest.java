/*
 * Walks the recorder screen end to end under Robolectric. The activity is opened from the launcher
 * drawer item and the recorder service is taken from RecorderScreens. Every tap goes through
 * click, so a dialog it opens can be answered with choose. record() starts a recording, checks
 * that the service is recording, and registers a 60 s fake duration for the output path so the
 * player panel can open it later. The tests stop the recording with the record button, with the
 * notification action, or by leaving the screen. They then check the service, the notification and
 * the player panel.
 */
package com.valrelin.vttvfull.gral.ui_gral;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.RecorderScreens.ACCEPT;
import static testutil.RecorderScreens.choose;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.gral.services.grabadora.GrabadoraService;
import com.valrelin.vttvfull.gral.services.mp.MediaPlayerPanel;

import app.ui.FileNameUtils;
import app.ui.TtsPreferences;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import testutil.RecorderScreens;

/**
 * The recorder, reached from the launcher's drawer, records in the foreground service with
 * its notification, stops, and plays the recording in the player panel.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabadoraActivityTest {

    /**
     * The service the screen talks to, held so that its recorder, state and foreground
     * notification can be checked.
     */
    private GrabadoraService service;
    /**
     * The controller is kept so that the last test can drive pause, stop and destroy.
     */
    private ActivityController<GrabadoraActivity> controller;
    private GrabadoraActivity screen;

    @Before
    public void openTheRecorderFromTheLauncher() {
        service = RecorderScreens.service();
        controller = RecorderScreens.fromLauncher(R.id.nav_help, GrabadoraActivity.class);
        screen = controller.get();
    }

    /**
     * Each tap is followed by RecorderScreens.dialog(), the same helper the tests use to reach an
     * open dialog.
     */
    private void click(int id) {
        screen.findViewById(id).performClick();
        RecorderScreens.dialog();
    }

    private File record() {
        click(R.id.record_button);
        assertTrue(service.isRecording());
        // The output path comes from the shadow of the service's MediaRecorder, so the test does
        // not depend on how file names are built.
        String path = shadowOf(RecorderScreens.mediaRecorder(service)).getOutputPath();
        // Without media info for this path, the fake MediaPlayer could not prepare the file once
        // the recording stops.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return new File(path);
    }

    private String shown(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsWithTheChosenFormatAndBitrateAndStopGivesTheFileToThePlayer() {
        // Bitrate index 4 is preset, and the later 64000 check relies on it being the bitrate
        // shown when the list opens.
        new TtsPreferences(screen, screen.getResources()).setBitrateIndex(4);
        click(R.id.menu_button);
        // The first menu item opens the format list, where position 4 is M4A.
        choose(0, 0);
        assertEquals("M4A", RecorderScreens.dialog().getListView().getItemAtPosition(4));
        choose(4, ACCEPT);
        click(R.id.menu_button);
        // The second menu item opens the bitrate list.
        choose(1, 0);
        choose(-1, ACCEPT); // the shown 64 kbps stays chosen

        File file = record();
        ShadowMediaRecorder recorder = shadowOf(RecorderScreens.mediaRecorder(service));
        // M4A gives an MPEG-4 container with the AAC encoder, and the file name gets the .m4a
        // ending.
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(64000, recorder.getAudioEncodingBitRate());
        assertTrue(file.getName().endsWith(".m4a"));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The play button stays hidden while recording.
        assertEquals(View.GONE, screen.findViewById(R.id.play_button).getVisibility());

        click(R.id.record_button);
        assertFalse(service.isRecording());
        // Stopping releases the recorder and leaves the foreground, and the player panel opens on
        // the new file.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.player_panel).getVisibility());
        assertEquals(FileNameUtils.getDisplayFileName(file), shown(R.id.file_name));
    }

    @Test
    public void thePlayerPlaysPausesSeeksShowsInfoAndDeletesTheRecording() {
        File file = record();
        click(R.id.record_button);
        MediaPlayerPanel panel = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "grabber"), "mediaService");
        assertTrue(panel.isPlaying());
        click(R.id.play_pause_button);
        assertFalse(panel.isPlaying());

        click(R.id.info_label); // shows the row of controls
        // Seeking forward also resumes playback.
        click(R.id.seek_forward_button);
        assertTrue(panel.isPlaying());
        // A tap on the duration view writes the position into the toolbar title.
        click(R.id.duration_view);
        assertEquals(" [00:07]", shown(R.id.toolbar_title));
        // A long press opens an information dialog that shows the file's full path.
        screen.findViewById(R.id.duration_view).performLongClick();
        TextView info = RecorderScreens.dialog().findViewById(android.R.id.message);
        assertTrue(info.getText().toString().contains(file.getAbsolutePath()));
        RecorderScreens.dialog().dismiss();

        // The panel's options keep the shown stretch when accepted without a tap.
        TtsPreferences prefs = new TtsPreferences(screen, screen.getResources());
        // Index 5 is set before the options open, and accepting both dialogs without a tap keeps
        // it, which reads back as 10000 ms.
        prefs.setSpeakTimeoutIndex(5);
        screen.findViewById(R.id.player_panel).findViewById(R.id.menu_button).performClick();
        choose(-1, ACCEPT);
        choose(-1, ACCEPT);
        assertEquals(10000, prefs.getSpeakTimeoutMs());

        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.sharer";
        sharer.activityInfo.name = "com.example.sharer.Share";
        // A resolve entry for audio sends is registered so the share has a target; the started
        // intent is a chooser that carries the ACTION_SEND intent in EXTRA_INTENT.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("audio/*"), sharer);
        click(R.id.extra_button);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(R.id.next_button); // Delete asks first
        choose(-1, ACCEPT);
        // Afterwards the recording's folder is empty and the panel is hidden.
        assertEquals(0, file.getParentFile().list().length);
        assertEquals(View.GONE, screen.findViewById(R.id.player_panel).getVisibility());
    }

    @Test
    public void theNotificationsStopActionStopsTheRecordingAndThePlayerGetsTheFile() {
        File file = record();
        Notification notification = shadowOf(service).getLastForegroundNotification();

        // The notification's first action is delivered as a start command, as a tap would deliver
        // it, and dialog() is then called just as after a click.
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 1);
        RecorderScreens.dialog();

        assertFalse(service.isRecording());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The record button is visible again and the player shows the recorded file.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.record_button).getVisibility());
        assertEquals(FileNameUtils.getDisplayFileName(file), shown(R.id.file_name));
    }

    @Test
    public void leavingTheScreenWhileRecordingStopsTheService() {
        record();

        // Back is pressed, then the activity is paused, stopped and destroyed; after that the
        // service must stop recording, leave the foreground and stop itself.
        screen.getOnBackPressedDispatcher().onBackPressed();
        controller.pause().stop().destroy();

        assertFalse(service.isRecording());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
