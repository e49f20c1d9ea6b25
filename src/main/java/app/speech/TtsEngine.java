/*
 * Contract for a speech engine: its lifecycle through initIfNeeded, destroy and clearListener,
 * speaking lines or writing speech to files, playback control and voice tuning, plus a nested
 * Listener that receives init, progress, error and save-sequence events.
 */
package app.speech;

import java.io.File;

interface TtsEngine {
    void destroy();

    void clearListener();

    /**
     * Returns whether a new engine was started.
     */
    boolean initIfNeeded();

    void setSpeechRateAndPitch(float speechRate, float pitch);

    void speakLine(String text, int lineNumber);

    void speakToFile(File file, String utteranceId);

    void saveSpeechToFile(File file, String utteranceId);

    void synthesizeToFile(File file, String utteranceId);

    void cancel();

    void stop();

    void pause();

    boolean isPaused();

    boolean isSpeaking();

    void setPitch(float pitch);

    void setPitchAndRate(float pitch, float speechRate);

    void setSpeechRate(float speechRate);

    /**
     * In onError and onErrorUtterance, AndroidTts fills the boolean with the engine's readiness.
     */
    interface Listener {

        void onFileSaved(File file);

        void onInitFailed();

        void onInitOk();

        void onInitStarting();

        void onUtteranceDone(String utteranceId);

        void onError(boolean isSelection, String errorMessage);

        void onErrorUtterance(boolean isSelection);

        void onSpeakStart();

        void onSpeakFailed();

        void onSaveLast(int saveCount);

        void onSaveOneMore(int saveCount);
    }
}
