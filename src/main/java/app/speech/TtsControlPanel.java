/*
 * Drives the on-screen controls of a text-to-speech feature: two floating action buttons, a pair
 * of rate and pitch seek bars inflated on first use, and two dialogs, while a SpeechController
 * created in the constructor does the speaking. The panel is that controller's SpeechView, so the
 * controller's callbacks either change the mic-down FAB's icon and tint or are forwarded to the
 * TtsControlListener supplied by the host screen. Three flags loaded from TtsPreferences decide
 * which buttons are visible: megaphone visibility, mic-down mode and the play preference. Some
 * setters write these flags back to the preferences. Callers construct the panel, call initViews
 * once the activity layout holds the FABs, and finish with release or shutdownTts, after which the
 * controller delegates do nothing.
 */
package app.speech;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;
import app.ui.DialogWindowHelper;
import app.ui.TtsPreferences;
import app.ui.WindowInsetsHelper;
import app.ui2.MessageBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valrelin.vttvfull.vttv.ui.TvPlusActivity;

import java.io.File;

/**
 * Handles click, long-click and seek-bar callbacks itself, so both FABs share onClick and
 * onLongClick and both seek bars share onStopTrackingTouch; those handlers tell the views apart by
 * their ids.
 */
public class TtsControlPanel implements
        View.OnClickListener,
        View.OnLongClickListener,
        SeekBar.OnSeekBarChangeListener,
        SpeechController.SpeechView {

    /**
     * Callbacks implemented by the host screen. The panel forwards most SpeechView events here,
     * and the bind methods receive the mic-down FAB, picked by which showMicDown method is called.
     */
    public interface TtsControlListener {
        void bindPrimaryFab(FloatingActionButton fab);

        void bindSecondaryFab(FloatingActionButton fab);

        void bindThirdFab(FloatingActionButton fab);

        void bindFab(FloatingActionButton fab);

        void showTitle(String s);

        void hideTitle();

        void showIdle();

        void showReady();

        void showPlaying();

        void showPaused();

        void keepScreenOnListener();

        void keepScreenOffListener();

        boolean isPlaying();

        void playCurrentLine();

        void onSeekChanged(int progress);

        void onPitchSeekChanged(int progress);

        void onSeekStarted();

        void onPauseRequested();

        void onViewDone();

        boolean isReadyToSpeak();

        File getFileFor(String dir, String filename);

        void onMicDownPressed();

        void showMessageRes(int messageId);

        void showStatus(String label, boolean pending);

        void showToast(String message);
        void showNotice(String message);

        void showSpeech(String tag);
    }

    /**
     * Set to null by release; the lookups that go through it check for null first and return
     * early.
     */
    private Activity activity;
    private Context appContext;
    private TtsPreferences ttsHost;
    private MessageBuilder progressFormatter;
    private SpeechController playbackController;

    /**
     * Both icons are loaded once from the application context and swapped onto the mic-down FAB by
     * showPlayFab and showPauseFab.
     */
    private final Drawable pauseDrawable;
    private final Drawable playDrawable;
    private Resources resources;
    private TtsControlListener listener;
    /**
     * Simple name of the host activity's class, compared by checkTvPlusScreen to fix
     * isTvPlusScreen.
     */
    private final String className;

    /**
     * Looked up once in initMicDownFab and used for icon and tint changes; showMicDownFab and
     * hideMicDownFab look the same id up again instead of reading this field.
     */
    private FloatingActionButton micDownFab;
    private FloatingActionButton ttsFab;

    /**
     * These stay null until the seek-bar stub is inflated, and every use checks for null.
     */
    private SeekBar rateSeekBar;
    private SeekBar pitchSeekBar;
    private TextView rateLabel;
    private TextView pitchLabel;
    private LinearLayout seekBarsLayout;

    /**
     * Fixed at construction. On that screen the state callbacks change the FAB without consulting
     * the mic-down or megaphone flags, and setupFabsOnCreate skips restoreFabState.
     */
    private final boolean isTvPlusScreen;

    /**
     * The -1 defaults are always replaced by the constructor arguments.
     */
    private int normalTint = -1;
    private int pauseTint = -1;
    private int idleTint = -1;
    /**
     * In-memory play preference, written only by setPlayPref and read when the TTS FAB's
     * visibility is recomputed with a true state.
     */
    private boolean ttsPrefOn;
    /**
     * Defaults to true and is replaced by loadPrefs only when preferences are supplied.
     */
    private boolean isMegaphoneVisible = true;
    /**
     * isStubInflated stops a second inflation, because a ViewStub removes itself from the layout
     * when inflated and can't be found again; isFabPaused flips on each TTS FAB toggle.
     */
    private boolean isFabPaused, isFabMicDownVisible, isStubInflated;

    public TtsControlPanel(Activity activity,
                           Context ctx,
                           Resources res,
                           MessageBuilder formatter,
                           TtsPreferences prefs,
                           int normalTintColor,
                           int pauseTintColor,
                           int idleTintColor,
                           TtsControlListener controlListener) {
        this.activity = activity;
        appContext = ctx.getApplicationContext();
        resources = res;
        progressFormatter = formatter;
        ttsHost = prefs;
        normalTint = normalTintColor;
        pauseTint = pauseTintColor;
        idleTint = idleTintColor;
        listener = controlListener;
        playDrawable = CommonUtils.getDrawableCompat(appContext, DrawableIds.playIcon);
        pauseDrawable = CommonUtils.getDrawableCompat(appContext, android.R.drawable.ic_media_pause);
        // className must be assigned before checkTvPlusScreen runs on the next line, since that
        // check reads it.
        className = this.activity.getClass().getSimpleName();
        isTvPlusScreen = checkTvPlusScreen();

        // Preferences are loaded before the controller is built, so the flags hold their stored
        // values from the first callback on.
        loadPrefs();
        // The controller receives this panel as its SpeechView, which is how its events reach the
        // FABs and the listener.
        playbackController = new SpeechController(this.activity, appContext, progressFormatter, resources, ttsHost, this);
    }

    /**
     * When the layout lacks the id, the field stays null and every icon and tint change on this
     * FAB does nothing.
     */
    private void initMicDownFab() {
        micDownFab = activity.findViewById(ViewIds.fabMicDown);
        if (micDownFab != null) {
            micDownFab.setOnClickListener(this);
            micDownFab.setOnLongClickListener(this);
            WindowInsetsHelper.applyFabInsets(micDownFab);
        }
    }

    private void initTtsFab() {
        ttsFab = activity.findViewById(ViewIds.fabTts);
        if (ttsFab != null) {
            ttsFab.setOnClickListener(this);
            ttsFab.setOnLongClickListener(this);
        }
    }

    /**
     * Chooses among three states. In mic-down mode the FAB goes to the host through bindFab and
     * the TTS play UI is hidden. Otherwise, with the megaphone visible, the play icon is shown and
     * the play preference is read again. In every other case the play UI is hidden. hidePlayUi
     * clears the play preference only in memory.
     */
    private void restoreFabState() {
        logDebug("setFabDownPlayWithPrefs, mIsVisibleFabMicDown " + isFabMicDownVisible);
        if (isFabMicDownVisible) {
            if (listener != null) {
                listener.bindFab(micDownFab);
            }
            hidePlayUi();
            return;
        }
        if (isMegaphoneVisible) {
            showPlayFab();
            refreshPlayState();
        } else {
            hidePlayUi();
        }
    }

    /**
     * The FAB lookups need the activity layout to exist already, so this belongs after the content
     * view is set.
     */
    public void initViews() {
        initMicDownFab();
        initTtsFab();
        setupFabsOnCreate();
    }

    /**
     * In mic-down mode this only shows the mic-down FAB; otherwise it hides that FAB along with
     * the TTS FAB and the seek bars.
     */
    public void resetFabState() {
        if (isFabMicDownVisible) {
            showMicDownFab();
        } else {
            hideMicDownFab();
            updateUiVisibility(false);
        }
    }

    /**
     * Rate runs from 0 to 4 and pitch from 0 to 20. These maxima are also the denominators in the
     * label text built by setSpeedView and setPitchView.
     */
    private void bindSeekBars(View view) {
        seekBarsLayout = view.findViewById(ViewIds.ttsSeekBarsLayout);

        rateLabel = view.findViewById(ViewIds.rateText);
        rateSeekBar = view.findViewById(ViewIds.rateSeekBar);
        if (rateSeekBar != null) {
            rateSeekBar.setOnSeekBarChangeListener(this);
            rateSeekBar.setMax(4);
        }

        pitchLabel = view.findViewById(ViewIds.pitchText);
        pitchSeekBar = view.findViewById(ViewIds.pitchSeekBar);
        if (pitchSeekBar != null) {
            pitchSeekBar.setMax(20);
            pitchSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    private void inflateSeekBarsIfNeeded() {
        if (!isStubInflated) {
            inflateSeekBarsStub();
        }
    }

    /**
     * On failure the flag stays false, so the next toggle tries again; the error is shown to the
     * user through showSpeech.
     */
    private void inflateSeekBarsStub() {
        if (activity == null) {
            return;
        }
        ViewStub stub = activity.findViewById(ViewIds.ttsSeekBarsStub);
        if (stub == null) {
            return;
        }

        View view;
        try {
            view = stub.inflate();
            isStubInflated = true;
            logDebug("OK inflate stub TtsSeekBars");
        } catch (Exception e) {
            logError("error inflate stub TtsSeekBars " + e);
            showSpeech("error inflate stub TtsSeekBars");
            return;
        }

        // bindSeekBars needs the inflated root, so a null result leaves every seek-bar field null.
        if (view == null) {
            return;
        }

        bindSeekBars(view);
    }

    /**
     * In mic-down mode the click becomes a pause request to the host and the controller isn't
     * touched. Otherwise stopSpeakingNow runs first, which calls the controller's initTtsIfNull,
     * and then playback is toggled.
     */
    public void onPlayPauseClicked() {
        logDebug("onClickPlayPauseTtsVttvWithPrefMicDown " + isFabMicDownVisible);
        if (isFabMicDownVisible) {
            if (listener != null) {
                listener.onPauseRequested();
            }
            return;
        }
        stopSpeakingNow();
        if (playbackController != null) {
            playbackController.togglePlay();
        }
    }

    /**
     * Same toggle as onPlayPauseClicked but without the mic-down check.
     */
    public void togglePlayback() {
        stopSpeakingNow();
        if (playbackController != null) {
            playbackController.togglePlay();
        }
    }

    /**
     * Indica si se puede iniciar la reproducción.
     */
    public boolean isPlayAllowed() {
        return !isFabMicDownVisible && isMegaphoneVisible;
    }

    /**
     * Muestra mensajes y devuelve si se puede iniciar reproducción.
     */
    public boolean checkPlayAllowed() {
        // The base text is built before the checks so that each refusal can append its reason. For
        // example, with mic-down on the message is playNotAllowed, a space, ttsName, a newline and
        // micDownActive, and the method returns false. Mic-down is checked before the megaphone,
        // so only one reason is ever appended.
        String message = "";
        if (resources != null) {
            message = resources.getString(ResourceIds.playNotAllowed)
                    + " "
                    + resources.getString(ResourceIds.ttsName);
        }
        if (isFabMicDownVisible) {
            if (resources != null) {
                message += "\n" + resources.getString(ResourceIds.micDownActive);
            }
            showSpeech(message);
            return false;
        }
        if (!isMegaphoneVisible) {
            if (resources != null) {
                message += "\nMegaphone invisible";
            }
            showSpeech(message);
            return false;
        }
        return true;
    }

    /**
     * Devuelve si mic-down está visible.
     */
    public boolean isMicFabVisible() {
        // Reads the real view visibility rather than isFabMicDownVisible; the state callbacks use
        // it to tell whether the FAB is actually on screen.
        return micDownFab != null && micDownFab.getVisibility() == View.VISIBLE;
    }

    /**
     * Libera el controlador TTS y las referencias.
     */
    public void release() {
        // The controller is destroyed first, while the other references are still set, and then
        // each reference is cleared.
        releaseController();
        listener = null;
        ttsHost = null;
        progressFormatter = null;
        resources = null;
        appContext = null;
        activity = null;
    }

    /**
     * When mic-down is off, the mic-down FAB follows the megaphone flag.
     */
    private void updateMicDownVisibility(boolean micDownOn) {
        if (micDownOn) {
            showMicDownFab();
            return;
        }
        if (isMegaphoneVisible) {
            showMicDownFab();
        } else {
            hideMicDownFab();
        }
    }

    /**
     * When mic-down is on, the TTS FAB follows the current play preference; when off, both FABs
     * and the seek bars are hidden.
     */
    private void updateTtsVisibility(boolean micDownOn) {
        if (micDownOn) {
            showMicDownFab();
            updateUiVisibility(ttsPrefOn);
            return;
        }
        hideMicDownFab();
        updateUiVisibility(false);
    }

    /**
     * setMicDownState2 stores and persists the flag, stops playback and reapplies restoreFabState.
     * After that the FAB visibility is set, and the play UI is either hidden or rebuilt from the
     * stored preference.
     */
    public void setMicDownState(boolean micDownOn) {
        setMicDownState2(micDownOn);
        updateMicDownVisibility(micDownOn);
        if (micDownOn) {
            hidePlayUi();
        } else {
            refreshPlayState();
        }
    }

    /**
     * Same flag update as setMicDownState, but visibility comes from updateTtsVisibility and the
     * play preference isn't re-read.
     */
    public void updateMicDownState(boolean micDownOn) {
        setMicDownState2(micDownOn);
        updateTtsVisibility(micDownOn);
    }

    private void setupFabsOnCreate() {
        logDebug("onCreateSetFabDown");
        // On the TV-plus screen only the play icon is applied, and only while the megaphone is
        // visible.
        if (isTvPlusScreen) {
            if (isMegaphoneVisible) {
                showPlayFab();
            }
            return;
        }
        restoreFabState();
    }

    /**
     * The mic-down flag is persisted through setCompressed and read back by loadPrefs through
     * isCompressed. Playback stops before the FABs are reapplied.
     */
    private void setMicDownState2(boolean micDownOn) {
        isFabMicDownVisible = micDownOn;
        if (ttsHost != null) {
            ttsHost.setCompressed(micDownOn);
        }
        stopTtsInternal();
        restoreFabState();
    }

    public void stopTtsController() {
        if (playbackController != null) {
            playbackController.stopRecognitionNotifier();
        }
    }

    /**
     * Resets the controller through restartAll before destroying it.
     */
    public void shutdownTts() {
        stopTtsNow();
        releaseController();
    }

    public boolean isControllerBusy() {
        if (playbackController != null) {
            return playbackController.isPlayOnInit();
        }
        return false;
    }

    // Control de visibilidad del FAB de TTS.
    private void setTtsFabVisible(boolean visible) {
        if (activity == null) {
            return;
        }
        FloatingActionButton fab = activity.findViewById(ViewIds.fabTts);
        if (fab == null) {
            return;
        }
        if (visible) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.INVISIBLE);
        }
    }

    private void showPlayFab() {
        if (micDownFab != null) {
            micDownFab.setImageDrawable(playDrawable);
            micDownFab.setBackgroundTintList(ColorStateList.valueOf(normalTint));
        }
    }

    private void showPauseFab() {
        if (micDownFab != null) {
            micDownFab.setImageDrawable(pauseDrawable);
            micDownFab.setBackgroundTintList(ColorStateList.valueOf(pauseTint));
        }
    }

    private void showIdleFabTint() {
        if (micDownFab != null) {
            micDownFab.setBackgroundTintList(ColorStateList.valueOf(idleTint));
        }
    }

    // Carga las preferencias.
    private void loadPrefs() {
        if (ttsHost != null) {
            isMegaphoneVisible = ttsHost.isOpenOnStart();
            isFabMicDownVisible = ttsHost.isCompressed();
            ttsPrefOn = ttsHost.isAnimationEnabled();
        }
    }

    /**
     * A false value hides the seek bars, but a true value never shows them; only togglePauseFab
     * opens them.
     */
    private void updateUiVisibility(boolean visible) {
        updateTtsFabForState(visible);
        if (!visible) {
            setSeekBarsShown(false);
        }
    }

    private void hidePlayUi() {
        setPlayPref(false);
        updateUiVisibility(false);
    }

    private void showMicDownFab() {
        if (activity == null) {
            return;
        }
        FloatingActionButton fab = activity.findViewById(ViewIds.fabMicDown);
        if (fab != null) {
            fab.setVisibility(View.VISIBLE);
        }
    }

    private void hideMicDownFab() {
        if (activity == null) {
            return;
        }
        FloatingActionButton fab = activity.findViewById(ViewIds.fabMicDown);
        if (fab != null) {
            fab.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Without preferences the play UI defaults to enabled.
     */
    private void refreshPlayState() {
        boolean enabled = true;
        if (ttsHost != null) {
            enabled = ttsHost.isAnimationEnabled();
        }
        setPlayPref(enabled);
        updateUiVisibility(enabled);
    }

    private void setPlayPref(boolean enabled) {
        ttsPrefOn = enabled;
    }

    /**
     * Worked case: with playState true, mic-down off, megaphone visible and ttsPrefOn false, the
     * TTS FAB becomes invisible. With playState true in mic-down mode, the FAB's visibility is
     * left as it is.
     */
    private void updateTtsFabForState(boolean playState) {
        if (playState) {
            if (isFabMicDownVisible) {
                return;
            }
            if (isMegaphoneVisible) {
                setTtsFabVisible(ttsPrefOn);
                return;
            }
            setTtsFabVisible(false);
            return;
        }
        setTtsFabVisible(false);
    }

    /**
     * Reads resources without a null check, unlike most other message builders here.
     */
    private void showBusyMessage() {
        showSpeech(resources.getString(ResourceIds.micDownActive)
                + "\n"
                + resources.getString(ResourceIds.ttsName));
    }

    /**
     * Clearing the field makes every delegate below a no-op from then on.
     */
    private void releaseController() {
        if (playbackController != null) {
            playbackController.destroy2();
        }
        playbackController = null;
    }

    /**
     * The stub is inflated first so that setSeekBarsShown has a layout to show. From the initial
     * state, one toggle sets isFabPaused to true, shows the seek bars and applies the pause tint
     * to the TTS FAB. A second toggle hides the bars and restores the normal tint.
     */
    private void togglePauseFab() {
        inflateSeekBarsIfNeeded();
        isFabPaused = !isFabPaused;
        setSeekBarsShown(isFabPaused);
        updatePauseFab(isFabPaused);
    }

    private void updatePauseFab(boolean paused) {
        if (ttsFab != null) {
            if (paused) {
                ttsFab.setBackgroundTintList(ColorStateList.valueOf(pauseTint));
            } else {
                ttsFab.setBackgroundTintList(ColorStateList.valueOf(normalTint));
            }
        }
    }

    /**
     * The hold-info line embeds the dialog title. Choosing Hide hides the play UI and also
     * persists the disabled preference, unlike hidePlayUi alone; Cancel only dismisses.
     */
    private void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(DrawableIds.ttsHelpIcon);

        String title = "";
        String messageText = "";
        if (resources != null) {
            title = resources.getString(ResourceIds.helpTitle)
                    + " "
                    + resources.getString(ResourceIds.helpTitleSuffix);

            String megaphoneLabel = resources.getString(ResourceIds.megaphoneLabel)
                    + " "
                    + resources.getString(ResourceIds.megaphoneLabelSuffix)
                    + " - "
                    + resources.getString(ResourceIds.megaphoneLabelDetail);

            String holdInfo = resources.getString(ResourceIds.holdInfo)
                    + " "
                    + title;

            messageText = megaphoneLabel + "\n\n" + holdInfo;
        }

        builder.setTitle(title);
        builder.setMessage(messageText);
        builder.setPositiveButton(ResourceIds.hide, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hidePlayUi();
                if (ttsHost != null) {
                    ttsHost.setAnimationEnabled(false);
                }
            }
        });
        builder.setNegativeButton(ResourceIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });

        AlertDialog dialog = builder.create();
        if (dialog != null) {
            dialog.show();
        }
        // Full width is applied after show.
        DialogWindowHelper.applyFullWidth(dialog);
    }

    /**
     * Errors from dismiss are logged and not rethrown, so a failed dismissal doesn't crash the
     * click handler.
     */
    private void dismissDialog(DialogInterface dialog) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            logError("ko " + e);
        }
    }

    /**
     * Opening the bars first calls the controller's viewUpdateSpeed.
     */
    private void setSeekBarsShown(boolean shown) {
        if (shown) {
            stopPlaybackSync();
        }
        setSeekBarsVisible(shown);
    }

    private void setSeekBarsVisible(boolean visible) {
        if (visible) {
            if (seekBarsLayout != null) {
                seekBarsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (seekBarsLayout != null) {
                seekBarsLayout.setVisibility(View.GONE);
            }
        }
    }

    private void stopPlaybackSync() {
        if (playbackController != null) {
            playbackController.viewUpdateSpeed();
        }
    }

    private boolean checkTvPlusScreen() {
        return TvPlusActivity.class.getSimpleName().equals(className);
    }

    /**
     * Both log hooks are empty, so the log calls here output nothing unless a subclass overrides
     * them.
     */
    protected void logDebug(String s) {
    }

    protected void logError(String message) {
    }

    // Handlers de clicks para FAB.
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == ViewIds.fabMicDown) {
            if (listener != null) {
                listener.onMicDownPressed();
            }
            return;
        }
        if (id == ViewIds.fabTts) {
            togglePauseFab();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == null) {
            return false;
        }
        int id = v.getId();
        if (id == ViewIds.fabMicDown) {
            if (!isFabMicDownVisible) {
                togglePauseFab();
                return true;
            }
            return false;
        }
        if (id == ViewIds.fabTts) {
            showHelpDialog();
            return true;
        }
        return false;
    }

    /**
     * Left empty, so values are applied only when the touch is released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onSeekStarted();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == null) {
            return;
        }
        int value = seekBar.getProgress();
        int id = seekBar.getId();
        if (id == ViewIds.rateSeekBar) {
            if (listener != null) {
                listener.onSeekChanged(value);
            }
            setSpeedView(value);
            return;
        }
        if (id == ViewIds.pitchSeekBar) {
            if (listener != null) {
                listener.onPitchSeekChanged(value);
            }
            setPitchView(value);
        }
    }

    // Delegados al controlador TTS.
    public void saveFile(File file, String text) {
        if (playbackController != null) {
            playbackController.queueFile(file, text);
        }
    }

    public void setSpeakingFlag(boolean enabled) {
        if (playbackController != null) {
            playbackController.toggleRecognition(enabled);
        }
    }

    public void clearQueue() {
        if (playbackController != null) {
            playbackController.restartRecognition();
        }
    }

    public void speakText(String text, int mode) {
        if (playbackController != null) {
            playbackController.speakLine(text, mode);
        }
    }

    public void stopSpeaking() {
        if (playbackController != null) {
            playbackController.resumeAfterPause();
        }
    }

    public void pauseTtsNow() {
        if (playbackController != null) {
            playbackController.playCurrentLineIfInit();
        }
    }

    public void resumeTtsNow() {
        if (playbackController != null) {
            playbackController.startCdtIfPref();
        }
    }

    public void stopTtsNow() {
        if (playbackController != null) {
            playbackController.restartAll();
        }
    }

    public void stopSpeakingNow() {
        if (playbackController != null) {
            playbackController.initTtsIfNull();
        }
    }

    /**
     * Passes the mic-down flag along so the controller can take the mode into account.
     */
    public void speakFromText(String text) {
        if (playbackController != null) {
            playbackController.showIfNotPlaying(text, isFabMicDownVisible);
        }
    }

    public void speakWithLanguage(String text, String lang) {
        if (playbackController != null) {
            playbackController.queueText(text, lang);
        }
    }

    public void updateControllerState() {
        if (playbackController != null) {
            playbackController.onPauseRecognition();
        }
    }

    // Acciones rápidas para bindings de FAB.
    public void showMicDownActions() {
        if (isFabMicDownVisible && listener != null) {
            listener.bindPrimaryFab(micDownFab);
        }
    }

    public void showMicDownAlt() {
        if (isFabMicDownVisible && listener != null) {
            listener.bindThirdFab(micDownFab);
        }
    }

    public void showMicDownLock() {
        if (isFabMicDownVisible && listener != null) {
            listener.bindSecondaryFab(micDownFab);
        }
    }

    public void showMicDownBackup() {
        if (isFabMicDownVisible && listener != null) {
            listener.bindFab(micDownFab);
        }
    }

    public void hideAllControls() {
        hideMicDownFab();
        updateUiVisibility(false);
    }

    /**
     * Muestra el FAB de micro y restaura el estado de los FAB.
     */
    public void setUiAfterPlay() {
        // clearDisplay puts the play icon back on the mic-down FAB, subject to the same screen and
        // mode rules as elsewhere.
        showMicDownFab();
        clearDisplay();
        updateUiVisibility(ttsPrefOn);
    }

    /**
     * Restaura la UI normal de los FAB.
     */
    public void setUiNormal() {
        // When the megaphone is hidden, resetFabState lets the mic-down flag decide whether the
        // mic-down FAB shows.
        logDebug("setUiNormal");
        if (isMegaphoneVisible) {
            showMicDownFab();
            clearDisplay();
        } else {
            resetFabState();
        }
        updateUiVisibility(ttsPrefOn);
    }

    /**
     * Reproduce la línea actual si el micro no está abajo.
     */
    public void showIdleStatus() {
        // In mic-down mode this shows the busy message instead of playing.
        if (isFabMicDownVisible) {
            showBusyMessage();
            return;
        }
        stopSpeakingNow();
        if (listener != null) {
            listener.playCurrentLine();
        }
    }

    /**
     * Enabling is refused with a message in mic-down mode or while the megaphone is hidden;
     * disabling always goes through. Enabling also clears the paused tint. The preference changes
     * only in memory.
     */
    public void setTtsEnabled(boolean isChecked) {
        if (isChecked) {
            if (isFabMicDownVisible) {
                showSpeech("Not allow. Red micro is down");
                return;
            }
            if (!isMegaphoneVisible) {
                showSpeech("Not allow. The megaphone needs to be visible");
                return;
            }
            isFabPaused = false;
            updatePauseFab(isFabPaused);
        }
        setPlayPref(isChecked);
        updateUiVisibility(isChecked);
    }

    public void pausePlayback() {
        if (playbackController != null) {
            playbackController.onPause();
        }
    }

    public void stopPlaybackAll() {
        if (playbackController != null) {
            playbackController.stopAll();
        }
    }

    public boolean isMegaphoneShown() {
        return isMegaphoneVisible;
    }

    /**
     * The new value is persisted and the FABs are reapplied. When the megaphone is visible, the
     * mic-down FAB is shown, with a notice if mic-down is active. When it is hidden, the mic-down
     * FAB stays only in mic-down mode.
     */
    public void setMegaphoneVisible(boolean isVisible) {
        isMegaphoneVisible = isVisible;
        if (ttsHost != null) {
            ttsHost.setOpenOnStart(isMegaphoneVisible);
        }
        restoreFabState();
        if (isMegaphoneVisible) {
            showMicDownFab();
            if (isFabMicDownVisible) {
                showSpeech(resources.getString(ResourceIds.micDownActive)
                        + " "
                        + resources.getString(ResourceIds.ttsName));
            }
            return;
        }
        if (isFabMicDownVisible) {
            showMicDownFab();
        } else {
            hideMicDownFab();
        }
    }

    public void setRate(int rate) {
        if (playbackController != null) {
            playbackController.setSpeedAndSave(rate);
        }
    }

    public void setPitch(int pitch) {
        if (playbackController != null) {
            playbackController.applySpeedOrPlay(pitch, isFabMicDownVisible);
        }
    }

    public void setVolume(int volume) {
        if (playbackController != null) {
            playbackController.setPitchAndSave(volume);
        }
    }

    /**
     * Calls stopPlayback before stopSpeechAndNotify.
     */
    public void reloadTts() {
        if (playbackController != null) {
            playbackController.stopPlayback();
            playbackController.stopSpeechAndNotify();
        }
    }

    public void setSpeed(int speed) {
        if (playbackController != null) {
            playbackController.applyPitchOrPlay(speed, isFabMicDownVisible);
        }
    }

    public void resumePlayback() {
        if (playbackController != null) {
            playbackController.refreshSettings();
        }
    }

    public void stopTtsInternal() {
        if (playbackController != null) {
            playbackController.stopPlayback();
        }
    }

    /**
     * Reinicia el TTS y reproduce la línea actual.
     */
    public void resetStatus() {
        stopSpeakingNow();
        if (listener != null) {
            listener.playCurrentLine();
        }
    }

    @Override
    public void updateSpeedView(int rate, int pitch) {
        if (rateSeekBar != null) {
            rateSeekBar.setProgress(rate);
        }
        if (pitchSeekBar != null) {
            pitchSeekBar.setProgress(pitch);
        }
    }

    @Override
    public void setSpeedView(int rate) {
        if (rateSeekBar != null) {
            rateSeekBar.setProgress(rate);
            if (progressFormatter != null) {
                int max = rateSeekBar.getMax();
                String text = progressFormatter.getPageCounterText(rate, max);
                if (rateLabel != null) {
                    rateLabel.setText(text);
                }
            }
        }
    }

    @Override
    public void setPitchView(int pitch) {
        if (pitchSeekBar != null) {
            pitchSeekBar.setProgress(pitch);
            if (progressFormatter != null) {
                int max = pitchSeekBar.getMax();
                String text = progressFormatter.getCounterText(pitch, max);
                if (pitchLabel != null) {
                    pitchLabel.setText(text);
                }
            }
        }
    }

    @Override
    public void showToast(String message) {
        if (listener != null) {
            listener.showToast(message);
        }
    }

    @Override
    public void showTextLine(String message) {
        if (listener != null) {
            listener.showStatus(message, false);
        }
    }

    @Override
    public void showSpeech(String tag) {
        if (listener != null) {
            listener.showSpeech(tag);
        }
    }

    @Override
    public void hideProgress() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearDisplay();
                }
            });
        }
    }

    @Override
    public void showSaving() {
        String message = "";
        if (resources != null) {
            message = resources.getString(ResourceIds.savingFile);
        }
        showStatus(message, true);
    }

    @Override
    public void showStarted() {
        if (isTvPlusScreen) {
            showIdleFabTint();
            return;
        }
        if (isFabMicDownVisible) {
            if (!isMicFabVisible()) {
                showIdleFabTint();
            }
            return;
        }
        if (isMegaphoneVisible) {
            showIdleFabTint();
        }
    }

    @Override
    public void incrementRepeat() {
        if (isFabMicDownVisible) {
            showBusyMessage();
            return;
        }
        if (listener != null) {
            listener.playCurrentLine();
        }
    }

    @Override
    public void resetProgress() {
        logDebug("keepScreenOff TtsUi------");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.keepScreenOffListener();
                    }
                }
            });
        }
    }

    @Override
    public void clearDisplay() {
        if (isTvPlusScreen) {
            showPlayFab();
            return;
        }
        if (isFabMicDownVisible) {
            if (!isMicFabVisible()) {
                showPlayFab();
            }
            return;
        }
        if (isMegaphoneVisible) {
            showPlayFab();
        }
    }

    @Override
    public void showTooLong(int maxChars, int length) {
        if (className == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setTitle(ResourceIds.textTooLong);

        String messageText = "";
        if (progressFormatter != null) {
            messageText = progressFormatter.buildStatusText(maxChars, length);
        }
        builder.setMessage(messageText);

        builder.setNegativeButton(ResourceIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });

        builder.setPositiveButton(ResourceIds.split, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (playbackController != null) {
                    playbackController.splitAndSave();
                }
                dismissDialog(dialog);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        DialogWindowHelper.applyFullWidth(dialog);
    }

    @Override
    public void onViewDone() {
        if (listener != null) {
            listener.onViewDone();
        }
    }

    @Override
    public boolean isReadyToSpeak() {
        if (listener != null) {
            return listener.isReadyToSpeak();
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        if (listener != null) {
            return listener.isPlaying();
        }
        return false;
    }

    @Override
    public File getFileFor(String folder, String fileName) {
        if (listener != null) {
            return listener.getFileFor(folder, fileName);
        }
        return null;
    }

    @Override
    public void showMessageRes(int stringRes) {
        if (listener != null) {
            listener.showMessageRes(stringRes);
        }
    }

    @Override
    public void refreshCount() {
        if (listener != null) {
            listener.onMicDownPressed();
        }
    }

    @Override
    public void hideControls() {
        String aboutTitle = "";
        if (progressFormatter != null) {
            aboutTitle = progressFormatter.getAboutTitle();
        }
        showNotice(aboutTitle);
    }

    @Override
    public void showReady() {
        logDebug("playTtsNoToast");
        if (listener != null) {
            listener.showReady();
        }
    }

    @Override
    public void showStatus(String title, boolean visible) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.showStatus(title, visible);
                    }
                }
            });
        }
    }

    @Override
    public void showTitle(String title) {
        if (listener != null) {
            listener.showTitle(title);
        }
    }

    @Override
    public void showIdle() {
        if (listener != null) {
            listener.showIdle();
        }
    }

    @Override
    public void hideTitle() {
        logDebug("playTts");
        if (listener != null) {
            listener.hideTitle();
        }
    }

    @Override
    public void showFileError() {
        String message = "";
        if (resources != null) {
            message = resources.getString(ResourceIds.fileError);
        }
        showStatus(message, false);
    }

    @Override
    public void showNoFile() {
        String message = "";
        if (resources != null) {
            message = resources.getString(ResourceIds.noFile);
        }
        showStatus(message, false);
    }

    @Override
    public void showNotice(String body) {
        if (listener != null) {
            listener.showNotice(body);
        }
    }

    @Override
    public void hideLoading() {
        logDebug("keepScreenOn TtsUi-------");
        // Se ejecuta en el hilo de UI.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.keepScreenOnListener();
                    }
                }
            });
        }
    }

    @Override
    public void showStopped() {
        logDebug("setFabTtsPause " + isFabMicDownVisible + ", " + isMegaphoneVisible);
        if (isTvPlusScreen) {
            showPauseFab();
            return;
        }
        if (isFabMicDownVisible) {
            if (!isMicFabVisible()) {
                showPauseFab();
            }
            return;
        }
        if (isMegaphoneVisible) {
            showPauseFab();
        }
    }

    @Override
    public void showPaused() {
        logDebug("playTtsNoCDT");
        if (listener != null) {
            listener.showPaused();
        }
    }

    @Override
    public void playCurrentLine() {
        if (listener != null) {
            listener.playCurrentLine();
        }
    }

    @Override
    public void showPlaying() {
        logDebug("playTtsNoCDT2");
        if (listener != null) {
            listener.showPlaying();
        }
    }
}
