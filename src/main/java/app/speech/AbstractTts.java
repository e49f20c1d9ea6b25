/*
 * Shared state and default behaviour for speech engines: the context, listener, save target and
 * the saving, paused and initialized flags that subclasses read and set. A new engine starts
 * paused and uninitialized; stop, pause and cancel only set paused, and destroy drops the listener
 * and context so later callbacks are skipped.
 */
package app.speech;

import android.content.Context;

import java.io.File;

public abstract class AbstractTts implements TtsEngine {

    Context context;
    TtsEngine.Listener listener;
    File outputFile;
    /**
     * Starts at 1; the subclass's save callbacks advance and reset it.
     */
    int saveCount = 1;
    boolean saving, paused, initialized;

    AbstractTts(Context context, TtsEngine.Listener listener) {
        this.context = context;
        this.listener = listener;
        this.saving = false;
        this.paused = true;
        this.initialized = false;
    }

    @Override
    public void stop() {
        paused = true;
    }

    @Override
    public void pause() {
        log("pause");
        paused = true;
    }

    @Override
    public void destroy() {
        listener = null;
        context = null;
    }

    @Override
    public void cancel() {
        paused = true;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Empty hooks here; subclasses can override them to record messages.
     */
    protected void log(String message) {
    }

    protected void logError(String message) {
    }

    /**
     * Forwards a finished utterance only while playing and before destroy, so once paused is set
     * its completions are swallowed.
     */
    void onUtteranceDone(String utteranceId) {
        log("onDoneUtteranceDefault " + paused);
        if (!paused && listener != null) {
            listener.onUtteranceDone(utteranceId);
        }
    }
}
