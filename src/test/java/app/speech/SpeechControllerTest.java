package app.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.TtsPreferences;
import app.ui2.MessageBuilder;

import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.gral.notification.recognition_tts.BaseNotificationRecognitionTts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 3 (text to voice, countdown stop), 4 (speech to an audio file, split and share) and 26 (the
 * TTS notification's play/stop button), through SpeechController and AndroidTts.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechControllerTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /** Records what the controller shows; files asked for are created in the app's files folder. */
    static class View implements SpeechController.SpeechView {
        final List<String> calls = new ArrayList<>();
        final List<String> fileNames = new ArrayList<>();
        File filesDir;

        @Override public void showSpeech(String text) { calls.add("speech " + text); }
        @Override public void showTextLine(String text) { }
        @Override public void showTitle(String title) { calls.add("title " + title); }
        @Override public void showFileError() { calls.add("fileError"); }
        @Override public void showMessageRes(int res) { calls.add("res " + res); }
        @Override public void showNoFile() { calls.add("noFile"); }
        @Override public void showTooLong(int length, int limit) { calls.add("tooLong " + length + " " + limit); }
        @Override public void showSaving() { }
        @Override public void clearDisplay() { }
        @Override public void playCurrentLine() { }
        @Override public void showReady() { }
        @Override public void showStarted() { }
        @Override public void showStopped() { }
        @Override public void showPlaying() { }
        @Override public void onViewDone() { calls.add("done"); }
        @Override public void updateSpeedView(int speed, int pitch) { }
        @Override public void setSpeedView(int speed) { }
        @Override public void setPitchView(int pitch) { }
        @Override public void showToast(String text) { calls.add("toast " + text); }
        @Override public void hideProgress() { }
        @Override public void hideControls() { }
        @Override public void hideTitle() { }
        @Override public void hideLoading() { }
        @Override public void showStatus(String text, boolean send) { }
        @Override public void showNotice(String text) { calls.add("notice " + text); }
        @Override public void showIdle() { }
        @Override public void showPaused() { }
        @Override public void resetProgress() { }
        @Override public void refreshCount() { calls.add("refreshCount"); }
        @Override public void incrementRepeat() { }
        @Override public boolean isPlaying() { return false; }
        @Override public boolean isReadyToSpeak() { return true; }

        @Override
        public File getFileFor(String text, String fullText) {
            fileNames.add(text);
            File file = new File(filesDir, text + ".wav");
            try {
                file.createNewFile();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return file;
        }
    }

    private Host host;
    private View view;
    private SpeechController controller;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        view = new View();
        view.filesDir = host.getFilesDir();
    }

    private void newController() {
        controller = new SpeechController(host, host, new MessageBuilder(host.getResources()),
                host.getResources(), new TtsPreferences(host, host.getResources()), view);
    }

    /** Creates the engine and answers its init as the platform does. */
    private ShadowTextToSpeech initEngine() {
        controller.initTtsIfNull();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void aLineIsQueuedWithItsNumberAndItsEndIsReported() {
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putBoolean(host.getString(R.string.largeLayoutKey), true).commit();
        newController();
        ShadowTextToSpeech tts = initEngine();

        controller.speakLine("First line\r\nsecond", 7);
        tts.getUtteranceProgressListener().onDone("7");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("First line second", tts.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());
        assertTrue(view.calls.contains("toast 7"));
    }

    @Test
    public void theCountdownStopsTheSpeechWhenItRunsOut() {
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putString(host.getString(R.string.timeoutKey), host.getString(R.string.timeout5Seconds)).commit();
        newController();

        controller.startCdtIfPref();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.calls.contains("title 00:05"));
        assertFalse(view.calls.contains("done"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("done", view.calls.get(view.calls.size() - 1));
    }

    @Test
    public void stoppingAllCancelsTheCountdownAndRestoresTheTitle() {
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putString(host.getString(R.string.timeoutKey), host.getString(R.string.timeout5Seconds)).commit();
        newController();
        controller.startCdtIfPref();
        shadowOf(Looper.getMainLooper()).idle();

        controller.stopAll();
        int count = view.calls.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals("title ", view.calls.get(count - 3));
        assertEquals("done", view.calls.get(count - 1));
        assertEquals(count, view.calls.size());
    }

    @Test
    public void textQueuedBeforeInitIsSavedToItsFileOnceTheEngineIsReady() {
        newController();
        controller.queueText("My title", "Some text to keep as audio.");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(null, tts.getLastSynthesizeToFile());

        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tts.getUtteranceProgressListener().onDone("utterance_id_save_voz_last");

        assertEquals(new File(host.getFilesDir(), "My title.wav"), tts.getLastSynthesizeToFile());
        assertEquals("Some text to keep as audio.", tts.getLastSynthesizeToFileText());
        assertTrue(view.calls.contains("notice " + host.getString(R.string.lastSavedLabel) + " 1"));
    }

    @Test
    public void aTextOverTheLimitIsRefusedAndSplitIntoNumberedParts() {
        newController();
        initEngine();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 9000; i++) {
            text.append((char) ('a' + i % 26));
        }

        controller.speakText("A long story", text.toString());
        assertTrue(view.calls.contains("tooLong 9000 3850"));
        assertTrue(view.fileNames.isEmpty());

        controller.splitAndSave();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("[A long story_01, A long story_02, A long story_03]", view.fileNames.toString());
        assertEquals(text.substring(7700), tts.getLastSynthesizeToFileText());
    }

    @Test
    public void aSavedFileIsShared() {
        newController();
        ShadowTextToSpeech tts = initEngine();
        File file = view.getFileFor("shared", "");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "com.example.player.Share";
        shadowOf(host.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("audio/*"), player);

        controller.queueFile(file, "Text to share");
        tts.getUtteranceProgressListener().onDone("utterance_id_share_voz");
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theNotificationButtonReachesTheControllerAndItsIconReopensTheScreen() {
        newController();
        initEngine();
        String action = "com.example.vttvfull.ACTION_PLAY_STOP_TTS";

        new BaseNotificationRecognitionTts.NotificationBroadcast().onReceive(host,
                new Intent(host, BaseNotificationRecognitionTts.NotificationBroadcast.class).setAction(action));

        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(294);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.calls.contains("refreshCount"));

        PendingIntent button = PendingIntent.getBroadcast(host, 6,
                new Intent(host, BaseNotificationRecognitionTts.NotificationBroadcast.class).setAction(action),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(button);
        PendingIntent open = PendingIntent.getActivity(host, 0, new Intent(host, Host.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertTrue(shadowOf(open).getSavedIntent().getBooleanExtra("PARAM_FROM_NOTIFICATION", false));
    }
}
