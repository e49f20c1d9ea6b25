/*
 * Drives the main screen's text to speech under Robolectric, with a shadow engine that never
 * finishes a line by itself. Each test builds the launcher screen and types text into the editor.
 * It then reports by hand that the engine started and plays the utterance callbacks itself, so the
 * order of onInit, onDone and taps decides what the screen does next. Results posted from
 * background work are awaited with Background.until, which keeps running the main looper. Checks
 * read the shadow's recorded lines, its stopped flag, the files it was asked to synthesize,
 * started intents and posted notifications.
 */
package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.google.android.material.navigation.NavigationView;
import com.valrelin.vttvfull.gral.notification.recognition_tts.BaseNotificationRecognitionTts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import testutil.Background;

/**
 * Text to voice on the main screen: lines spoken in turn, bars, stop, stop timer, speech to audio
 * files (split, share) and the TTS notification's button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VttvSpeechTest.Engine.class)
public class VttvSpeechTest {

    /** Robolectric's engine, except that the test reports each line's end and it speaks until stopped. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        /**
         * Hands the text, queue mode and params to Robolectric's shadow, so the line is still
         * recorded, but drops the utterance id; the tests name the ids themselves when they call
         * onDone, such as "0" for the first line.
         */
        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            return super.speak(text, queueMode, params, null);
        }

        /**
         * Counts the engine as busy from the first recorded line until stop is called, so a line
         * never ends on its own and only a test's onDone or a stop changes what the screen sees.
         */
        @Implementation
        protected boolean isSpeaking() {
            return getLastSpokenText() != null && !isStopped();
        }
    }

    /**
     * The application Robolectric makes for each test, used here for intents, preferences, the
     * package manager and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; every test builds a fresh screen before touching it.
     */
    private VttvActivity screen;

    private void start(String text) {
        // Built from the same MAIN/LAUNCHER intent a launcher sends, then run through create,
        // start and resume.
        screen = Robolectric.buildActivity(VttvActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, VttvActivity.class)).setup().get();
        // Runs the work posted while the screen started, so the text below goes into a screen that
        // has settled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(ViewIds.v0)).setText(text);
    }

    /** The engine answers its start; the first line is then spoken. */
    private ShadowTextToSpeech engineReady() {
        // The screen's engine is taken as the most recent TextToSpeech instance made in this test.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow does not answer by itself, so the test calls the init listener with SUCCESS.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private ShadowTextToSpeech playAndWaitForTheFirstLine() {
        // Taps play first and only then reports the engine ready, the order a fresh engine answers
        // in.
        screen.findViewById(ViewIds.fabMicDown).performClick();
        ShadowTextToSpeech tts = engineReady();
        // The first line reaches the engine through work posted to the main looper, so the wait
        // keeps running the looper until the shadow has recorded it.
        Background.until(() -> !tts.getSpokenTextList().isEmpty());
        return tts;
    }

    private void release(int barId, int progress) {
        // setProgress alone reports only a progress change that did not come from the user, so
        // onStopTrackingTouch, which a finger lifting off the bar triggers, is called by hand to
        // act as a finished drag.
        SeekBar bar = screen.findViewById(barId);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /**
     * Three typed lines; after a long click on play, the bars are set to 4 for rate and 20 for
     * pitch before speaking starts.
     */
    @Test
    public void typedLinesAreSpokenInTurnAtTheBarsRateAndPitchUntilPlayIsTappedAgain() {
        start("First line\nSecond line\nThird line");
        screen.findViewById(ViewIds.fabMicDown).performLongClick();
        release(ViewIds.rateSeekBar, 4);
        release(ViewIds.pitchSeekBar, 20);

        ShadowTextToSpeech tts = playAndWaitForTheFirstLine();
        // Ending line "0" makes the screen speak the next line, which keeps its line break:
        // "Second line\n".
        tts.getUtteranceProgressListener().onDone("0");
        // A second tap on play stops reading while line "1" is still going.
        screen.findViewById(ViewIds.fabMicDown).performClick();
        // The late end of line "1" must not start the third line, so exactly two lines are
        // recorded.
        tts.getUtteranceProgressListener().onDone("1");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("First line\n", "Second line\n"), tts.getSpokenTextList());
        assertTrue(tts.isStopped());
        // TextToSpeech keeps rate and pitch in its private mParams bundle as hundredths, so 200
        // and 300 mean a rate of 2.0 and a pitch of 3.0 for bar positions 4 and 20.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(300, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    @Test
    public void theStopTimerEndsTheSpeech() {
        // The 5 second stop timer is chosen in the preferences before the screen exists.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(ResourceIds.timeoutKey), app.getString(ResourceIds.timeout5Seconds)).commit();
        start("First line\nSecond line");
        ShadowTextToSpeech tts = playAndWaitForTheFirstLine();

        // Moving the main looper's clock on by 6 seconds passes the 5 second timer while line "0"
        // is still being spoken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Line "0" ends after the timer fired, and the screen must not go on to the second line:
        // one recorded line and a stopped engine.
        tts.getUtteranceProgressListener().onDone("0");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(tts.isStopped());
        assertEquals(1, tts.getSpokenTextList().size());
    }

    @Test
    public void speechIsSavedToAnAudioFileInTheVoicesFolderAndShared() {
        start("Words to keep");
        // The menu item with id action_close asks for the text to be saved as audio; the saved
        // file is looked up only after the engine reports ready.
        assertTrue(shadowOf(screen).clickMenuItem(ViewIds.action_close));
        ShadowTextToSpeech tts = engineReady();
        File saved = tts.getLastSynthesizeToFile();
        // The file sits in a folder named voices, and its name ends with the typed text plus .mp3,
        // here "Words to keep.mp3".
        assertEquals("voices", saved.getParentFile().getName());
        assertTrue(saved.getName().endsWith("Words to keep.mp3"));

        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "com.example.player.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("audio/*"), player);
        ((NavigationView) screen.findViewById(ViewIds.navigation_view)).getMenu()
                .performIdentifierAction(ViewIds.nav_feedback, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the nav_feedback item's dialog is confirmed, ending the utterance with the share
        // id is what lets the share go on.
        tts.getUtteranceProgressListener().onDone("utterance_id_share_voz");

        // The started activity wraps the send intent in EXTRA_INTENT, as a chooser does, and its
        // EXTRA_STREAM must point at the file the engine synthesized.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(tts.getLastSynthesizeToFile().getName(),
                new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getName());
    }

    @Test
    public void aLongTextIsSplitIntoNumberedAudioPartsWithDistinctNames() {
        // 9000 characters, all 'a': a new char array starts filled with '\0', which replace turns
        // into 'a'.
        start(new String(new char[9000]).replace('\0', 'a'));
        assertTrue(shadowOf(screen).clickMenuItem(ViewIds.action_close));
        ShadowTextToSpeech tts = engineReady();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Every name in the folder of the last part is listed and sorted, so parts[0] ends in
        // _01.mp3; 9000 characters must give three parts, _01, _02 and _03.
        String[] parts = tts.getLastSynthesizeToFile().getParentFile().list();
        Arrays.sort(parts);
        assertEquals(3, parts.length);
        for (int i = 0; i < 3; i++) {
            // The "_0" prefix only fits single-digit part numbers, which holds for these three
            // parts.
            assertTrue(parts[i], parts[i].endsWith("_0" + (i + 1) + ".mp3"));
        }
    }

    @Test
    public void theTtsNotificationButtonPlaysAndStops() {
        start("First line\nSecond line");
        // The broadcast the TTS notification's play/stop button sends, built with that action
        // string.
        Intent button = new Intent(app, BaseNotificationRecognitionTts.NotificationBroadcast.class)
                .setAction("com.example.vttvfull.ACTION_PLAY_STOP_TTS");

        // The first receive starts reading: once the engine is ready, the first line gets
        // recorded.
        new BaseNotificationRecognitionTts.NotificationBroadcast().onReceive(app, button);
        ShadowTextToSpeech tts = engineReady();
        Background.until(() -> !tts.getSpokenTextList().isEmpty());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While reading, a notification with id 294 must have been posted.
        assertNotNull(shadowOf(manager).getNotification(294));
        // The same broadcast a second time stops the engine.
        new BaseNotificationRecognitionTts.NotificationBroadcast().onReceive(app, button);
        assertTrue(tts.isStopped());
    }
}
