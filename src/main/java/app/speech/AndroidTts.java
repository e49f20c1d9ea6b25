/*
 * Drives the Android TextToSpeech engine behind the TtsEngine interface and turns its callbacks
 * into Listener events. initIfNeeded creates the engine once; the asynchronous init result sets
 * initialized and, on success, attaches the progress listener before reporting onInitOk. Speaking,
 * pitch and rate calls are ignored until initialized is true, and the three file-output calls also
 * need a live engine. Finished utterances are routed by id: three fixed ids drive the save and
 * share sequence, and any other id, such as a line number from speakLine, goes to the pause-aware
 * default handler.
 */
package app.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;

class AndroidTts extends AbstractTts {

    /**
     * Kept in a field so clearListener and destroy can drop it; initIfNeeded recreates it when it
     * is null.
     */
    private TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            AndroidTts.this.handleInit(status);
        }
    };

    /**
     * Null until initIfNeeded runs and again after destroy.
     */
    private TextToSpeech engine;

    AndroidTts(Context context, TtsEngine.Listener listener) {
        super(context, listener);
    }

    /**
     * Reports the saved file once: clearing saving first means a repeated share completion with no
     * new save gives no second onFileSaved.
     */
    private void finishSave() {
        if (saving) {
            saving = false;
            if (listener != null) {
                listener.onFileSaved(outputFile);
            }
        }
    }

    private void handleUtteranceDone(String utteranceId) {
        log("onDoneUtterance " + utteranceId + " isPaused: " + paused);
        // Example: two one_more completions and then last report onSaveOneMore(1),
        // onSaveOneMore(2) and onSaveLast(3), after which saveCount is back at 1 for the next
        // sequence.
        switch (utteranceId) {
            case "utterance_id_save_voz_last":
                if (listener != null) {
                    listener.onSaveLast(saveCount);
                }
                saveCount = 1;
                break;
            case "utterance_id_share_voz":
                finishSave();
                break;
            case "utterance_id_save_voz_one_more":
                if (listener != null) {
                    listener.onSaveOneMore(saveCount);
                }
                saveCount++;
                break;
            default:
                // Any other id, including the line numbers from speakLine, is forwarded only while
                // not paused.
                onUtteranceDone(utteranceId);
        }
    }

    /**
     * Error callback that carries a code: it marks playback paused so later completions are not
     * forwarded, then passes the engine's readiness and a message for the code.
     */
    private void handleError(String utteranceId, int nError) {
        log("onError NEW " + utteranceId + ", " + nError);
        paused = true;
        if (listener != null) {
            listener.onError(TtsUtils.isEngineReady(engine), TtsUtils.errorMessage(nError));
        }
    }

    /**
     * Error callback without a code: same pause, but it reports through onErrorUtterance.
     */
    private void handleErrorOld(String utteranceId) {
        log("onErrorUtteranceOLD " + utteranceId);
        paused = true;
        if (listener != null) {
            listener.onErrorUtterance(TtsUtils.isEngineReady(engine));
        }
    }

    private void handleInit(int status) {
        // On success the progress listener and onInitOk need the engine; if engine is null here,
        // only the flag is set and no onInitOk is sent.
        if (status == TextToSpeech.SUCCESS) {
            log("onInit Tts ok");
            initialized = true;
            if (engine != null) {
                attachProgressListener();
                if (listener != null) {
                    listener.onInitOk();
                }
            }
        } else {
            log("onInit ko");
            initialized = false;
            if (listener != null) {
                listener.onInitFailed();
            }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private void attachProgressListener() {
        if (engine != null) {
            // Both onError forms are overridden; the two-argument form runs the base
            // implementation first and then handleError.
            engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onDone(String utteranceId) {
                    AndroidTts.this.handleUtteranceDone(utteranceId);
                }

                @Override
                public void onError(String utteranceId) {
                    AndroidTts.this.handleErrorOld(utteranceId);
                }

                @Override
                public void onStart(String utteranceId) {
                    log("Utterance onStart, utteranceId: " + utteranceId);
                }

                @Override
                public void onError(String utteranceId, int i) {
                    super.onError(utteranceId, i);
                    AndroidTts.this.handleError(utteranceId, i);
                }
            });
        }
    }

    @Override
    public void speakToFile(File file, String utteranceId) {
        if (engine != null && initialized) {
            // Records the target file and sets saving so the share completion can report it
            // through finishSave; before init the call does nothing.
            outputFile = file;
            saving = true;
            TtsUtils.speakTo(engine, utteranceId, file);
        }
    }

    @Override
    public void pause() {
        log("pause");
        super.pause();
        // paused is set before the engine stops, so any default-id completion seen afterward is
        // not forwarded.
        TtsUtils.stop(engine);
    }

    @Override
    public boolean isSpeaking() {
        // Stays false when there is no engine or the query throws.
        boolean speaking = false;
        if (engine != null) {
            try {
                speaking = engine.isSpeaking();
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
        return speaking;
    }

    @Override
    public void setPitch(float pitch) {
        log("setPitch  isInitTtsOk" + initialized);
        // Before init the pitch is dropped, not kept for later.
        if (initialized) {
            try {
                if (engine != null) {
                    engine.setPitch(pitch);
                }
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
    }

    @Override
    public void synthesizeToFile(File file, String utteranceId) {
        // Sets saving but leaves outputFile unchanged, so onFileSaved reports the file last given
        // to speakToFile.
        if (file != null && engine != null && initialized) {
            saving = true;
            TtsUtils.synthesizeTo(engine, utteranceId, file);
        }
    }

    @Override
    public void destroy() {
        log("destroy TtsGoogleImpl");
        // The init listener is dropped and the engine shut down before the base class clears
        // listener and context; nulling engine lets a later initIfNeeded build a new one.
        initListener = null;
        TtsUtils.shutdown(engine);
        engine = null;
        super.destroy();
    }

    @Override
    public boolean initIfNeeded() {
        // Returns true only when it starts a new engine; the init result comes later through
        // handleInit, so speaking waits for initialized.
        if (engine == null) {
            log("initAndroidTtsIfNull, init new TextToSpeech V165 DESCUBIERTO bug?");
            if (listener != null) {
                listener.onInitStarting();
            }
            if (initListener == null) {
                // destroy() and clearListener() drop the init listener
                initListener = new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        AndroidTts.this.handleInit(status);
                    }
                };
            }
            engine = new TextToSpeech(context, initListener);
            return true;
        } else {
            log("initAndroidTtsIfNull, already initiated TextToSpeech");
            return false;
        }
    }

    @Override
    public void setPitchAndRate(float pitch, float speechRate) {
        // Each setter is guarded by initialized on its own, so before init both values are lost.
        setPitch(pitch);
        setSpeechRate(speechRate);
    }

    @Override
    public void speakLine(String text, int lineNumber) {
        log("speakLine " + lineNumber);
        if (initialized) {
            if (listener != null) {
                listener.onSpeakStart();
            }
            try {
                // The line number becomes the utterance id, so its completion goes to the default
                // branch of handleUtteranceDone.
                String utteranceId = String.valueOf(lineNumber);
                // paused is cleared before queueing so completions are forwarded; QUEUE_ADD
                // appends after speech already queued.
                paused = false;
                if (engine != null) {
                    engine.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
                }
            } catch (Exception e) {
                // A failed speak puts the engine back to paused and reports onSpeakFailed.
                paused = true;
                if (listener != null) {
                    listener.onSpeakFailed();
                }
                logError("Error speakLine  e " + e);
            }
        }
    }

    @Override
    public void setSpeechRateAndPitch(float speechRate, float pitch) {
        if (initialized) {
            TtsUtils.setSpeechRateAndPitch(engine, speechRate, pitch);
        }
    }

    @Override
    public void setSpeechRate(float speechRate) {
        if (initialized) {
            try {
                if (engine != null) {
                    engine.setSpeechRate(speechRate);
                }
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    public void clearListener() {
        if (engine != null) {
            // Detaches progress callbacks; with initListener null, the next initIfNeeded builds a
            // fresh one.
            engine.setOnUtteranceProgressListener(null);
        }
        initListener = null;
    }

    @Override
    public void saveSpeechToFile(File file, String utteranceId) {
        // As with synthesizeToFile, outputFile is not updated here.
        if (file != null && engine != null && initialized) {
            saving = true;
            TtsUtils.saveTo(engine, utteranceId, file);
        }
    }
}
