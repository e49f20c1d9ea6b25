/*
 * Drives ResultsPanel with Robolectric on a host activity that inflates the main layout and
 * records each panel callback as a short string. Each test writes its preferences, builds the host
 * and panel through start, and taps the mic button. It then fires recognizer events through the
 * shadow speech recognizer and idles the main looper so posted work runs. Finally it checks the
 * editor text, the results spinner or the recorded calls. The system dialog case instead reads the
 * started activity and feeds a reply back through forwardActivityResult.
 */
package app.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.MicPermissionHelper;
import app.ui.TtsPreferences;

import com.valrelin.vttvfull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Voice to text's rules (capitals, spoken punctuation, no match, the system dialog option) through
 * ResultsPanel and VoiceTextController on the main screen's layout. Voice to text itself and the
 * recognition notification run from the main screen in VttvVoiceTextTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsPanelTest {

    /**
     * Activity that is both the panel's host and its callback. Editing callbacks act on the real
     * editor, so inserted text, selection and color spans land in its Editable. Status callbacks
     * only append a tag to calls, for example "listening" for onPaused and "idle" for onResumed,
     * and tests assert on those tags and their order.
     */
    public static class Host extends AppCompatActivity implements ResultsPanel.Callback {
        final List<String> calls = new ArrayList<>();
        EditText editor;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate so the AppCompat activity and the
            // inflated layout resolve their attributes against it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_default);
            editor = findViewById(R.id.v0);
        }

        @Override public void onStarted() { calls.add("retry"); }
        @Override public void onStopped() { }
        @Override public void onPaused() { calls.add("listening"); }
        @Override public void onResumed() { calls.add("idle"); }
        @Override public void onError(int titleRes, String message) { calls.add("message " + message); }
        @Override public void showError2(String message) { calls.add("shown " + message); }
        @Override public void showText(String message) { calls.add("toast " + message); }
        @Override public void showError(String message) { calls.add("error " + message); }
        @Override public void onRangeChanged(int titleRes, int codeRes) { calls.add("code " + getString(codeRes)); }
        @Override public void onProgressChanged2(int start, int end) { editor.setSelection(start, end); }
        @Override public void onReady2() { }
        @Override public void onRefresh2() { }
        @Override public void removeColorSpan(ForegroundColorSpan span) { editor.getText().removeSpan(span); }
        @Override public void applyColorSpan(ForegroundColorSpan span, int[] range) {
            // range holds the start at index 0 and the end at index 1; the span flags are passed
            // as 0.
            editor.getText().setSpan(span, range[0], range[1], 0);
        }
        @Override public Editable getEditable() { return editor.getText(); }
        @Override public int getCursorStart() { return editor.getSelectionStart(); }
        @Override public void showErrorRes(int messageResId) { calls.add("toast " + getString(messageResId)); }
        /**
         * Returns true whatever the editor holds, including the empty editor of the dialog test.
         */
        @Override public boolean hasContent() { return true; }
    }

    private Host host;
    private ResultsPanel panel;

    /**
     * Builds the host, grants microphone permission and registers a single recognition service for
     * the RecognitionService intent so a recognizer can be found. It then creates the panel,
     * passing the host for each of its three host arguments. Tests that need preferences write
     * them before calling this. The cursor goes at the end of the text, so results are inserted
     * after everything already there.
     */
    private void start(String text) {
        host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.recognizer";
        service.serviceInfo.name = "com.example.recognizer.Service";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        TtsPreferences prefs = new TtsPreferences(host, host.getResources());
        panel = new ResultsPanel(host, host, prefs, host.getResources(),
                new MicPermissionHelper(host, host.getResources()), host);
        panel.setFlags(false, false);
        host.editor.setText(text);
        host.editor.setSelection(text.length());
    }

    /**
     * Wraps the strings as the recognizer's result list under RESULTS_RECOGNITION, best candidate
     * first, as onResults delivers them.
     */
    private static Bundle results(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return bundle;
    }

    /**
     * Clicks the top mic button, then runs whatever the click posted to the main looper, so
     * listening has begun before recognizer events are triggered.
     */
    private void tapMic() {
        host.findViewById(R.id.fabMicTop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * commit writes the recording preference synchronously, so it is stored before start builds
     * the panel.
     */
    private static void useContinuousRecognition(Context context, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.recordingKey), on).commit();
    }

    @Test
    public void theMicButtonListensAndTheBestResultGoesInAtTheCursorWithItsAlternatives() {
        useContinuousRecognition(RuntimeEnvironment.getApplication(), false);
        start("Hi there. ");

        tapMic();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The recognizer intent must ask for five candidates; two come back here, and the second
        // becomes the spinner's second entry, capitalised like the inserted one.
        assertEquals(5, recognizer.getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnResults(results("good morning", "good mourning"));
        shadowOf(Looper.getMainLooper()).idle();

        // After ". " the result is capitalised, and a space separates it from the text before.
        assertEquals("Hi there.  Good morning", host.editor.getText().toString());
        Spinner spinner = host.findViewById(R.id.spinnerResults);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Good mourning", spinner.getAdapter().getItem(1));
        // The listening tag must come before the last idle tag, so the panel went back to idle
        // after the results arrived.
        assertTrue(host.calls.indexOf("listening") < host.calls.lastIndexOf("idle"));
    }

    @Test
    public void aSpokenPunctuationWordBecomesTheMarkWithNoSpace() {
        useContinuousRecognition(RuntimeEnvironment.getApplication(), false);
        start("Hello");

        tapMic();
        // The first candidate "coma" is expected to become a comma joined to "Hello" with no
        // space; the alternative "Roma" is not used.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("coma", "Roma"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Hello,", host.editor.getText().toString());
    }

    @Test
    public void nothingHeardTellsTheUserAndLeavesTheText() {
        start("Hello");

        tapMic();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Hello", host.editor.getText().toString());
        assertTrue(host.calls.contains("toast " + host.getString(R.string.vtt_need_speak)));
        // idle must be the next-to-last recorded call, one step before whatever the panel logs
        // last.
        assertEquals("idle", host.calls.get(host.calls.size() - 2));
    }

    @Test
    public void theSystemDialogOptionSendsItsResultToTheText() {
        // Choosing the system dialog option for the engine preference makes the mic tap start the
        // platform's recognition activity instead of the in-app recognizer.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.displayNameKey), "GOOGLE_OPTION").commit();
        start("");

        tapMic();
        Intent dialog = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, dialog.getAction());

        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("dictated words")));
        // The reply goes straight to the panel with the engine's request code; with an empty
        // editor the dictated words go in as returned, with no capital and no leading space.
        panel.forwardActivityResult(GoogleSpeechEngine.REQUEST_RECOGNIZE, Activity.RESULT_OK, answer);

        assertEquals("dictated words", host.editor.getText().toString());
    }
}
