/*
 * Coordinates a speech engine, a countdown timer and a notification on behalf of a SpeechView,
 * turning their callbacks into view updates that are mostly posted to the activity's UI thread.
 * Speed, pitch, repeat count, newline trimming and play-on-init come from TtsPreferences at
 * construction and again in refreshSettings. A request to speak text or a file made while the
 * engine is still starting is parked in pendingAction with savedText or savedFile and replayed in
 * onInitOk. The engine is created lazily by initTtsIfNull, and destroy2 releases the engine and
 * timer and nulls every collaborator field.
 */
package app.speech;

import app.countdown.CountdownTimer;
import app.resources.StringIds;
import app.ui.ShareIntents;
import app.ui.TtsPreferences;
import app.ui2.MessageBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.vttvfull.gral.notification.recognition_tts.BaseNotificationRecognitionTts;
import com.valrelin.vttvfull.gral.notification.recognition_tts.TtsNotification;

import java.io.File;

/**
 * Implements all three listener interfaces, so engine, countdown and notification callbacks all
 * arrive on this one object and share its fields.
 */
public class SpeechController
        implements TtsEngine.Listener,
        CountdownTimer.CountdownListener,
        BaseNotificationRecognitionTts.TtsListener {

    /**
     * Every display change goes through this interface; the controller null-checks the view before
     * each call because destroy2 sets it to null.
     */
    public interface SpeechView {
        void showSpeech(String text);
        void showTextLine(String text);
        void showTitle(String title);
        void showFileError();
        void showMessageRes(int res);
        void showNoFile();
        void showTooLong(int length, int limit);
        void showSaving();
        void clearDisplay();
        void playCurrentLine();
        void showReady();
        void showStarted();
        void showStopped();
        void showPlaying();
        void onViewDone();

        void updateSpeedView(int speed, int pitch);

        void setSpeedView(int speed);

        void setPitchView(int pitch);

        void showToast(String text);

        void hideProgress();

        void hideControls();

        void hideTitle();

        void hideLoading();

        void showStatus(String text, boolean send);

        void showNotice(String text);

        void showIdle();

        void showPaused();

        void resetProgress();

        void refreshCount();

        /**
         * A null result counts as no file: saveVoiceFile then skips saving, and speakSavedFile
         * reports showFileError.
         */
        File getFileFor(String text, String fullText);

        void incrementRepeat();

        /**
         * Read through isViewSpeaking, which answers false when there is no view.
         */
        boolean isPlaying();

        /**
         * Gates onInitOk's replay of queued work; isViewReady answers true when there is no view.
         */
        boolean isReadyToSpeak();
    }

    private Activity activity;
    private Context context;
    private TtsPreferences settings;
    private MessageBuilder formatter;
    private Resources resources;
    private SpeechView view;
    private CountdownTimer cdtTimer;
    private TtsEngine ttsEngine;
    private TtsNotification recognitionTts;
    /**
     * Set true by onPause and false by onPauseRecognition; while true, the done handlers stop the
     * notification and pause the engine instead of updating the view, and startCdtIfPref does
     * nothing.
     */
    private boolean active;
    /**
     * Preference indices, not engine factors; settings.getSpeedFactor and getPlaybackRate convert
     * them. The defaults of 2 remain only when no settings are supplied.
     */
    private int speedRate = 2, pitchRate = 2;
    private boolean playOnInit;
    /**
     * repeatCount is the number of passes wanted and repeatCounter the current pass, counting from
     * 1.
     */
    private int repeatCount = 1, repeatCounter = 1;
    private boolean repeatEnabled;
    private boolean trimNewlines = true;
    /**
     * Holds 0 for nothing queued, stateFile for a queued file or stateText for queued text;
     * onInitOk clears it after handling, but it stays set when onInitOk returns early.
     */
    private int pendingAction = 0;
    private String text, savedText;
    private File savedFile;
    private boolean pendingStatus;
    private String fullText;

    /**
     * These values match the literal cases 1 and 2 in onInitOk's switch, so they must change
     * together.
     */
    private final int stateIdle = 0;
    private final int stateFile = 1;
    private final int stateText = 2;

    /**
     * The activity must be an AppCompatActivity, because initRecognitionTts casts it when
     * attaching the notification.
     */
    SpeechController(Activity activity, Context context,
                  MessageBuilder formatter, Resources resources,
                  TtsPreferences settings,
                  SpeechView view) {

        this.activity = activity;
        this.context = context;
        this.formatter = formatter;
        this.resources = resources;
        this.settings = settings;
        this.view = view;
        active = false;

        if (this.settings != null) {
            speedRate = this.settings.getSpeedIndex();
            pitchRate = this.settings.getBitRateInt();
            playOnInit = this.settings.isEditable();
            trimNewlines = this.settings.isLargeLayout();
            repeatCount = this.settings.getStaggerCount();
            // For example a stagger count of 3 turns repeating on, while 1 leaves it off.
            if (repeatCount != 1) {
                repeatEnabled = true;
            }
        }

        // The engine is created here only when play-on-init is set; the notification is always
        // created.
        initTtsOnInit();
        initRecognitionTts();
    }

    private void initTtsOnInit() {
        logDebug("initAndroidTtsIfNullIfPrefPlayOnInitTrue");
        if (playOnInit) {
            initTtsIfNull();
        }
    }

    /**
     * Any earlier notification is dropped and a fresh one registers this controller as its
     * listener before attaching to the activity.
     */
    private void initRecognitionTts() {
        if (recognitionTts != null) {
            recognitionTts = null;
        }
        recognitionTts = new TtsNotification(context);
        recognitionTts.setTtsListener(this);
        recognitionTts.attach((AppCompatActivity) activity);
    }

    /**
     * Posting through runOnUiThread lets engine callbacks call this from any thread; the view is
     * checked again at run time since destroy2 may have cleared it in between.
     */
    private void showOnUi(final String text) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.showSpeech(text);
                        view.showTextLine(text);
                    }
                }
            });
        }
    }

    /**
     * With repeatCount 3 the first finished pass moves the counter to 2 and returns true, the
     * second moves it to 3 and returns true, the third moves it to 4, resets it to 1 and returns
     * false. The replay itself is left to the view's incrementRepeat.
     */
    private boolean retryRepeat() {
        if (repeatEnabled) {
            repeatCounter++;
            if (repeatCounter <= repeatCount) {
                if (view != null) view.incrementRepeat();
                flushPendingStatus();
                return true;
            }
            repeatCounter = 1;
        }
        return false;
    }

    private boolean isViewSpeaking() {
        return view != null ? view.isPlaying() : false;
    }

    private boolean isViewReady() {
        return view != null ? view.isReadyToSpeak() : true;
    }

    private boolean isSpeaking() {
        return ttsEngine != null ? ttsEngine.isSpeaking() : false;
    }

    private boolean isCdtRunning() {
        return cdtTimer != null ? cdtTimer.isRunning() : false;
    }

    /**
     * Exceptions from File.exists, such as a SecurityException, are logged and treated as a
     * missing file.
     */
    private boolean fileExists(File file) {
        if (file == null) {
            return false;
        }
        try {
            return file.exists();
        } catch (Exception e) {
            logError("ko " + e);
            return false;
        }
    }

    private File getVoiceFile(String t, String fullText) {
        return view != null ? view.getFileFor(t, fullText) : null;
    }

    /**
     * Used for the last or only piece of text: the target file must already exist, otherwise the
     * view shows the file error and nothing is synthesized.
     */
    private void speakSavedFile(String t, String fullText) {
        File f = getVoiceFile(t, fullText);
        if (fileExists(f)) {
            if (ttsEngine != null) ttsEngine.synthesizeToFile(f, fullText);
        } else if (view != null) {
            view.showFileError();
        }
    }

    /**
     * Used for intermediate chunks; unlike speakSavedFile it does not require the file to exist
     * first.
     */
    private void saveVoiceFile(String t, String fullText) {
        File f = getVoiceFile(t, fullText);
        if (f != null && ttsEngine != null) {
            ttsEngine.saveSpeechToFile(f, fullText);
        }
    }

    /**
     * Separates a null file (showNoFile) from a file that does not exist (showFileError) before
     * handing the file to the engine.
     */
    private void saveAndSpeakFile(File file, String fullText) {
        if (file != null) {
            if (fileExists(file)) {
                if (view != null) view.showSaving();
                if (ttsEngine != null) ttsEngine.speakToFile(file, fullText);
            } else if (view != null) {
                view.showFileError();
            }
        } else if (view != null) {
            view.showNoFile();
        }
    }

    /**
     * Keeps only the first 40 characters for file naming, so a 50-character title becomes 40; null
     * and shorter input pass through unchanged.
     */
    private String truncateText(String input) {
        if (input != null && input.length() > 40) {
            try {
                return input.substring(0, 40);
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
        return input;
    }

    /**
     * Detaching the listener stops notification events from reaching this controller.
     */
    private void pauseRecognition() {
        if (recognitionTts != null) {
            recognitionTts.clearTtsListener();
        }
    }

    /**
     * The notification is marked as playing only while the engine is actually speaking.
     */
    private void resumeRecognition() {
        if (isSpeaking() && recognitionTts != null) {
            recognitionTts.setPlaying(true);
        }
    }

    private void stopRecognitionTts() {
        if (recognitionTts != null) {
            recognitionTts.setPlaying(false);
            recognitionTts.refreshNotification();
        }
    }

    void stopRecognitionNotifier() {
        if (recognitionTts != null) {
            recognitionTts.refreshNotification();
        }
    }

    /**
     * Marks the notification stopped, then asks the view on the UI thread to refresh its count.
     */
    private void stopRecognitionAndNotify() {
        if (recognitionTts != null) {
            recognitionTts.setPlaying(false);
        }
        notifyViewRecognition();
    }

    /**
     * Stores the index, persists it, and pushes the converted factor to the engine; without
     * settings only the field changes.
     */
    private void setSpeedRate(int speedRate) {
        this.speedRate = speedRate;
        if (settings != null) {
            settings.setSpeed(speedRate);
            float f = settings.getSpeedFactor(speedRate);
            if (ttsEngine != null) ttsEngine.setSpeechRate(f);
        }
    }

    private void setPitchRate(int pitchRate) {
        this.pitchRate = pitchRate;
        if (settings != null) {
            settings.setBitRate(pitchRate);
            float f = settings.getPlaybackRate(pitchRate);
            if (ttsEngine != null) ttsEngine.setPitch(f);
        }
    }

    /**
     * Falls back to a factor of 1.0 for both values when there are no settings; note the engine
     * call takes pitch before rate.
     */
    private void applySpeed(int speedRate, int pitchRate) {
        float speedRate2 = 1.0f, pitchRate2 = 1.0f;
        if (settings != null) {
            speedRate2 = settings.getSpeedFactor(speedRate);
            pitchRate2 = settings.getPlaybackRate(pitchRate);
        }
        if (ttsEngine != null) ttsEngine.setPitchAndRate(pitchRate2, speedRate2);
    }

    /**
     * The engine gets the application context; a second call keeps the existing engine instead of
     * creating another.
     */
    private void initTtsGoogleImp() {
        if (ttsEngine == null) {
            logDebug("initTtsGoogleImp, init new TtsGoogleImp" );
            ttsEngine = new AndroidTts(context.getApplicationContext(), this);
        } else {
            logDebug("initTtsGoogleImp, already initiated TtsGoogleImp" );
        }

    }

    /**
     * Builds a line such as "prefix suffix 3" from two resource strings and the repeat count, then
     * clears the flag so it is shown once.
     */
    private void flushPendingStatus() {
        if (pendingStatus) {
            if (resources != null) {
                String text = resources.getString(StringIds.repeatPrefix)
                        + " " + resources.getString(StringIds.repeatSuffix)
                        + " "
                        + repeatCount;
                if (view != null) view.showSpeech(text);
            }
            pendingStatus = false;
        }
    }

    private void viewStopRecognition() {
        if (view != null) view.hideTitle();
    }

    private void viewShowNext() {
        if (view != null) {
            view.showPlaying();
        }
    }

    private void viewHideBar() {
        if (view != null) {
            view.showPaused();
        }
    }

    private void notifyViewRecognition() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (view != null) {
                        view.refreshCount();
                    }
                }
            });
        }
    }

    private void stopRecognitionUi() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (active && recognitionTts != null) {
                        recognitionTts.setPlaying(false);
                    }
                }
            });
        }
    }

    /**
     * Decision when speech ends: if active and the view was playing, stop the notification and
     * pause the engine; if not active, the engine is idle and the view was playing, show the
     * playing state.
     */
    private void onTtsDoneUi(final boolean wasPlaying){
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (active) {
                    if (wasPlaying) {
                        stopRecognitionAndNotify();
                        restartRecognition();
                    }
                } else if (!isSpeaking() && wasPlaying) {
                    viewShowNext();
                }
            }
        });
    }

    /**
     * Same decision as onTtsDoneUi, except the inactive branch shows the paused state instead of
     * the playing state.
     */
    private void onCdtDoneUi(final boolean wasPlaying) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (active) {
                    if (wasPlaying) {
                        stopRecognitionAndNotify();
                        restartRecognition();
                    }
                } else if (!isSpeaking() && wasPlaying) {
                    viewHideBar();
                }
            }
        });
    }

    /**
     * The notification is set to the opposite of the engine's current speaking state, then the
     * view refreshes its count.
     */
    @Override
    public void onTtsToggle() {
        if (recognitionTts != null) {
            recognitionTts.setPlaying(!isSpeaking());
        }
        notifyViewRecognition();
    }

    @Override
    public void onRecognitionPartial(String text) {
        if (view != null) {
            view.showTitle(text);
        }
    }

    @Override
    public void onInitStarting() {
        if (view != null) view.showStarted();
    }

    @Override
    public void onSpeakStart() {
        if (view != null) view.showStopped();
    }

    /**
     * Speed and pitch are applied first so that any replayed request uses them; an unready view or
     * play-on-init ends the handling before the queued action runs.
     */
    @Override
    public void onInitOk() {
        if (view != null) {
            view.hideProgress();
        }
        applySpeed(speedRate, pitchRate);
        if (!isViewReady()) {
            return;
        }
        if (playOnInit) {
            onCdtDoneUi(isViewSpeaking());
            return;
        }
        switch (pendingAction) {
            case 1: saveAndSpeakFile(savedFile, savedText); break;
            case 2: speakText(text, savedText); break;
            default: onTtsDoneUi(isViewSpeaking()); break;
        }
        pendingAction = 0;
    }

    @Override
    public void onInitFailed() {
        if (view != null) view.hideProgress();
        // An empty message is shown when resources are gone.
        showOnUi(resources != null ? resources.getString(StringIds.loadingMessage) : "");
    }

    @Override
    public void onSpeakFailed() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (view != null) view.clearDisplay();
                    if (view != null) view.showMessageRes(StringIds.speakFailedMessage);
                }
            });
        }
    }

    /**
     * Nothing happens when the engine is paused; otherwise the toast appears only once retryRepeat
     * reports no further pass is due.
     */
    @Override
    public void onUtteranceDone(final String t) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (ttsEngine != null && ttsEngine.isPaused()) {
                        return;
                    }
                    if (!retryRepeat() && view != null) {
                        view.showToast(t);
                    }
                }
            });
        }
    }

    /**
     * A count message is shown only when more than one file is involved.
     */
    @Override
    public void onSaveOneMore(int size) {
        if (size > 1 && formatter != null) {
            String msg = formatter.buildCountMessage(size);
            if (view != null) view.showStatus(msg, true);
        }
    }

    /**
     * Sleeps 1.5 seconds on the calling thread, clears the status, then shares the file on the UI
     * thread; a null file or a failed share both end in the fileSaveError message. An interrupted
     * sleep shows a notice but still continues.
     */
    @Override
    public void onFileSaved(final File file) {
        if (activity != null) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                if (view != null) view.showNotice("sleeping Exception!");
                logError("ko " + e);
            }
            if (view != null) view.showStatus("", false);
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (file != null) {
                            boolean shared = ShareIntents.shareAudioFile(activity, file);
                            if (!shared && view != null) view.showMessageRes(StringIds.fileSaveError);
                        } else if (view != null) {
                            view.showMessageRes(StringIds.fileSaveError);
                        }
                    }
                });
            }
        }
    }

    /**
     * Resets and hides progress, then shows an error title joined from four resource strings and a
     * notice with the last saved size.
     */
    @Override
    public void onSaveLast(int size) {
        if (view != null) {
            view.resetProgress();
            view.hideProgress();
            if (resources != null) {
                String sizeText = resources.getString(StringIds.lastSavedLabel) + " " + size;
                String titleText = resources.getString(StringIds.saveErrorTitle) + ":\n"
                        + resources.getString(StringIds.retryHint) + " - "
                        + resources.getString(StringIds.checkHint) + " - "
                        + resources.getString(StringIds.contactHint);
                view.showStatus(titleText, false);
                view.showNotice(sizeText);
            }
        }
    }

    /**
     * The errorSuffix string is appended only when error is false.
     */
    @Override
    public void onErrorUtterance(boolean error) {
        if (view != null) view.hideProgress();
        String errMsg = resources.getString(StringIds.stopMessage);
        if (!error) errMsg += resources.getString(StringIds.errorSuffix);
        if (view != null) view.showNotice(errMsg);
    }

    @Override
    public void onError(boolean error, String msg) {
        if (view != null) view.hideProgress();
        String errMsg = msg;
        if (!error) errMsg += resources.getString(StringIds.errorSuffix);
        if (view != null) view.showNotice(errMsg);
    }

    void showIfNotPlaying(String text, boolean playing) {
        if (!playing && playOnInit && view != null) {
            view.showSpeech(text);
        }
    }

    /**
     * queueText and queueFile treat true as meaning work must wait for onInitOk, and false as
     * meaning they can act at once.
     */
    boolean initTtsIfNull() {
        logDebug("initAndroidTtsIfNull");
        initTtsGoogleImp();
        return ttsEngine != null ? ttsEngine.initIfNeeded() : false;
    }

    /**
     * Text longer than 3850 characters is refused, for example 4000 gives showTooLong(4000, 3850),
     * so through this path splitAndSave only ever takes its single-file branch.
     */
    void speakText(String t, String fullText) {
        text = t;
        this.fullText = fullText;
        int l = fullText.length();
        if (l > 3850) {
            if (view != null) view.showTooLong(l, 3850);
            return;
        }
        splitAndSave();
    }

    /**
     * Called directly, longer text is cut into 3850-character chunks; all but the last are saved
     * with saveVoiceFile and the remainder goes to speakSavedFile.
     */
    void splitAndSave() {
        logDebug( "splitTextAndSaveVoice");
        if (fullText == null) return;
        int l = fullText.length();
        if (l > 0) {
            if (view != null) {
                view.showSaving();
                view.hideLoading();
            }
            int iSpeed = 3850;
            if (l <= iSpeed) {
                speakSavedFile(text, fullText);
            } else {
                int iStart = 0;
                int iEnd = iSpeed;
                int numFilesRecord = 1;
                String chunk = "";
                // Trace for 9000 characters: [0,3850) is saved as name_01 and [3850,7700) as
                // name_02, then substring(7700,11550) throws and the remainder [7700,9000) is
                // spoken as name_03. At exactly 7700 characters the third piece is empty.
                while (true) {
                    logDebug( "start " + iStart + ",  end " + iEnd + ", numFilesRecord " + numFilesRecord);
                    String truncated = truncateText(text);
                    if (truncated == null) {
                        truncated = "";
                    }
                    String t;
                    // Pads the part number to two digits: 1 gives "_01" and 12 gives "_12".
                    if (numFilesRecord < 10) {
                        t = "_0" + numFilesRecord;
                    } else {
                        t = "_" + numFilesRecord;
                    }
                    t = truncated + t;
                    try {
                        chunk = fullText.substring(iStart, iEnd);
                        saveVoiceFile(t, chunk);
                        iStart += 3850;
                        iEnd += 3850;
                        numFilesRecord++;
                    } catch (Exception e) {
                        try {
                            chunk = fullText.substring(iStart, l);
                        } catch (Exception e2) {
                            logError("ko " + e);
                        }
                        speakSavedFile(t, chunk);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Pauses before stopping and clearing the display; a running countdown is cancelled and
     * onCdtFinish is called directly so the view's onViewDone follows.
     */
    void stopAll() {
        if (ttsEngine != null) {
            ttsEngine.pause();
            if (view != null) view.clearDisplay();
            ttsEngine.stop();
            stopRecognitionUi();
        }
        if (isCdtRunning()) {
            if (cdtTimer != null) cdtTimer.cancelTimer();
            if (view != null) {
                view.showTitle("");
                if (formatter != null) {
                    view.showSpeech(formatter.getEditText());
                }
            }
            onCdtFinish();
        } else if (view != null) {
            view.showIdle();
        }
    }

    void stopPlayback() {
        if (ttsEngine != null && ttsEngine.isSpeaking()) {
            ttsEngine.pause();
            if (view != null) view.clearDisplay();
        }
    }

    /**
     * If the engine is not paused it cancels speech, pauses, clears the display and stops any
     * countdown; if it is paused it only hides the title. Without an engine the no-file message is
     * shown.
     */
    void togglePlay() {
        if (ttsEngine != null) {
            if (!ttsEngine.isPaused()) {
                ttsEngine.cancel();
                restartRecognition();
                stopSpeechAndNotify();
            } else {
                viewStopRecognition();
            }
        } else if (view != null) {
            view.showMessageRes(StringIds.noFileMessage);
        }
    }

    /**
     * Only a running countdown is affected: it is cancelled and the view shows the cancel text.
     */
    void stopSpeechAndNotify() {
        if (isCdtRunning()) {
            if (cdtTimer != null) cdtTimer.cancelTimer();
            if (view != null) {
                view.showTitle("");
                if (formatter != null) view.showSpeech(formatter.getCancelText());
            }
        }
    }

    /**
     * Playing clears the notification's playing flag before refreshing it; otherwise the
     * notification is only refreshed.
     */
    void toggleRecognition(boolean playing) {
        if (playing) {
            stopRecognitionTts();
            return;
        }
        stopRecognitionNotifier();
    }

    /**
     * Only acts while the engine is speaking: it pauses, clears the display, hides controls and
     * marks the notification not playing.
     */
    void resumeAfterPause() {
        if (!isSpeaking()) return;
        if (ttsEngine != null) ttsEngine.pause();
        if (view != null) {
            view.clearDisplay();
            view.hideControls();
        }
        if (recognitionTts != null) recognitionTts.setPlaying(false);
    }

    /**
     * Detaches both the notification listener and the engine listener.
     */
    void restartAll() {
        pauseRecognition();
        if (ttsEngine != null) ttsEngine.clearListener();
    }

    void restartRecognition() {
        if (ttsEngine != null) ttsEngine.pause();
        if (view != null) view.clearDisplay();
    }

    /**
     * Each CRLF, CR or LF becomes one space, so "a\r\nb\nc" becomes "a b c"; CRLF is listed first
     * so that the pair turns into one space, not two.
     */
    void speakLine(String t, int position) {
        if (trimNewlines) {
            try {
                String regex = "\\r\\n|\\r|\\n";
                t = t.replaceAll(regex, " ");
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
        if (ttsEngine != null) ttsEngine.speakLine(t, position);
    }

    /**
     * The engine is created first so that setSpeedRate can push the new factor to it.
     */
    void setSpeedAndSave(int speed) {
        initTtsIfNull();
        setSpeedRate(speed);
        if (view != null) view.showReady();
    }

    void setPitchAndSave(int pitch) {
        initTtsIfNull();
        setPitchRate(pitch);
        if (view != null) view.showReady();
    }

    /**
     * While playing the change is refused with the busy message.
     */
    void applySpeedOrPlay(int speed, boolean playing) {
        if (playing) {
            if (view != null) view.showMessageRes(StringIds.busyMessage);
            return;
        }
        setSpeedAndSave(speed);
    }

    void applyPitchOrPlay(int pitch, boolean playing) {
        if (playing) {
            if (view != null) view.showMessageRes(StringIds.busyMessage);
            return;
        }
        setPitchAndSave(pitch);
    }

    void playCurrentLineIfInit() {
        logDebug("playCurrentLineIfPrefPlayOnInit");
        if (playOnInit && view != null) {
            view.playCurrentLine();
        }
    }

    boolean isPlayOnInit() {
        return playOnInit;
    }

    /**
     * If engine start-up reports that work must wait, the text is parked for onInitOk; otherwise
     * it is spoken at once.
     */
    void queueText(String text, String fullText) {
        if (initTtsIfNull()) {
            pendingAction = stateText;
            this.text = text;
            savedText = fullText;
        } else {
            speakText(text, fullText);
        }
    }

    void queueFile(File file, String fullText) {
        if (initTtsIfNull()) {
            pendingAction = stateFile;
            savedFile = file;
            savedText = fullText;
        } else {
            saveAndSpeakFile(file, fullText);
        }
    }

    void viewUpdateSpeed() {
        if (view != null) {
            view.updateSpeedView(speedRate, pitchRate);
        }
    }

    /**
     * Skipped while active; a timeout id of 0 disables the countdown. Any earlier timer is
     * cancelled and replaced before the exit text is shown.
     */
    void startCdtIfPref() {
        logDebug( "startCDTIfPref");
        if (active) return;
        long timeout = settings.getTimeoutId();
        if (timeout != 0L) {
            if (cdtTimer != null) cdtTimer.cancelTimer();
            cdtTimer = null;
            cdtTimer = new CountdownTimer(activity, timeout, this);
            cdtTimer.startTimer();
            if (settings != null) {
                boolean isPrompt = settings.isPrompt();
                if (formatter != null && view != null) {
                    String exitMsg = formatter.getExitText(isPrompt);
                    view.showSpeech(exitMsg);
                }
            }
        }
    }

    @Override
    public void onCdtFinish() {
        logDebug("onFinishCDT");
        if (view != null) view.onViewDone();
    }

    /**
     * Marks the controller active and sets the notification playing if the engine is speaking.
     */
    public void onPause() {
        active = true;
        resumeRecognition();
    }

    public void onPauseRecognition() {
        active = false;
        if (isSpeaking()) {
            if (view != null) view.showStopped();
        } else if (view != null) {
            view.clearDisplay();
        }
    }

    /**
     * Speed and pitch are pushed to the engine and view only when either stored index differs from
     * the preference; repeatEnabled is only ever switched on here.
     */
    public void refreshSettings() {
        if (settings != null) {
            boolean syncEnabled = settings.isLargeLayout();
            if (trimNewlines != syncEnabled) trimNewlines = syncEnabled;
            playOnInit = settings.isEditable();
            initTtsOnInit();
            repeatCount = settings.getStaggerCount();
            if (repeatCount != 1) repeatEnabled = true;
            int speed = settings.getSpeedIndex();
            int pitch = settings.getBitRateInt();
            if (speedRate != speed || pitchRate != pitch) {
                speedRate = speed;
                pitchRate = pitch;
                float desiredSpeed = settings.getSpeedFactor(speed);
                float desiredPitch = settings.getPlaybackRate(pitch);
                if (ttsEngine != null) ttsEngine.setSpeechRateAndPitch(desiredSpeed, desiredPitch);
                if (view != null) {
                    view.setSpeedView(speed);
                    view.setPitchView(pitch);
                }
            }
        }
    }

    /**
     * The engine is destroyed and the timer cancelled before every collaborator field is nulled;
     * the controller is not meant for further use afterwards.
     */
    public void destroy2() {
        if (ttsEngine != null) ttsEngine.destroy();
        ttsEngine = null;
        recognitionTts = null;
        if (cdtTimer != null) cdtTimer.cancelTimer();
        cdtTimer = null;
        view = null;
        settings = null;
        resources = null;
        formatter = null;
        context = null;
        activity = null;
    }

    /**
     * Empty logging hooks that a subclass can override.
     */
    protected void logDebug(String m) {
    }

    protected void logError(String m) {
    }
}
