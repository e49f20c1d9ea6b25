package app.results;

import android.app.Activity;
import android.content.Intent;

/**
 * A speech recognizer behind VoiceTextController: in the screen (toggleListening) or through the
 * system's recognition dialog (start, answered in handleActivityResult).
 */
interface SpeechEngine {

    void toggleListening();

    void start(Activity activity);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void cancel();

    void destroy();

    boolean isListening();

    /**
     * When set, listening starts again after each result until the user stops it.
     */
    void setContinuous(boolean continuous);

    /**
     * Recognition events reported back to the owner.
     */
    interface EngineCallback {

        void onInputStateRefresh();

        void onNotifierDismissed();

        /**
         * Sent just before listening starts, so the owner can silence the audio.
         */
        void onPauseRequested();

        void onListeningStateRequested();

        void onInfoRequested();

        void onMicStarted();

        void onMicIdle();

        void onEngineReady();

        void onEngineError(int messageRes);

        void onNoResults();

        void onEngineReset();

        void onRecognitionError();

        void onRecognitionEmpty();

        void onRecognitionUnavailable();

        void onRecognitionBusy();

        void onRecognitionDone();

        void onRecognitionStart();

        void onSpeechTimeout();

        void onHelpRequested();

        boolean isNetworkAvailable();

        void onNetworkError();

        void onStatusCode(int stringRes);

        void onResults(String[] results);
    }
}
