package com.valrelin.vttvfull.gral.services.mp;

import java.io.File;

/**
 * Events that PlaybackEngine reports to its owner. Positions and durations are in milliseconds.
 */
interface TtsEngine {

    void onError(String message);

    void onPlaybackProgress(int positionMs);

    void onFileSelected(File file);

    void onDurationKnown(int durationMs);

    void onCompletion();

    /**
     * The file could not be opened; the engine is unusable and should be released.
     */
    void onPlayerClosed();

    void onPaused();

    void onTimeUpdated(int durationMs);

    void onProgressUpdated(int positionMs);

    /**
     * A queued file is ready; the owner decides whether to start it.
     */
    void onPlayRequest();

    void onNoMedia();

    /**
     * Playback of a prepared file is about to start.
     */
    void onFinished();
}
