/*
 * Sits between a speech engine, a recognition notification and a text view, turning recognition
 * results into edits of the view's editable text. Results arrive through onResults, which formats
 * the first candidate, inserts it at the cursor and records it in lastInsertedText, together with
 * the editable and cursor it captured. replaceText, replaceIfNew and clearText later swap exactly
 * that span for other text. The constructor reads preferences, initialize creates the notifier and
 * may register a system-settings observer, and the engine is only built on the first mic toggle or
 * start. release drops every reference, so most helpers check for null before using view, notifier
 * or engine.
 */
package app.results;

import app.permissions.PermissionHelper;
import com.valrelin.vttvfull.R;
import app.ui.CommonUtils;
import app.ui.ConnectivityHelper;
import app.ui.FileNameUtils;
import app.ui.MicPermissionHelper;
import app.ui.TtsPreferences;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.vttvfull.gral.notification.recognition_tts.BaseNotificationRecognitionTts;
import com.valrelin.vttvfull.gral.notification.recognition_tts.RecognitionNotification;

/**
 * Serves as the notification's listener (toggle, info, dismiss callbacks) and as the engine's
 * callback (start, idle, error and result callbacks), routing both to the same view and notifier
 * state.
 */
class VoiceTextController  implements BaseNotificationRecognitionTts.RecognitionListener,
        SpeechEngine.EngineCallback {

    /**
     * Simple class name, used only as the log tag in logError.
     */
    private final String tag;

    /**
     * Compared against recognitionOption in isGoogleOption and also written literally into the
     * help text built by buildHelpMessage.
     */
    private final String GOOGLE_OPTION = "GOOGLE_OPTION";

    private Activity activity;
    private Context appContext;
    private Resources resources;
    private TtsPreferences preferences;
    private MicPermissionHelper interceptor;

    private SettingsObserver settingsObserver;

    private boolean observeSettings;
    private boolean notifierEnabled;
    private boolean muteAudio;
    private boolean micPressedByUser;
    private boolean resumed;

    private RecognitionNotification notifier;

    /**
     * Only a default; loadPreferences overwrites it with getDisplayName whenever preferences are
     * present.
     */
    private String recognitionOption = "CUSTOM_OPTION";

    private boolean continuousRecognition = true;
    private boolean showAlternatives = true;
    /**
     * Key passed to createSpanColor and resolveSpanColor; if preferences ever give null here,
     * refreshPreferences stops updating it because it skips the comparison when the current key is
     * null.
     */
    private String spanColorKey = "SPAN_GREEN";
    /**
     * Int from resolveSpanColor, handed to the view as the colour for the alternatives list.
     */
    private int spanOffset;
    /**
     * Set only in loadPreferences, so it stays 0 when preferences are null; refreshPreferences
     * reuses it when rebuilding spans.
     */
    private int mode;

    private boolean appendPeriod;
    private boolean convertPunctuation = true;
    private boolean startMicOnInit = true;

    private SpeechEngine speechEngine;
    /**
     * Exact characters, separator included, that the last insertion put at cursorPosition;
     * replaceText deletes this many characters from there, so it must stay in step with the
     * buffer.
     */
    private String lastInsertedText;
    /**
     * Editable captured by insertTextAtCursor and reused by replaceText, so replacements land in
     * the buffer seen at insertion time.
     */
    private Editable editableText;
    private int cursorPosition;
    private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.BLUE);

    private VoiceTextView view;

    /**
     * Candidates of the latest onResults call after capitalization and punctuation conversion;
     * requestMicPermission refuses to run while this is null or empty.
     */
    private String[] lastResults;

    /**
     * UI surface driven by the controller; every call site checks view for null because release
     * clears it while posted runnables may still run.
     */
    public interface VoiceTextView {
        void clearRecognizedText();
        void clearInputState();
        void showProgress();
        void showRecognizing();
        void setMicIdle();
        void setMicActive();
        void setMicEnabled(boolean enabled);
        void setSelection(int start, int end);
        void applySpan(ForegroundColorSpan span);
        void applySpanRange(ForegroundColorSpan span, int[] range);
        void showToast(String message);
        void showMessageRes(int resId);
        void showTitledMessage(int titleRes, String message);
        void showTitledCode(int titleRes, int code);
        void showRecognitionEnd();
        void showMicStopped();
        int getCursorPosition();
        Editable getEditableText();
        void showRecognizedText(String text);
        void showAlternatives(String[] results, int color);
        boolean isReady();
        void setListeningVisible(boolean visible);
        void onRetryRequested();
    }

    /**
     * Reads preferences before anything else so that startMicOnInit, the span and its offset come
     * from the stored settings when the view is first set up.
     */
    VoiceTextController(Activity activity,
                        Context appContext,
                        TtsPreferences preferences,
                        int mode,
                        Resources resources,
                        MicPermissionHelper interceptor,
                        VoiceTextView view) {
        this.tag = getClass().getSimpleName();
        lastInsertedText = "";
        appendPeriod = false;

        this.activity = activity;
        // Keeps only the application context, which is what the notifier, engine, settings
        // observer and connectivity check receive.
        this.appContext = appContext.getApplicationContext();

        this.resources = resources;
        this.preferences = preferences;
        this.interceptor = interceptor;
        this.view = view;

        loadPreferences(mode);
        // Must follow loadPreferences; otherwise the field default true would decide whether the
        // listening indicator shows.
        setListeningActive(startMicOnInit);

        refreshView();
        applyHighlight();
    }

    /**
     * Passes activity results to the engine; before the first toggle or start the engine is null
     * and the result is dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (speechEngine != null) {
            speechEngine.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Call before any mic interaction: it creates the notifier that the toggle and state callbacks
     * update. The observer is registered only when observeSettings is true, and release
     * unregisters it only if that flag is still true then.
     */
    public void initialize(boolean observeSettings, boolean shouldMuteAudio) {
        createNotifier();

        this.observeSettings = observeSettings;
        this.muteAudio = shouldMuteAudio;

        if (observeSettings) {
            registerSettingsObserver();
        }
    }

    public void onResume() {
        resumed = true;

        // Sets the notifier to playing while the engine is listening, but only in the case where
        // the notifier preference is off.
        if (!notifierEnabled && isEngineListening() && notifier != null) {
            notifier.setPlaying(true);
        }

        // After the user pressed the mic, resuming with the engine no longer listening restores
        // audio settings, and only when muteAudio is set.
        if (micPressedByUser) {
            if (!isEngineListening()) {
                restoreAudioIfMuted();
            }
        }
    }

    /**
     * Compares each preference with the cached value and applies only changes. The continuous flag
     * is also pushed to a live engine, and the other values take effect on later calls.
     */
    public void refreshPreferences() {
        if (preferences == null) {
            return;
        }

        String newInputDevice = preferences.getInputDevice();
        String currentInputDevice = this.spanColorKey;

        // Example: cached key "SPAN_GREEN" and a different key from preferences; the key is
        // replaced and the span and its offset are rebuilt with the mode stored at construction.
        if (currentInputDevice != null && !currentInputDevice.equals(newInputDevice)) {
            this.spanColorKey = newInputDevice;

            applyHighlight();

            spanOffset = preferences.resolveSpanColor(this.spanColorKey, mode);
            highlightSpan = preferences.createSpanColor(this.spanColorKey, mode);
        }

        boolean newContinuous = preferences.isRecordingEnabled();

        if (continuousRecognition != newContinuous) {
            continuousRecognition = newContinuous;
            if (speechEngine != null) {
                speechEngine.setContinuous(newContinuous);
            }
        }

        String newRecognition = preferences.getDisplayName();
        String currentRecognition = this.recognitionOption;

        // A null cached option is never replaced here; loadPreferences is the only other writer.
        if (currentRecognition != null && !currentRecognition.equals(newRecognition)) {
            recognitionOption = newRecognition;
        }

        boolean newConvertPunctuation = preferences.isPrimary();
        if (convertPunctuation != newConvertPunctuation) {
            convertPunctuation = newConvertPunctuation;
        }

        boolean newNotifierEnabled = preferences.isHeadless();
        if (notifierEnabled != newNotifierEnabled) {
            notifierEnabled = newNotifierEnabled;
        }
    }

    /**
     * Pauses the settings observer on pause, but only when the user started the mic and audio
     * muting is on.
     */
    public void onPause() {
        resumed = false;

        if (micPressedByUser && muteAudio) {
            pauseSettingsObserver();
        }
    }

    /**
     * With the notifier preference off, gaining focus stops the notifier and losing it refreshes
     * the notification. With it on, the notifier is marked idle only while the engine is not
     * listening.
     */
    public void onFocusChanged(boolean hasFocus) {
        if (!notifierEnabled) {
            if (hasFocus) {
                stopRecognition();
            } else {
                cancelNotifier();
            }
            return;
        }

        if (!isEngineListening()) {
            setNotifierActive(false);
        }
    }

    /**
     * Refreshes the notification only when the notifier preference is on and the engine is idle.
     */
    void stopIfIdle() {
        if (!notifierEnabled) {
            return;
        }

        if (isEngineListening()) {
            return;
        }

        cancelNotifier();
    }

    /**
     * Skips replacement when newText equals lastInsertedText without its separator. Example: last
     * " hello", new "hello" gives no edit.
     */
    void replaceIfNew(String newText) {
        boolean isTheSame = isRepeatedResult(newText, lastInsertedText);
        if (isTheSame) {
            return;
        }

        replaceText(newText);
    }

    @Override
    public void onInputStateRefresh() {
        refreshView();
    }

    @Override
    public void onNotifierDismissed() {
        setNotifierActive(false);
    }

    @Override
    public void onPauseRequested() {
        pauseSettingsObserver();
    }

    /**
     * With the Google option selected, shows help text instead of toggling. Otherwise the notifier
     * is set to the opposite of the current listening state, and the toggle itself is posted to
     * the UI thread.
     */
    @Override
    public void onRecognitionToggle() {
        if (isGoogleOption()) {
            showHelpText();
            return;
        }

        if (notifier != null) {
            notifier.setPlaying(!isEngineListening());
        }

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleMic();
                }
            });
        }
    }

    @Override
    public void onListeningStateRequested() {
        showListeningState();
    }

    @Override
    public void onInfoRequested() {
        // Joins two strings with a newline and shows them under the attention title.
        if (resources != null) {
            showMessage(resources.getString(R.string.write_txt_vtt_free_info_note) + "\n"
                    + resources.getString(R.string.aw));
        }
    }

    @Override
    public void onMicStarted() {
        setRecognizing();
        showMicStarted();
    }

    /**
     * Restores audio settings on idle only when muting is off; with muting on, restoring is left
     * to onResume, resetRecognition or onResumeAudio.
     */
    @Override
    public void onMicIdle() {
        showMicIdle();
        if (!muteAudio) {
            restoreAudioSettings();
        }
    }

    @Override
    public void onEngineReady() {
        stopListeningUi();
    }

    /**
     * Resets the input state, marks the notifier idle, restores audio when not muting, then toasts
     * the engine-supplied string resource.
     */
    @Override
    public void onEngineError(int messageRes) {
        refreshView();
        setNotifierActive(false);

        if (!muteAudio) {
            restoreAudioSettings();
        }

        if (resources != null) {
            showToast(resources.getString(messageRes));
        }
    }

    @Override
    public void onNoResults() {
        // Falls back to a literal message when resources were already released.
        if (resources != null) {
            showToast(resources.getString(R.string.vtt_need_speak));
        } else {
            showToast("No results");
        }
    }

    @Override
    public void onEngineReset() {
        resetViewState();
        stopListeningUi();
    }

    @Override
    public void onRecognitionError() {
        showMessageRes(R.string.sr_recognition_error);
        setNotifierActive(false);
    }

    @Override
    public void onRecognitionEmpty() {
        // Shows an empty result on the UI thread, and only if the view reports ready.
        setNotifierActive(false);
        ensureAudioRestored();
        showResultOnUi("");
    }

    @Override
    public void onRecognitionUnavailable() {
        if (resources != null) {
            showToast(resources.getString(R.string.speech_recognition_not_available));
        }
    }

    @Override
    public void onRecognitionBusy() {
        showMessageRes(R.string.sr_recognizer_busy);
        setNotifierActive(false);
    }

    @Override
    public void onRecognitionDone() {
        // Calls needsMicPermission on the interceptor, then marks the notifier idle.
        stopInterceptor();
        setNotifierActive(false);
    }

    @Override
    public void onRecognitionStart() {
        // Disables the mic button while recognition runs and marks the notifier playing when it is
        // enabled.
        setMicEnabled(false);
        setNotifierActive(true);
    }

    @Override
    public void onSpeechTimeout() {
        showMessageRes(R.string.sr_speech_timeout);
        setNotifierActive(false);
    }

    @Override
    public void onHelpRequested() {
        showHelp();
        setNotifierActive(false);
    }

    @Override
    public boolean isNetworkAvailable() {
        // Used by the engine to check connectivity with the application context.
        return ConnectivityHelper.isOnline(appContext);
    }

    @Override
    public void onNetworkError() {
        // Posted to the UI thread because onStatusCode shows a dialog-style message.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onStatusCode(R.string.error_network);
                }
            });
        }
    }

    @Override
    public void onStatusCode(int stringRes) {
        if (view != null) {
            view.showTitledCode(R.string.attention, stringRes);
        }
    }

    /**
     * The cursor argument is not used; the new text replaces the span recorded by the last
     * insertion.
     */
    void onResult(final int cursos, final String textResult) {
        replaceText(textResult);
    }

    public void stopAllListening() {
        // Cancels the engine and refreshes the notification; audio settings are left as they are,
        // unlike resetRecognition.
        cancelEngine();

        if (notifier != null) {
            notifier.refreshNotification();
        }
    }

    void cancelNotifier() {
        if (notifier != null) {
            notifier.refreshNotification();
        }
    }

    void pauseNotifier() {
        if (notifier != null) {
            notifier.clearRecognitionListener();
        }
    }

    void clearText() {
        replaceText("");
    }

    /**
     * Only when muting is on: restores audio settings, then tells the user if the observer
     * recorded changes.
     */
    void onResumeAudio() {
        if (!muteAudio) {
            return;
        }

        restoreAudioSettings();
        showSettingsHint();
    }

    /**
     * Destroys and drops the engine and notifier and unregisters the observer while appContext is
     * still set, since unregistering needs its ContentResolver. Then clears all other references,
     * after which guarded helpers do nothing.
     */
    public void release() {
        if (speechEngine != null) {
            speechEngine.destroy();
        }

        speechEngine = null;
        notifier = null;

        if (observeSettings) {
            unregisterSettingsObserver();
        }

        view = null;
        interceptor = null;
        resources = null;
        preferences = null;
        appContext = null;
        activity = null;
    }

    void onEngineStopped() {
        // Acts only if the engine was listening: it cancels it and sets the notifier idle when
        // resumed, or when paused with the notifier preference on.
        if (isEngineListening()) {
            cancelEngine();

            if (resumed) {
                stopNotifier();
            } else if (notifierEnabled) {
                stopNotifier();
            }
        }
    }

    void restoreAudioSettings() {
        traceEvent("setAudioAsItWasIfPrefOn");

        // Does nothing unless observing was requested and the observer exists; the observer holds
        // whatever state restore applies.
        if (observeSettings && settingsObserver != null) {
            settingsObserver.restore();
        }
    }

    void unregisterSettingsObserver() {
        // The observer is unregistered only when appContext remains, but it is always released and
        // the field is always cleared.
        if (settingsObserver != null) {
            if (appContext != null) {
                appContext.getContentResolver().unregisterContentObserver(settingsObserver);
            }
            settingsObserver.release();
        }

        settingsObserver = null;
    }

    void setAppendPeriod(boolean appendPeriod) {
        this.appendPeriod = appendPeriod;
    }

    void setObserveSettings(boolean observeSettings) {
        this.observeSettings = observeSettings;
    }

    void onClickFabMicTopByUser() {
        onMicTopClicked();
    }

    /**
     * If the interceptor needs to ask for mic permission, the click stops there. Otherwise
     * micPressedByUser is set, which later gates onResume and onPause behaviour.
     */
    void onMicTopClicked() {
        traceEvent("onClickFabMicTopByUser");

        if (shouldIntercept(false)) {
            return;
        }

        micPressedByUser = true;
        onClickFabMic();
    }

    /**
     * Same as cancelRecognition but also restores audio settings when muting is on.
     */
    void resetRecognition() {
        cancelEngine();
        restoreAudioIfMuted();

        if (notifier != null) {
            notifier.refreshNotification();
        }
    }

    void cancelRecognition() {
        cancelEngine();

        if (notifier != null) {
            notifier.refreshNotification();
        }
    }

    void cancelEngine() {
        if (speechEngine != null) {
            speechEngine.cancel();
        }
    }

    /**
     * Stores the flag, saves it through setShowNotifications and also enables or disables the mic
     * button with the same value.
     */
    void setShowAlternatives(boolean showAlternatives) {
        this.showAlternatives = showAlternatives;

        if (preferences != null) {
            preferences.setShowNotifications(showAlternatives);
        }

        setMicEnabled(showAlternatives);
    }

    void requestMicPermission() {
        // Needs at least one stored result; otherwise the user is asked to speak first. The
        // activity must be an AppCompatActivity or the cast throws.
        if (lastResults == null || lastResults.length <= 0) {
            showMessageRes(R.string.vtt_need_speak);
            return;
        }

        PermissionHelper.requestPermissions((AppCompatActivity) activity,
                new String[]{Manifest.permission.RECORD_AUDIO});
    }

    private void onClickFabMic() {
        traceEvent("onClickFabMic");
        CommonUtils.hideKeyboard(activity);

        // The Google option goes through startGoogleDialog and the engine's start call instead of
        // the in-place toggle.
        if (isGoogleOption()) {
            startGoogleDialog();
            return;
        }

        toggleMic();
    }

    /**
     * Builds the engine on first use, then flips its listening state.
     */
    private void toggleMic() {
        traceEvent("onClickPlayStopMic");
        initEngineIfNull();

        if (speechEngine != null) {
            speechEngine.toggleListening();
        }
    }

    private void startGoogleDialog() {
        traceEvent("onClickPlayStopMicGoogleDialog");
        // Resets the mic UI and pauses the settings observer before handing the activity to the
        // engine's start call.
        stopListeningUi();
        pauseSettingsObserver();
        startEngine(activity);
    }

    private void restoreAudioIfMuted() {
        if (muteAudio) {
            restoreAudioSettings();
        }
    }

    private void showSettingsHint() {
        // Shows the restored message only when the observer reports changes.
        if (settingsObserver != null && settingsObserver.hasChanges()) {
            showMessageRes(R.string.audio_settings_restored);
        }
    }

    private void stopListeningUi() {
        if (view != null) {
            view.showMicStopped();
        }
    }

    /**
     * Without a view the cursor counts as 0, so insertions then target the start of the text.
     */
    private int getCursorPosition() {
        if (view != null) {
            return view.getCursorPosition();
        }

        return 0;
    }

    private Editable getEditableText() {
        if (view != null) {
            return view.getEditableText();
        }

        return null;
    }

    private void showMessageRes(int messageRes) {
        if (view != null) {
            view.showMessageRes(messageRes);
        }
    }

    private void refreshView() {
        if (view != null) {
            view.clearInputState();
        }
    }

    private void applyHighlight() {
        if (highlightSpan != null) {
            applySpan(highlightSpan);
        }
    }

    /**
     * A fresh engine receives the current continuous flag; later changes reach it through
     * refreshPreferences.
     */
    private void initEngineIfNull() {
        traceStep("initNewVozTextoImpIfNull");

        if (speechEngine == null) {
            initGoogleEngine();

            if (speechEngine != null) {
                speechEngine.setContinuous(continuousRecognition);
            }
        }
    }

    private void stopNotifier() {
        if (notifier != null) {
            notifier.setPlaying(false);
        }
    }

    private void ensureAudioRestored() {
        if (!muteAudio) {
            restoreAudioSettings();
        }
    }

    private void stopInterceptor() {
        if (interceptor != null) {
            interceptor.needsMicPermission();
        }
    }

    private void stopRecognition() {
        if (notifier != null) {
            notifier.setPlaying(false);
            notifier.refreshNotification();
        }
    }

    /**
     * All notifier state changes routed here are ignored when the notifier preference is off.
     */
    private void setNotifierActive(boolean isActive) {
        if (!notifierEnabled) {
            return;
        }

        if (notifier != null) {
            notifier.setPlaying(isActive);
        }
    }

    /**
     * Replaces any earlier notifier, registers this controller as its listener and attaches it to
     * the activity, which must be an AppCompatActivity.
     */
    private void createNotifier() {
        if (notifier != null) {
            notifier = null;
        }

        notifier = new RecognitionNotification(appContext);
        notifier.setRecognitionListener(this);
        notifier.attach((AppCompatActivity) activity);
    }

    private void initGoogleEngine() {
        traceStep("initVozTextoGoogleImp");
        traceEngine("VTGoogle");

        speechEngine = new GoogleSpeechEngine(appContext, this);
    }

    private void registerSettingsObserver() {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, typically the main thread.
        settingsObserver = new SettingsObserver(appContext, new Handler());

        if (appContext != null) {
            ContentResolver resolver = appContext.getContentResolver();
            // Observes Settings.System and all of its descendant URIs.
            resolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        }
    }

    private void applySpan(ForegroundColorSpan span) {
        if (view != null) {
            view.applySpan(span);
        }
    }

    private void showTextOnUi(final String result) {
        if (activity == null) {
            return;
        }

        // The view is checked again inside the runnable because release may clear it before the
        // runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.showRecognizedText(result);
                }
            }
        });
    }

    private void showHelpText() {
        // A missing string resource is logged rather than shown.
        try {
            showToast(buildHelpMessage());
        } catch (Resources.NotFoundException e) {
            logError("ko " + e);
        }
    }

    private void showToast(String message) {
        if (view != null) {
            view.showToast(message);
        }
    }

    private String buildHelpMessage() {
        if (resources == null) {
            return "";
        }

        // Concatenates four resource strings with the literal option name between them.
        return resources.getString(R.string.instructions)
                + "\n" + GOOGLE_OPTION
                + " " + resources.getString(R.string.vtt_google_info)
                + "\n " + resources.getString(R.string.recognition_txts)
                + " " + resources.getString(R.string.default_google_message);
    }

    private void showAlternativeResults(String[] results) {
        // Null or empty arrays show nothing; the first element is also included in what the view
        // gets.
        if (results == null || results.length <= 0) {
            return;
        }

        if (view != null) {
            view.showAlternatives(results, spanOffset);
        }
    }

    private boolean shouldIntercept(boolean isFirstUse) {
        // A missing interceptor never blocks the mic.
        return interceptor != null && interceptor.needsMicPermissionAsk(isFirstUse);
    }

    private void startEngine(Activity activity) {
        initEngineIfNull();

        if (speechEngine != null) {
            speechEngine.start(activity);
        }
    }

    private void dismissDialog(DialogInterface dialog) {
        if (dialog == null) {
            return;
        }

        try {
            dialog.dismiss();
        } catch (Exception e) {
            logError("ko dismiss, EXCEPTION: " + e);
        }
    }

    private boolean containsComma(String[] results) {
        // True if any candidate, lowercased, equals one of the four listed words exactly. Example:
        // "Coma" matches, "una coma" does not. A null entry throws in toLowerCase, is logged and
        // then skipped.
        for (String text : results) {
            try {
                text = text.toLowerCase();
            } catch (Exception e) {
                logError("ko toLowerCase2, EXCEPTION: " + e);
            }

            if (text == null) {
                continue;
            }

            if (text.equals("coma")
                    || text.equals("virgule")
                    || text.equals("virgula")
                    || text.equals("vírgula")) {
                return true;
            }
        }

        return false;
    }

    private boolean containsDot(String[] results) {
        // Same whole-string match as containsComma, against the four listed words that map to ".".
        for (String text : results) {
            try {
                text = text.toLowerCase();
            } catch (Exception e) {
                logError("ko toLowerCase1, EXCEPTION: " + e);
            }

            if (text == null) {
                continue;
            }

            if (text.equals("punto")
                    || text.equals("dot")
                    || text.equals("point")
                    || text.equals("ponto")) {
                return true;
            }
        }

        return false;
    }

    private boolean isViewReady() {
        // Ready means a view exists and reports isReady; results go to the UI only then.
        return view != null && view.isReady();
    }

    private boolean isEngineListening() {
        // With no engine built yet, the controller counts as not listening.
        if (speechEngine != null) {
            return speechEngine.isListening();
        }

        return false;
    }

    private void setListeningActive(boolean listeningVisible) {
        if (view != null) {
            view.setListeningVisible(listeningVisible);
        }
    }

    private void pauseSettingsObserver() {
        if (observeSettings && settingsObserver != null) {
            settingsObserver.pause();
        }
    }

    private boolean isGoogleOption() {
        return GOOGLE_OPTION.equals(recognitionOption);
    }

    private void setRecognizing() {
        if (view != null) {
            view.showRecognizing();
        }
    }

    private void showMicStarted() {
        if (view != null) {
            view.setMicActive();
        }
    }

    private void showMicIdle() {
        if (view != null) {
            view.showRecognitionEnd();
        }
    }

    private void showListeningState() {
        if (view != null) {
            view.setMicIdle();
        }
    }

    private void resetViewState() {
        if (view != null) {
            view.showProgress();
        }
    }

    void setMicEnabled(boolean enabled) {
        if (view != null) {
            view.setMicEnabled(enabled);
        }
    }

    private void setSelection(int start, int end) {
        if (view != null) {
            view.setSelection(start, end);
        }
    }

    /**
     * Fills every cached setting, including mode, which is stored only here; with null preferences
     * the field defaults stay.
     */
    private void loadPreferences(int mode) {
        if (preferences == null) {
            return;
        }

        recognitionOption = preferences.getDisplayName();
        continuousRecognition = preferences.isRecordingEnabled();
        showAlternatives = preferences.isSplit();
        spanColorKey = preferences.getInputDevice();

        this.mode = mode;
        highlightSpan = preferences.createSpanColor(spanColorKey, mode);
        spanOffset = preferences.resolveSpanColor(spanColorKey, mode);

        convertPunctuation = preferences.isPrimary();
        notifierEnabled = preferences.isHeadless();
        startMicOnInit = preferences.isStrictEnabled();
        appendPeriod = preferences.isProcessing();
    }

    private void showMessage(String message) {
        if (view != null) {
            view.showTitledMessage(R.string.attention, message);
        }
    }

    private void openSettings() {
        SettingsLauncher.openSettings(activity);
    }

    private void retryMicrophone() {
        if (view != null) {
            view.onRetryRequested();
        }
    }

    /**
     * Builds a three-button dialog: OK only dismisses, the positive button opens settings and the
     * negative asks the view to retry the mic. Each button dismisses the dialog after its action.
     */
    private void showDialog(Activity activity, String msg) {
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismissDialog(dialog);
            }
        });

        builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openSettings();
                dismissDialog(dialog);
            }
        });

        builder.setNegativeButton(R.string.try_microphone_again, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                retryMicrophone();
                dismissDialog(dialog);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showHelp() {
        // Reads resources directly, so it relies on release not having run yet.
        String msg = resources.getString(R.string.main_help1)
                + "\n\n" + resources.getString(R.string.main_help2)
                + "\n\n" + resources.getString(R.string.main_help3);

        showDialog(activity, msg);
    }

    /**
     * Checks whether the text just before the cursor ends a sentence: a "." right before it, or ".
     * " before it. Example: "Hi. " with cursor 4 reads ' ' then '.' and returns true.
     */
    private boolean containsPunto(Editable s) {
        boolean containsPunto = false;

        if (s == null) {
            return containsPunto;
        }

        int lengtTxt = s.length();
        if (lengtTxt <= 0) {
            return containsPunto;
        }

        int selStart = getCursorPosition();
        if (selStart < 0) {
            return containsPunto;
        }

        String lastChart = null;

        try {
            // With the cursor at 0, charAt(-1) throws; the error is logged and lastChart stays
            // null, so the result is false.
            lastChart = String.valueOf(s.charAt(selStart - 1));
        } catch (Exception e) {
            logError("Error isPuntoBeforeCursor, lastChart, e " + e);
        }

        if (lastChart != null && lastChart.equals(".")) {
            containsPunto = true;
            return containsPunto;
        }

        String beforeLastChart = null;

        try {
            // With the cursor at 1 this index is -1, so only the single-character check above can
            // succeed.
            beforeLastChart = String.valueOf(s.charAt(selStart - 2));
        } catch (Exception e) {
            logError("Error isPuntoBeforeCursor, beforeLastChart, e " + e);
        }

        if (lastChart != null && beforeLastChart != null) {
            if (lastChart.equals(".")
                    || (lastChart.equals(" ") && beforeLastChart.equals("."))) {
                containsPunto = true;
            }
        }

        return containsPunto;
    }

    /**
     * True when the character right before the cursor is "?" or "!"; a cursor at 0 throws silently
     * and gives false.
     */
    private boolean containsQuestion(Editable s) {
        boolean containsQuesion = false;

        if (s == null) {
            return containsQuesion;
        }

        int lengtTxt = s.length();
        if (lengtTxt <= 0) {
            return containsQuesion;
        }

        int selStart = getCursorPosition();
        if (selStart < 0) {
            return containsQuesion;
        }

        String lastChart = null;

        try {
            lastChart = String.valueOf(s.charAt(selStart - 1));
        } catch (Exception e) {
        }

        if (lastChart != null) {
            if (lastChart.equals("?") || lastChart.equals("!")) {
                containsQuesion = true;
            }
        }

        return containsQuesion;
    }

    public void showResultOnUi(String result) {
        if (isViewReady()) {
            showTextOnUi(result);
        }
    }

    private String[] normalizePunctuation(String[] results) {
        // The dot check runs first, so a list that holds both a dot word and a comma word becomes
        // ".". Either match collapses all candidates into a single element, which hides
        // alternatives later.
        if (containsDot(results)) {
            return new String[] { "." };
        }

        if (containsComma(results)) {
            return new String[] { "," };
        }

        return results;
    }

    // Replaces the previously inserted result at the cursor position with the new text.
    private void replaceText(String newText) {
        String textToReplace;
        // The separator depends on the captured editable, which already holds the previous
        // insertion, so any non-empty replacement usually gets a prefix.
        if (!FileNameUtils.isEmpty(newText)) {
            textToReplace = textWithSeparator(newText, editableText);
        } else {
            textToReplace = "";
        }

        // A negative cursor from a failed insertion stops here, before the text or
        // lastInsertedText change.
        if (cursorPosition < 0) {
            return;
        }

        resetView();

        String currentText = lastInsertedText;
        int from = cursorPosition;
        // Example: text "Hi", last insertion " there" at 2 gives "Hi there"; replacing with "here"
        // deletes 2..8 and inserts " here", giving "Hi here".
        int to = from + currentText.length();

        try {
            if (editableText != null) {
                editableText = editableText.delete(from, to);
                editableText = editableText.insert(from, textToReplace);
            }
        } catch (Exception e) {
            logError("ko " + e);
        }

        // Updated even when the edit failed or there is no editable, so a later replace deletes
        // this length.
        lastInsertedText = textToReplace;

        from = cursorPosition;
        int lengthReplace = textToReplace.length();
        to = from + lengthReplace;
        // Selection runs from the end of the new text to the end of the buffer.
        int selectedFrom = to;

        if (editableText != null) {
            highlightRange(from, lengthReplace);
            int selectedTo = editableText.length();
            setSelection(selectedFrom, selectedTo);
        }
    }

    private void resetView() {
        if (view != null) {
            view.clearRecognizedText();
        }
    }

    /**
     * Always reapplies the base span; a range span is added only for non-empty text, so clearText
     * only reapplies it.
     */
    private void highlightRange(int start, int length) {
        if (highlightSpan != null) {
            applyHighlight();

            if (length > 0) {
                int end = length + start;
                int[] range = { start, end };
                applySpanRange(highlightSpan, range);
            }
        }
    }

    private void applySpanRange(ForegroundColorSpan span, int[] range) {
        if (view != null) {
            view.applySpanRange(span, range);
        }
    }

    private void insertTextAtCursor(String text) {
        // Stores the cursor and editable that replaceText later reuses; a negative cursor from the
        // view aborts with a toast.
        cursorPosition = 0;
        cursorPosition = getCursorPosition();

        int selectedFrom = cursorPosition;
        int selectedTo;

        if (cursorPosition < 0) {
            showToast("Opps! cursor position negative");
            return;
        }

        // Cleared first so a failing getEditableText leaves null rather than the previous buffer.
        editableText = null;

        try {
            editableText = getEditableText();
        } catch (Throwable e) {
            logError("ko " + e);
        }

        try {
            if (editableText != null) {
                editableText = editableText.insert(cursorPosition, text);
            }
        } catch (Exception e) {
            logError("ko " + e);
        }

        if (editableText != null) {
            // Highlights the inserted text, then selects from its end to the end of the buffer.
            highlightRange(cursorPosition, text.length());

            selectedFrom = cursorPosition + text.length();
            selectedTo = editableText.length();

            setSelection(selectedFrom, selectedTo);
        }
    }

    private String textWithSeparator(String result, Editable s) {
        // Only non-empty text gets a separator, so the first word in an empty field has no leading
        // space.
        boolean containsText = s != null && s.length() > 0;

        if (containsText) {
            return prefixWithSeparator(result);
        }

        return result;
    }

    private String prefixWithSeparator(String result) {
        StringBuilder builder = new StringBuilder();

        // Example: "world" becomes ".\nworld" with appendPeriod, else " world"; isRepeatedResult
        // strips one or two leading chars to match these forms.
        if (appendPeriod) {
            builder.append(".\n");
            builder.append(result);
        } else {
            builder.append(" ");
            builder.append(result);
        }

        return builder.toString();
    }

    // True when the new text equals the last inserted text without its one- or two-char separator prefix.
    private boolean isRepeatedResult(String newText, String lastText) {
        if (newText == null || lastText == null) {
            return false;
        }

        String lastMinus;
        // Example: last " a" gives "a" and ""; an empty newText then counts as repeated. An empty
        // last text makes both substrings throw, so the result is false.
        int countChars = lastText.length();

        lastMinus = null;

        try {
            lastMinus = lastText.substring(1, countChars);
        } catch (Exception ex) {
            logError("ko " + ex);
        }

        String lastMinus2 = null;

        try {
            lastMinus2 = lastText.substring(2, countChars);
        } catch (Exception ex) {
            logError("ko " + ex);
        }

        return newText.equals(lastMinus) || newText.equals(lastMinus2);
    }

    private void logError(String msg) {
        // Logs through CommonUtils.logDebug under this class's tag.
        CommonUtils.logDebug(tag, msg);
    }

    // Trace hooks; intentionally empty.
    private void traceEvent(String msg) {
    }

    private void traceStep(String msg) {
    }

    private void traceEngine(String msg) {
    }

    @Override
    public void onResults(String[] results) {
        // Empty or missing candidates only toast; lastInsertedText and lastResults stay as they
        // were.
        if (!FileNameUtils.hasElements(results)) {
            showToast("Opps! no results");
            return;
        }

        Editable s = getEditableText();
        // Capitalizes all candidates when appendPeriod is set or the text before the cursor ends a
        // sentence. Example: "Done. " with the cursor at the end.
        boolean capitalize = appendPeriod || containsQuestion(s) || containsPunto(s);
        if (capitalize) {
            results = FileNameUtils.capitalizeAll(results);
        }

        // Runs after capitalizing, but the comparisons lowercase each candidate, so capitalized
        // words still match.
        if (convertPunctuation) {
            results = normalizePunctuation(results);
        }

        // A lone "." or "," is inserted without a separator so it sits directly after the previous
        // word.
        boolean isDotOrComma = isPunctuation(results[0]);
        if (isDotOrComma) {
            lastInsertedText = results[0];
        } else {
            lastInsertedText = textWithSeparator(results[0], s);
        }

        // An empty formatted result resets lastInsertedText, so a later replace deletes nothing.
        if (!FileNameUtils.isEmpty(lastInsertedText)) {
            insertTextAtCursor(lastInsertedText);
        } else {
            lastInsertedText = "";
            showMessageRes(R.string.vtt_need_speak);
        }

        // Several candidates show alternatives only when enabled and not punctuation; a single
        // candidate, including collapsed punctuation, disables the mic button instead.
        boolean moreThanOne = results.length > 1;
        if (moreThanOne) {
            if (showAlternatives && !isDotOrComma) {
                showAlternativeResults(results);
            }
        } else {
            setMicEnabled(false);
        }

        // Stored after formatting, so requestMicPermission sees the processed array.
        lastResults = results;
    }

    private boolean isPunctuation(String result) {
        // Only the exact one-character strings "." and "," count; null gives false.
        return (result != null) && (result.equals(".") || (result.equals(",")));
    }
}
