/*
 * Drives a media-player panel that is inflated from a view stub on first use. It wires the
 * buttons, seek bar and labels to a PlaybackEngine and passes engine and timer events on to two
 * host interfaces. Until ensureInflated succeeds every view field is null and each view update is
 * skipped. playFile, queueFile and playList set currentFile, show the panel and create the engine
 * on demand. The active flag, the engine and four timers are shared by the handlers, and each
 * timer is cancelled before it is replaced. destroy cancels everything and drops the host
 * references.
 */
package com.valrelin.vttvfull.gral.services.mp;

import app.resources.ArrayIds;
import app.resources.ColorRes2;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import app.ui.CommonUtils;
import app.ui.DialogWindowHelper;
import app.ui.FileNameUtils;
import app.ui.TtsPreferences;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valrelin.vttvfull.vttv.ui.GrabVttvActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timers.ReconnectTimer;
import timers.StopTimer;
import timers.ToastTimer;
import timers.UpdateTimer;

/**
 * Both the engine and all four timers are constructed with this object as their listener, so the
 * overridden methods further down are how playback and timer events come back into the panel.
 */
public class MediaPlayerPanel implements View.OnClickListener, View.OnLongClickListener,
        SeekBar.OnSeekBarChangeListener, TtsEngine, UpdateTimer.Listener, ToastTimer.Listener,
        ReconnectTimer.Listener, StopTimer.Listener {

    private final String tag = getClass().getSimpleName();

    /**
     * Delay in milliseconds, 3000, for the toast timer started from onIdle.
     */
    private static final int TIME_TO_SHOW_TOAST = 3 * 1000;
    /**
     * 3.5 seconds as an int, 3500 ms; both the stop timer and the reconnect timer use it.
     */
    private static final int TIME_TO_WAIT_A_MOMENT = (int) (3.5 * 1000);

    /**
     * True from startPlayback until stopPlayback, onError or onCompletion clears it. onResume and
     * onIdle act only while it is set, and togglePlayback takes its stop branch when it is set.
     */
    private boolean active = false;

    /**
     * Set once stub.inflate() returns without throwing, so ensureInflated does not inflate twice.
     * If inflation throws it stays false and the next ensureInflated tries again.
     */
    private boolean inflated;

    /**
     * Empty until playList stores the caller's list here; playQueue hands it to the engine.
     */
    private List<File> playlist = new ArrayList<>();

    private android.app.Activity activity;

    private android.content.Context context;

    private TtsPreferences settings;

    private SeekBar seekBar;

    private LinearLayout panel;

    private LinearLayout controlsLayout;

    private TextView fileNameView;

    private ImageView playPauseButton;

    private ImageView prevButton;

    private ImageView nextButton;

    private ImageView extraButton;

    private ImageView toggleButton;

    private TextView durationView;

    private TextView positionView;

    private TextView infoLabel;

    /**
     * Set to the preselected entry when the options dialog opens, then by item clicks. Accept
     * saves whatever it holds at that moment.
     */
    private int selectedIndex;

    private PlaybackEngine engine;

    private UpdateTimer updateTimer;

    private StopTimer autoHideTimer;

    private ReconnectTimer reconnectTimer;

    private ToastTimer toastTimer;

    /**
     * Set by playFile, queueFile, playList and onFileSelected. The prev, next and extra buttons
     * pass it to the listener even while it is still null.
     */
    private File currentFile;

    private PlayerListener listener;

    private PlayerCallbacks callback;

    /**
     * Loaded once in the constructor and shared by the play/pause button and the toggle button.
     */
    private final android.graphics.drawable.Drawable playIcon;

    private final android.graphics.drawable.Drawable pauseIcon;

    /**
     * Background colour that marks the play/pause button and the toggle button as active;
     * showPlayIcon and showIdleIcon clear it.
     */
    private final int highlightColor;

    /**
     * Cancels the progress timer, then pauses, moves the position forward by one seek step and
     * resumes. For example, position 10000 ms with a 7000 ms step seeks to 17000. The timer
     * restarts with the same step.
     */
    private void seekForward() {
        releaseUpdateTimer();
        if(engine != null) {
            engine.pause();
            int position = engine.getPosition();
            int stepMs = getSeekStep();
            int next = position + stepMs;
            engine.seekTo(next);
            engine.start();
            startUpdateTimer(stepMs);
        }
    }

    private void notifyPosition() {
        // Falls back to 0 when there is no engine, so the callback still gets a formatted time.
        String time = CommonUtils.formatDuration(engine != null ? engine.getPosition() : 0);
        if (callback != null) {
            callback.onTimeChanged(time);
        }
    }

    private void setPositionText(int positionMs) {
        if (positionView != null) {
            positionView.setText(CommonUtils.formatDuration(positionMs));
        }
    }

    private void showPauseIcon() {
        if (activity != null) {
            // Posted through runOnUiThread so the button can be changed whatever thread the
            // calling callback runs on. Nothing happens once destroy has cleared activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playPauseButton != null) {
                        playPauseButton.setImageDrawable(pauseIcon);
                        playPauseButton.setBackgroundColor(highlightColor);
                    }
                }
            });
        }
    }

    private void showPlayIcon() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playPauseButton != null) {
                        playPauseButton.setImageDrawable(playIcon);
                        // Fully transparent, which removes the highlight set by showPauseIcon.
                        playPauseButton.setBackgroundColor(0x00000000);
                    }
                }
            });
        }
    }

    private void showFileName() {
        // Stays empty when no file is set, which clears any name shown before.
        String display = "";
        if (currentFile != null) {
            display = FileNameUtils.getDisplayFileName(currentFile);
        }
        if (fileNameView != null) {
            fileNameView.setText(display);
        }
    }

    private void showIdleIcon() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toggleButton != null) {
                        toggleButton.setImageDrawable(CommonUtils
                                .getDrawableCompat(context, DrawableIds.toggle_idle));
                        toggleButton.setBackgroundColor(0x00000000);
                    }
                }
            });
        }
    }

    private void showActiveIcon() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toggleButton != null) {
                        // While playback is active the toggle button reuses the pause icon with
                        // the highlight; showIdleIcon puts back the idle drawable.
                        toggleButton.setImageDrawable(pauseIcon);
                        toggleButton.setBackgroundColor(highlightColor);
                    }
                }
            });
        }
    }

    private void setControlsVisible(boolean visible) {
        if (controlsLayout != null) {
            if (visible) {
                controlsLayout.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the collapsed controls take no layout space.
                controlsLayout.setVisibility(View.GONE);
            }
        }
    }

    private void resetInfoLabel() {
        if (infoLabel != null) {
            infoLabel.setText(ResourceIds.info_label_default);
        }
    }

    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setTitle(ResourceIds.info_dialog_title);
        builder.setMessage(ResourceIds.info_dialog_message);
        builder.setPositiveButton(ResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Applied after show(), once the dialog window exists.
        DialogWindowHelper.applyFullWidth(dialog);
    }

    private void showOptionsDialog() {
        // The option labels and the stored index share positions, so the index saved here also
        // picks the label shown in the confirmation toast.
        final String[] values = activity.getResources().getStringArray(ArrayIds.option_values);
        final int current = settings.getSpeakTimeoutIndex();
        // Seeded with the stored index so that pressing Accept without touching a row saves the
        // current value again.
        selectedIndex = current;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Builds "title_start title_end(hint_start hint_end)" from four string resources.
        CharSequence header = activity.getResources().getString(ResourceIds.options_title_start)
                + " " + activity.getResources().getString(ResourceIds.options_title_end)
                + "(" + activity.getResources().getString(ResourceIds.options_hint_start)
                + " " + activity.getResources().getString(ResourceIds.options_hint_end) + ")";
        builder.setTitle(header);
        builder.setSingleChoiceItems(values, current, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
            }
        });
        builder.setPositiveButton(ResourceIds.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (settings != null) {
                    // Saves whatever selectedIndex holds at that moment. Close dismisses without
                    // saving, but the field keeps any clicked index until the dialog is next
                    // opened.
                    settings.setSpeakTimeoutIndex(selectedIndex);
                }
                CommonUtils.showToast(activity, values, selectedIndex);
                dismissDialog(dialog);
            }
        });
        builder.setNegativeButton(ResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // buildMenu both adds the buttons and shows the dialog.
        buildMenu(builder);
    }
    
    private void releaseEngine() {
        // The engine is released and then dropped, and the next play, queue or list call builds a
        // new one through createEngine. A second call with no engine does nothing.
        if(engine != null) {
            engine.release();
        }
        engine = null;
    }
    
    private void notifyStatus(int resId) {
        if(listener != null) {
            // Passes a string resource id, not text, to the listener.
            listener.showErrorRes(resId);
        }
    }
    
    private void releaseStopTimer() {
        if(autoHideTimer != null) {
            autoHideTimer.cancel();
        }
        autoHideTimer = null;
    }

    private void showMessage(String message) {
        if (listener != null) {
            listener.showError2(message);
        }
    }

    private void releaseReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
        reconnectTimer = null;
    }

    private void showError(String message) {
        if (listener != null) {
            listener.showError(message);
        }
    }

    private void releaseUpdateTimer() {
        if(updateTimer != null) {
            updateTimer.cancel();
        }
        updateTimer = null;
    }
    
    private void playCurrent() {
        if(engine == null) {
            // The engine is created lazily, so the first play after a release or close builds a
            // fresh one.
            createEngine();
        }
        if (engine != null) {
            engine.play(currentFile);
        }
    }

    private void releaseToastTimer() {
        if (toastTimer != null) {
            toastTimer.cancel();
        }
        toastTimer = null;
    }
    
    private void queueCurrent() {
        if(engine == null) {
            createEngine();
        }
        if (engine != null) {
            engine.queue(currentFile);
        }
    }
    
    private void dismissDialog(DialogInterface dialog) {
        // Any exception from dismiss() is logged and swallowed, so a dialog that is already gone
        // does not break the click handler.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko " + e);
        }
    }

    private void playQueue() {
        if(engine == null) {
            createEngine();
        }
        if (engine != null) {
            engine.playList(playlist);
        }

    }
    
    private void buildMenu(AlertDialog.Builder builder) {
        builder.setIcon(android.R.drawable.ic_menu_preferences);
        builder.setTitle(ResourceIds.menu_title);

        // The neutral button closes the menu, the positive button opens the timeout options and
        // the negative button opens the about dialog.
        builder.setNeutralButton(ResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });

        // The label is built from the same two resources that start the options dialog title.
        builder.setPositiveButton(activity.getResources().getString(ResourceIds.options_title_start)
                        + " " + activity.getResources().getString(ResourceIds.options_title_end),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showOptionsDialog();
                    }
                }
        );

        builder.setNegativeButton(ResourceIds.info_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAboutDialog();
                    }
                }
        );

        // Creates and shows the dialog, so callers only prepare the builder.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only stores references and loads the icons and colour; no views are looked up until
     * ensureInflated runs.
     */
    public MediaPlayerPanel(android.app.Activity activity, android.content.Context context, TtsPreferences settings, PlayerListener listener,
                            PlayerCallbacks callback) {
        this.activity = activity;
        this.context = context;
        this.settings = settings;
        this.listener = listener;
        this.callback = callback;
        this.playIcon = CommonUtils.getDrawableCompat(context, android.R.drawable.ic_media_play);
        this.pauseIcon = CommonUtils.getDrawableCompat(this.context, android.R.drawable.ic_media_pause);
        this.highlightColor = CommonUtils.getColorCompat(this.context, ColorRes2.highlight);
    }
    
    private void stopPlayback() {
        // Leaves the engine paused but allocated, unlike onPlayerClosed, so a later start resumes
        // from the same position.
        active = false;
        pauseEngine();
        releaseUpdateTimer();
        releaseToastTimer();
        showIdleIcon();
    }

    private void addOptionToggle(AlertDialog.Builder builder) {
        final String label = activity.getResources().getString(ResourceIds.option_toggle_label);
        // A null settings object shows the box unchecked.
        boolean isChecked = (settings != null) && settings.isNotificationEnabled();

        String[] items = new String[]{label};
        boolean[] checked = new boolean[]{isChecked};

        builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Each tick passes the new checked state to setOptionEnabled, which stores it and
                // shows an On/Off message.
                setOptionEnabled(isChecked);
            }
        });
    }

    private int getSeekStep(){
        // Uses the stored timeout in milliseconds, or 7000 ms when settings is null, which is the
        // case after destroy. The same value is the seek step and the update-timer argument.
        return settings != null ? settings.getSpeakTimeoutMs() : 7000;
    }
    
    private void createEngine() {
        if(engine != null) {
            engine = null;
        }
        // The engine gets the activity and this panel as its listener, which is how the overridden
        // callbacks are reached.
        engine = new PlaybackEngine(activity, this);
    }

    private void startStopTimer() {
        // Skipped entirely when no callback is set, so no stop timer runs without a receiver.
        if (callback != null) {
            releaseStopTimer();
            autoHideTimer = new StopTimer(this);
            autoHideTimer.start(TIME_TO_WAIT_A_MOMENT);
        }
    }

    private void startReconnectTimer(){
        // Same guard as the stop timer. Only onCompletion starts it, and only when playback was
        // not active.
        if (callback != null) {
            releaseReconnectTimer();
            reconnectTimer = new ReconnectTimer(this);
            reconnectTimer.start(TIME_TO_WAIT_A_MOMENT);
        }
    }

    private void startUpdateTimer(int stepMs){
        // Cancels the previous timer first, so at most one update timer ever runs.
        releaseUpdateTimer();
        updateTimer = new UpdateTimer(this);
        updateTimer.start(stepMs);
    }
    
    private void bindSeekBar(View root) {
        seekBar = root.findViewById(ViewIds.seek_bar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * Looks up every control under the inflated root and registers this object as the click
     * handler. The duration and info labels also get long-click handling, and each missing view is
     * skipped.
     */
    private void bindViews(View root) {
        panel = root.findViewById(ViewIds.player_panel);
        controlsLayout = root.findViewById(ViewIds.controls_layout);
        fileNameView = root.findViewById(ViewIds.file_name);

        playPauseButton = root.findViewById(ViewIds.play_pause_button);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(this);
        }
        // Posted through the UI thread, so the button starts with the play icon and no highlight.
        showPlayIcon();

        prevButton = root.findViewById(ViewIds.prev_button);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        nextButton = root.findViewById(ViewIds.next_button);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        extraButton = root.findViewById(ViewIds.extra_button);
        if (extraButton != null) {
            extraButton.setOnClickListener(this);
        }

        durationView = root.findViewById(ViewIds.duration_view);
        if (durationView != null) {
            durationView.setOnClickListener(this);
            durationView.setOnLongClickListener(this);
        }

        positionView = root.findViewById(ViewIds.position_view);

        // The lookup is cast to ImageView but kept as a View; only its click listener is set.
        View seekBackward = (ImageView) root.findViewById(ViewIds.seek_backward_button);
        if (seekBackward != null) {
            seekBackward.setOnClickListener(this);
        }

        View seekForward = (ImageView) root.findViewById(ViewIds.seek_forward_button);
        if (seekForward != null) {
            seekForward.setOnClickListener(this);
        }

        infoLabel = root.findViewById(ViewIds.info_label);
        if (infoLabel != null) {
            infoLabel.setOnClickListener(this);
            infoLabel.setOnLongClickListener(this);
        }

        // Starts the label on its collapsed text, matching the collapsed controls.
        resetInfoLabel();

        toggleButton = root.findViewById(ViewIds.toggle_button);
        if (toggleButton != null) {
            toggleButton.setOnClickListener(this);
        }

        ImageView menuButton = root.findViewById(ViewIds.menu_button);
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }
    }
    
    private void inflateStub() {
        if (activity != null) {
            // inflate() throws if the stub is missing or was already inflated. The catch reports
            // that through the listener and returns, leaving inflated false.
            ViewStub stub = activity.findViewById(ViewIds.player_stub);
            View root = null;
            try {
                root = stub.inflate();
                inflated = true;
                CommonUtils.logDebug(tag, "OK inflate stub MP");
                // A null root leaves inflated set with no views bound, so later ensureInflated
                // calls do nothing.
                if (root == null) {
                    return;
                }
            } catch (Exception e) {
                CommonUtils.logDebug(tag, "error inflate stub MP  " + e);
                showMessage("error inflate stub MP ");
                return;
            }
            
            bindViews(root);
            bindSeekBar(root);
            // The panel and the toggle button start hidden; playFile, queueFile or playList show
            // the panel, and the host calls setToggleVisible.
            setPanelVisible(false);
            setToggleVisible(false);
        }
    }

    private void logEmpty(String msg) {
    }

    private void logMessage(String msg) {
        CommonUtils.logDebug(tag, msg);
    }

    private void startToastTimer() {
        releaseToastTimer();
        toastTimer = new ToastTimer(this);
        toastTimer.start(TIME_TO_SHOW_TOAST);
    }

    private boolean isControlsVisible() {
        // A missing layout counts as visible, so the first info-label click after a failed lookup
        // takes the collapse branch.
        int visibility = (controlsLayout != null) ? controlsLayout.getVisibility() : View.VISIBLE;
        return visibility == View.VISIBLE;
    }

    private void togglePlayback() {
        // An active session is stopped first, whatever the engine state is.
        if (active) {
            stopPlayback();
            return;
        }

        if (engine != null) {
            if (engine.isPlaying()) {
                pauseEngine();
            } else if (engine.isPrepared()) {
                onFinished();
                engine.start();
            } else {
                logEmpty("Err MP null");
                showError(activity.getResources().getString(ResourceIds.player_error));
                onPlayerClosed();
            }
        }
    }

    private void showActivityMenu() {
        if (activity == null) {
            return;
        }
        // Chooses the menu by comparing simple class names: GrabVttvActivity gets the plain menu,
        // and any other activity gets the one with the extra checkbox.
        final String simpleName = activity.getClass().getSimpleName();
        if (GrabVttvActivity.class.getSimpleName().equals(simpleName)) {
            showMenu();
        } else {
            showExtendedMenu();
        }
    }

    private void togglePlay() {
        // The toggle button switches the active session, while the play/pause button uses
        // togglePlayback on the engine itself.
        if (active) {
            stopPlayback();
        } else {
            startPlayback();
        }
    }
    
    private void startPlayback() {
        // Set before onResume, because onResume does nothing unless the session is active.
        active = true;
        onResume();
        onFinished();
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Mirror of seekForward. For example, 20000 ms with a 7000 ms step seeks to 13000.
     */
    private void seekBackward() {
        releaseUpdateTimer();
        if(engine != null) {
            engine.pause();
            int position = engine.getPosition();
            int stepMs = getSeekStep();
            int next = position - stepMs;
            engine.seekTo(next);
            engine.start();
            startUpdateTimer(stepMs);
        }
    }

    @Override
    public void onError(String message) {
        // The play icon is restored for every error; the active session is ended only if one is
        // running, and the engine is not paused here.
        showPlayIcon();
        if (active) {
            active = false;
            releaseUpdateTimer();
            releaseToastTimer();
            showIdleIcon();
        }
    }

    @Override
    public void onPlaybackProgress(int positionMs) {
        // Every progress report sets the pause icon, which keeps the button in step with a running
        // engine.
        showPauseIcon();
        setPositionText(positionMs);
    }

    @Override
    public void onFileSelected(File file) {
        // The engine reports which file it is on; the name label and the listener are updated to
        // match.
        currentFile = file;
        showFileName();
        if (listener != null) {
            listener.onFileChanged();
        }
    }

    @Override
    public void onDurationKnown(int durationMs) {
        if (seekBar != null) {
            // The seek bar's range is the duration in milliseconds, so onProgressUpdated can pass
            // positions straight through.
            seekBar.setMax(durationMs);
        }
    }

    @Override
    public void onCompletion() {
        // Reads active before clearing it: a completed active session arms the stop timer,
        // anything else arms the reconnect timer. Both need a callback.
        if (active) {
            startStopTimer();
        } else {
            startReconnectTimer();
        }
        this.active = false;
        releaseToastTimer();
        releaseUpdateTimer();
        showIdleIcon();
        showPlayIcon();
    }

    @Override
    public void onPlayerClosed() {
        // Full teardown of the engine and all four timers. hidePanel releases the engine again,
        // which does nothing because it is already null.
        releaseEngine();
        releaseStopTimer();
        releaseReconnectTimer();
        releaseUpdateTimer();
        releaseToastTimer();
        hidePanel();
    }

    @Override
    public void onPaused() {
        showPlayIcon();
    }

    @Override
    public void onTimeUpdated(int s) {
        // Despite the parameter name, the value goes through the same formatter used for
        // millisecond positions.
        String text = CommonUtils.formatDuration(s);
        if (durationView != null) {
            durationView.setText(text);
        }
    }

    @Override
    public void onProgressUpdated(int positionMs) {
        if(seekBar != null) {
            // setProgress is wrapped so a failure is only logged and does not break the engine's
            // progress callback.
            try {
                seekBar.setProgress(positionMs);
            } catch (Exception e) {
                logMessage("ko " + e);
            }
        } else {
            logEmpty("ko mSeekBar null");
        }
    }


    @Override
    public void onPlayRequest() {
        if (activity != null) {
            // Posted to the UI thread so togglePlayback touches views and the engine from there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    togglePlayback();
                }
            });
        }
    }

    public void setPanelVisible(boolean visible) {
        if (panel != null) {
            if (visible) {
                panel.setVisibility(View.VISIBLE);
            } else {
                panel.setVisibility(View.GONE);
            }
        }
        // Hiding also collapses the controls and resets the label, so the panel reopens in its
        // compact state.
        if (!visible) {
            resetInfoLabel();
            setControlsVisible(false);
        }
    }

    public void setToggleVisible(boolean visible){
        if(toggleButton != null) {
            if(visible) {
                toggleButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space, so the layout does not shift when it
                // toggles.
                toggleButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * prev, next and extra buttons always change visibility together, and INVISIBLE keeps their
     * space.
     */
    public void setNavVisible(boolean visible) {
        if (prevButton != null) {
            if (visible) {
                prevButton.setVisibility(View.VISIBLE);
            } else {
                prevButton.setVisibility(View.INVISIBLE);
            }
        }
        if (nextButton != null) {
            if (visible) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
            }
        }
        if (extraButton != null) {
            if (visible) {
                extraButton.setVisibility(View.VISIBLE);
            } else {
                extraButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Releases only the engine; timers and views are left as they are.
     */
    public void detachEngine() {
        releaseEngine();
    }

    public void hidePanel() {
        releaseEngine();
        setPanelVisible(false);
    }

    @Override
    public void onNoMedia() {
        notifyStatus(ResourceIds.no_media);
    }

    @Override
    public void onNextRequested() {
        if (callback != null) {
            callback.onNext();
        }
    }

    public void playFile(File file) {
        // A null or non-existent file is reported as not found and changes nothing.
        if (file == null || !file.exists()) {
            notifyStatus(ResourceIds.file_not_found);
            return;
        }

        currentFile = file;
        // The panel is shown and the play icon reset before playback starts, so an engine callback
        // that arrives quickly is not overwritten.
        setPanelVisible(true);
        showPlayIcon();
        playCurrent();
        showFileName();
    }

    @Override
    public void onIdle() {
        // Only during an active session: pauses the engine and arms the 3-second toast timer.
        if (active) {
            pauseEngine();
            startToastTimer();
        }
    }

    public void queueFile(File file) {
        if (file == null || !file.exists()) {
            notifyStatus(ResourceIds.file_not_found);
            return;
        }
        currentFile = file;
        // Same path as playFile but the engine queues the file, and the icon is not reset.
        setPanelVisible(true);
        queueCurrent();
        showFileName();
    }

    @Override
    public void onPlaylistEnded() {
        if (callback != null) {
            callback.onCompleted();
        }
    }

    public void playList(List<File> files) {
        if (files != null && !files.isEmpty()) {
            // Keeps the caller's list itself; the first entry is shown as current until the engine
            // reports another file.
            playlist = files;
            currentFile = files.get(0);
            setPanelVisible(true);
            playQueue();
            showFileName();
        } else {
            notifyStatus(ResourceIds.file_not_found);
        }
    }

    public boolean isPlaying() {
        return (engine != null) && engine.isPlaying();
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public void destroy() {
        // After this, every runOnUiThread post is skipped because activity is null, and
        // getSeekStep falls back to 7000 ms.
        releaseEngine();
        releaseStopTimer();
        releaseReconnectTimer();
        releaseUpdateTimer();
        releaseToastTimer();
        callback = null;
        listener = null;
        settings = null;
        context = null;
        activity = null;
    }

    @Override
    public void onResume() {
        if (active) {
            // The position is sent to the callback only when the flash setting is on.
            if(settings != null && settings.isFlash()) {
                notifyPosition();
            }
            if(engine != null) {
                engine.start();
            }
            // The update timer is restarted with the seek step each time the session resumes.
            startUpdateTimer(getSeekStep());
            showActiveIcon();
        }
    }

    @Override
    public void onFinished() {
        if(listener != null) {
            listener.onFinishedListener();
        }
    }

    public void suspendEngine() {
        releaseEngine();
    }
    
    public void stopIfPlaying() {
        if (isPlaying()) {
            if(activity != null) {
                android.content.res.Resources resources = activity.getResources();
                // The message joins two strings with a space and goes to listener.showError before
                // the engine is paused.
                showError(resources.getString(ResourceIds.paused_message_start) + " " + resources.getString(ResourceIds.paused_message_end));
            }
            pauseEngine();
        }
    }

    public void pauseEngine() {
        if(engine != null) {
            engine.pause();
        }
    }

    public void ensureInflated(){
        // Must be called before any view methods can take effect; repeat calls after success do
        // nothing.
        if(!inflated) {
            inflateStub();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Dispatches on the view id; each branch handles one control registered in bindViews.
        if (id == ViewIds.play_pause_button) {
            CommonUtils.hideKeyboard(activity);
            togglePlayback();
            return;
        }
        if (id == ViewIds.prev_button) {
            // The prev button pauses the engine first and then asks the listener to play the
            // current file.
            if(engine != null) {
                engine.pause();
            }
            if(listener != null) {
                listener.onPlayRequested(currentFile);
            }
        } else if (id == ViewIds.next_button) {
            if(listener != null) {
                listener.onDeleteRequested(currentFile);
            }
        } else if (id == ViewIds.extra_button) {
            if(listener != null) {
                listener.onShareRequested(currentFile);
            }
        } else if (id == ViewIds.duration_view) {
            CommonUtils.hideKeyboard(activity);
            notifyPosition();
        } else if (id == ViewIds.seek_backward_button) {
            seekBackward();
        } else if (id == ViewIds.seek_forward_button) {
            seekForward();
        } else if (id == ViewIds.info_label) {
            CommonUtils.hideKeyboard(activity);
            // Each click alternates between expanding the controls with the expanded label text
            // and collapsing them with the default text.
            if (isControlsVisible()) {
                setControlsVisible(false);
                resetInfoLabel();
            } else {
                setControlsVisible(true);
                if (infoLabel != null) {
                    infoLabel.setText(ResourceIds.info_label_expanded);
                }
            }
        } else if (id == ViewIds.toggle_button) {
            togglePlay();
        } else if (id == ViewIds.menu_button) {
            showActivityMenu();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == null) {
            return false;
        }
        int id = view.getId();
        if (id == ViewIds.duration_view) {
            if (callback != null) {
                callback.onInfoLongPress();
            }
            // Returning true consumes the long press, so Android does not also deliver a click for
            // the same touch.
            return true;
        }
        if (id == ViewIds.info_label) {
            // Long-pressing the info label closes the player: status message, engine released,
            // panel hidden. Timers are not cancelled here, unlike onPlayerClosed.
            notifyStatus(ResourceIds.player_closed);
            releaseEngine();
            setPanelVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing....
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user-touch flag is forwarded; the progress value itself is not passed to the
        // engine.
        if(engine != null){
            engine.onSeekProgress(fromUser);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(engine != null) {
            // Hands the bar itself to the engine when the touch ends.
            engine.onSeekTouchEnd(seekBar);
        }
    }

    public void setOptionEnabled(boolean enabled) {
        if (settings != null) {
            // The setting is saved even when activity is null; only the message is skipped then.
            settings.setMirror(enabled);
        }
        if (activity == null) {
            return;
        }
        android.content.res.Resources resources = activity.getResources();
        String base = resources.getString(ResourceIds.option_toggle_label);
        StringBuilder message = new StringBuilder(base);

        // Appends " On" or " Off" to the label, and showMessage sends the result to
        // listener.showError2.
        if (enabled) {
            message.append(" On");
        } else {
            message.append(" Off");
        }
        showMessage(message.toString());
    }

    //extras
    private void showExtendedMenu() {
        // The checkbox row is added to the builder before buildMenu adds the buttons and shows the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        addOptionToggle(builder);
        buildMenu(builder);
    }

    /**
     * Host-side receiver for file changes, messages and file actions; this panel calls it only
     * while the reference is non-null, and destroy sets it to null.
     */
    public interface PlayerListener {
        void onFileChanged();

        void showErrorRes(int resId);

        void showError(String message);

        void showError2(String message);

        void onDeleteRequested(File file);

        void onPlayRequested(File file);

        void onFinishedListener();

        void onShareRequested(File file);
    }

    /**
     * Host-side receiver for time text, session start, playlist end, the duration long press and
     * next requests; each call is guarded by a null check.
     */
    public interface PlayerCallbacks {
        void onTimeChanged(String text);

        void onStart();

        void onCompleted();

        void onInfoLongPress();

        void onNext();
    }
}
