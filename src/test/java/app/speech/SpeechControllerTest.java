/*
 * Checks that SpeechController's stopAll cancels a countdown started from the timeout preference.
 * A bare themed activity supplies context and resources, and the View recorder logs the
 * controller's display calls as strings in order. That lets the test compare the calls made up to
 * stopAll with those after time passes. The test writes the preference, builds the controller,
 * starts the countdown, stops everything, then advances the main looper well beyond it to see that
 * nothing more is shown.
 */
package app.speech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.TtsPreferences;
import app.ui2.MessageBuilder;

import com.valrelin.vttvfull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The stop timer in SpeechController: stopping everything while it runs. Speech itself runs from
 * the main screen in VttvSpeechTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechControllerTest {

    /**
     * Minimal activity that only applies the app theme before super.onCreate; it sets no layout,
     * since display calls go to the View recorder.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /** Records what the controller shows; files asked for are created in the app's files folder. */
    static class View implements SpeechController.SpeechView {
        /**
         * Tags in call order, added only by the calls the test inspects, for example showTitle
         * logs "title " followed by the title.
         */
        final List<String> calls = new ArrayList<>();
        final List<String> fileNames = new ArrayList<>();
        /**
         * Set in setUp to the host's files folder before any controller exists, because getFileFor
         * builds paths from it.
         */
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
        /**
         * Reports ready to speak and, just above, not playing.
         */
        @Override public boolean isReadyToSpeak() { return true; }

        /**
         * Records the requested text and creates an empty .wav file named after it in filesDir, so
         * the returned file exists; a creation failure ends the test as an AssertionError.
         */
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

    /**
     * Called after the test writes its preference, so the controller is built with it in place.
     */
    private void newController() {
        controller = new SpeechController(host, host, new MessageBuilder(host.getResources()),
                host.getResources(), new TtsPreferences(host, host.getResources()), view);
    }

    @Test
    public void stoppingAllCancelsTheCountdownAndRestoresTheTitle() {
        // Stores the timeout5Seconds string under the timeout key before the controller is built.
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putString(host.getString(R.string.timeoutKey), host.getString(R.string.timeout5Seconds)).commit();
        newController();
        controller.startCdtIfPref();
        // Runs work posted by startCdtIfPref so the countdown is under way before stopAll.
        shadowOf(Looper.getMainLooper()).idle();

        controller.stopAll();
        int count = view.calls.size();
        // Ten seconds on the clock would let any countdown still pending fire and log calls; the
        // count taken right after stopAll must stay the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // Among the calls made up to stopAll, showTitle with an empty string is third from last
        // and onViewDone is last.
        assertEquals("title ", view.calls.get(count - 3));
        assertEquals("done", view.calls.get(count - 1));
        assertEquals(count, view.calls.size());
    }
}
