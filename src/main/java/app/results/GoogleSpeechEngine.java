/*
 * Wraps the platform SpeechRecognizer behind SpeechEngine and turns recognizer and dialog outcomes
 * into EngineCallback events. toggleListening uses the listening flag to choose between
 * startListening and stopListening. onError and a final onResults clear that flag again, unless
 * continuous mode restarts listening after a result. The dialog path runs from start to the owner
 * passing its activity result to handleActivityResult; both paths build their request in
 * buildIntent and hand alternatives to deliver. destroy nulls the context, callback and
 * recognizer, and the callback null checks then keep later events silent.
 */
package app.results;

import com.valrelin.vttvfull.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.List;

/**
 * The platform's speech recognizer. In the screen, SpeechRecognizer listens and reports through
 * RecognitionListener; start opens the system's recognition dialog instead. Both give their
 * alternatives, best first, to EngineCallback.onResults. Use it on the main thread.
 */
class GoogleSpeechEngine implements SpeechEngine, RecognitionListener {

    /**
     * Request code of the recognition dialog; handleActivityResult ignores every other code.
     */
    static final int REQUEST_RECOGNIZE = 7301;

    /**
     * Asks for up to five alternatives per recognition; the recognizer may return fewer.
     */
    private static final int MAX_RESULTS = 5;

    private Context context;
    private EngineCallback callback;
    private SpeechRecognizer recognizer;
    /**
     * True from startListening until stopListening, cancel, destroy, onError, or a final onResults
     * outside continuous mode.
     */
    private boolean listening;
    /**
     * Read only in onResults, so a change takes effect at the next result.
     */
    private boolean continuous;

    GoogleSpeechEngine(Context context, EngineCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * A toggle during a session stops it instead of starting a second one.
     */
    @Override
    public void toggleListening() {
        if (listening) {
            stopListening();
        } else {
            startListening();
        }
    }

    /**
     * The dialog gets the same request as the screen's recognizer plus the prompt.
     */
    @Override
    public void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = buildIntent();
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.instructions));
        try {
            activity.startActivityForResult(intent, REQUEST_RECOGNIZE);
        } catch (ActivityNotFoundException e) {
            // No activity answers the recognize intent. The listening flag is left untouched,
            // since this path never sets it.
            if (callback != null) callback.onRecognitionUnavailable();
        }
    }

    /**
     * A cancelled dialog only refreshes the view; either way the mic is idle again.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_RECOGNIZE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            // RESULT_OK with null data falls through to the last branch and is reported as a
            // recognition error.
            deliver(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onInputStateRefresh();
        } else {
            callback.onRecognitionError();
        }
        // callback is checked again because the owner code run above may call destroy, which sets
        // it to null.
        if (callback != null) callback.onMicIdle();
    }

    /**
     * Only a listening recognizer reports the reset.
     */
    @Override
    public void cancel() {
        // The flag is read before it is cleared, so onEngineReset fires only when a session was
        // active. Cancelling an idle engine still cancels the recognizer, without reporting.
        boolean wasListening = listening;
        listening = false;
        if (recognizer != null) {
            recognizer.cancel();
        }
        if (wasListening && callback != null) {
            callback.onEngineReset();
        }
    }

    @Override
    public void destroy() {
        listening = false;
        if (recognizer != null) {
            recognizer.destroy();
        }
        recognizer = null;
        callback = null;
        context = null;
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    @Override
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    /**
     * Without a recognition service on the device nothing starts. Without a network the recognizer
     * is asked to work offline.
     */
    private void startListening() {
        if (context == null || callback == null) {
            return;
        }
        // Checked before a recognizer is created, so none is built on devices without a
        // recognition service.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            callback.onRecognitionUnavailable();
            return;
        }
        // Created once and reused across sessions; cancel and stopListening keep it, and only
        // destroy releases it.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        callback.onPauseRequested();
        callback.onRecognitionStart();
        // listening turns true just before startListening, so the next toggle stops this session.
        listening = true;
        recognizer.startListening(buildIntent());
        callback.onListeningStateRequested();
    }

    /**
     * What was heard so far still arrives in onResults, but listening does not start again.
     */
    private void stopListening() {
        listening = false;
        if (recognizer != null) {
            recognizer.stopListening();
        }
        if (callback != null) {
            callback.onNotifierDismissed();
            callback.onMicIdle();
        }
    }

    private Intent buildIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, MAX_RESULTS);
        if (context != null) {
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        }
        // Offline is preferred only when a callback exists and reports no network; with no
        // callback the flag is false.
        intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE,
                callback != null && !callback.isNetworkAvailable());
        return intent;
    }

    private void deliver(List<String> results) {
        if (callback == null) {
            return;
        }
        if (results == null || results.isEmpty()) {
            callback.onRecognitionEmpty();
        } else {
            // The list is copied into an array in the recognizer's order, best alternative first.
            callback.onResults(results.toArray(new String[0]));
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (callback != null) callback.onMicStarted();
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        if (callback != null) callback.onEngineReady();
    }

    /**
     * Every error ends the listening; the mic goes idle before the error is told.
     */
    @Override
    public void onError(int error) {
        // Cleared before the callback check, so the flag stays correct even after destroy.
        listening = false;
        if (callback == null) {
            return;
        }
        callback.onMicIdle();
        // Error codes not listed here take the default branch. Example: ERROR_SPEECH_TIMEOUT gives
        // onMicIdle, then onSpeechTimeout.
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                callback.onNetworkError();
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                callback.onNoResults();
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                callback.onSpeechTimeout();
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                callback.onRecognitionBusy();
                break;
            // A missing record-audio permission reaches the owner as a help request.
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                callback.onHelpRequested();
                break;
            // ERROR_CLIENT is reported as an engine reset, not as an error.
            case SpeechRecognizer.ERROR_CLIENT:
                callback.onEngineReset();
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                callback.onEngineError(R.string.sr_audio_error);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                callback.onStatusCode(R.string.sr_server_error);
                break;
            default:
                callback.onRecognitionError();
                break;
        }
    }

    /**
     * In continuous mode the recognizer listens again right after delivering, until the user
     * stops it.
     */
    @Override
    public void onResults(Bundle results) {
        // A null bundle or a missing list reaches deliver as null and becomes onRecognitionEmpty.
        deliver(results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null);
        // Example: with continuous on and listening true, a result is delivered and listening
        // restarts, with no onMicIdle or onRecognitionDone. Once stopListening clears the flag,
        // the next result ends the session with both calls.
        if (listening && continuous && recognizer != null) {
            recognizer.startListening(buildIntent());
            return;
        }
        listening = false;
        if (callback != null) {
            callback.onMicIdle();
            callback.onRecognitionDone();
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
