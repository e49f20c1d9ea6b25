/*
 * Drives the record, play and menu buttons, stop link and status views of a recording screen, all
 * found in the host Activity. The paused flag is true while nothing records: togglePlayPause flips
 * it and either starts a recording into the host's existing output file through a
 * GrabadoraConnection made on first use, or stops it. Every stop path ends in disconnect, which
 * destroys and drops the connection, sets paused, tells the host and restores the idle UI.
 * RecorderHost supplies the file and button styling and receives state changes, while the
 * connection reports back through the RecorderNotifier methods. bindViews must run before the
 * visibility setters do anything, since the view fields stay null until then.
 */
package com.valrelin.vttvfull.gral.services.grabadora;

import app.resources.ArrayIds;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;
import app.ui.DialogWindowHelper;
import app.ui.MicPermissionHelper;
import app.ui.TtsPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;

import com.valrelin.vttvfull.vttv.ui.GrabVttvActivity;

import java.io.File;

public class RecorderControls implements RecorderNotifier {

    /**
     * Callbacks to the owning screen: it supplies the output file and button styling, shows
     * errors, and learns of recording state changes, play requests and finished files.
     */
    public interface RecorderHost {
        File getOutputFile();
        void showErrorRes(int msgId);
        void onRecordingChanged(boolean isRecording);
        void onPlayRequested();
        void onRecordingFinished(File file);
        void showError2(String message);
        void setupButton(Button button);
        void setupImageButton(ImageButton button);
    }

    private final String tag = getClass().getSimpleName();

    private Activity activity;
    private Context context;
    private Resources resources;
    private TtsPreferences settings;
    private MicPermissionHelper guard;

    private RecorderHost host;
    private GrabadoraConnection connection;
    /**
     * True means not recording; it turns false only inside togglePlayPause, and disconnect sets it
     * back to true.
     */
    private boolean paused = true;

    /**
     * Hold the pending choice of the open format and rate dialogs, because the anonymous listeners
     * can only assign fields; each dialog resets its field to the stored value when it opens.
     */
    private int formatChoice;
    private int rateChoice;

    private TextView stopLink;
    private Button recordButton;
    private LinearLayout statusLayout;
    private TextView statusText;
    private Chronometer chronometer;
    private Button playButton;
    private ImageButton menuButton;

    private Drawable startIcon;
    private Drawable stopIcon;

    /**
     * Set only when a recording is started, and passed to the host when the recording finishes.
     */
    private File outputFile;

    public RecorderControls(Activity activity,
                            Context context,
                            Resources resources,
                            TtsPreferences settings,
                            MicPermissionHelper guard,
                            RecorderHost host) {
        this.activity = activity;
        this.context = context;
        this.resources = resources;
        this.settings = settings;
        this.guard = guard;
        this.host = host;
        // With a null context the icons stay null, and the button methods then change only the
        // text.
        loadDrawables();
    }

    private int getBitRate() {
        // Falls back to a fixed bit rate when no settings object is present.
        return (settings != null) ? settings.getBitrateValue() : 705600;
    }

    private String getDialogTitle() {
        return resources.getString(ResourceIds.options)
                + " " + resources.getString(ResourceIds.recorder);
    }

    private void bindRecordButton() {
        recordButton = activity.findViewById(ViewIds.record_button);
        // The host styles the button before the null check, so setupButton may receive null when
        // the view is missing.
        if (host != null) host.setupButton(recordButton);
        if (recordButton != null) {
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecordButtonClick();
                }
            });
        }
    }

    private void bindPlayButton() {
        playButton = activity.findViewById(ViewIds.play_button);
        if (host != null) host.setupButton(playButton);
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlayButtonClick();
                }
            });
        }
    }

    private void bindMenuButton() {
        menuButton = activity.findViewById(ViewIds.menu_button);
        if (host != null) host.setupImageButton(menuButton);
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class-name test picks the four-item options dialog for GrabVttvActivity
                    // and the three-item one for any other Activity.
                    if (activity == null) return;
                    String className = activity.getClass().getSimpleName();
                    // GrabVttvActivity offers an extra option to hide the controls
                    if (GrabVttvActivity.class.getSimpleName().equals(className)) {
                        showFullOptionsDialog();
                    } else {
                        showOptionsDialog();
                    }
                }
            });
        }
    }

    private void loadDrawables() {
        if (context == null) return;
        startIcon = CommonUtils.getDrawableCompat(context, DrawableIds.icon_recording);
        stopIcon = CommonUtils.getDrawableCompat(context, DrawableIds.icon_idle);
    }

    private void updateOutputFile() {
        outputFile = fetchOutputFile();
    }

    /**
     * A connection is made lazily on the first start and reused while it exists; disconnect nulls
     * it, so each start after a stop builds a new one.
     */
    private void ensureConnection() {
        if (connection == null) {
            log("new GrabadoraConnection");
            connection = new GrabadoraConnection(activity, this);
        }
    }

    private void bindStopLink() {
        stopLink = activity.findViewById(ViewIds.stop_link);
        if (stopLink != null) {
            stopLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores the idle buttons that hiding removed: showStopButton inside
                    // resetState makes the record button visible again.
                    resetState();
                    setStopLinkVisibility(false);
                }
            });
        }
    }

    private void bindStatusViews() {
        statusLayout = activity.findViewById(ViewIds.status_layout);
        statusText = activity.findViewById(ViewIds.status_text);
        if (statusText != null) statusText.setText("");
        chronometer = activity.findViewById(ViewIds.chronometer);
        // Status views start hidden until a recording begins.
        setStatusVisibility(false);
    }

    private boolean usesMp4Container() {
        // Without settings the extension is ".mp3", giving false; ".m4a" or ".mp4" give true,
        // anything else false.
        String extension = (settings != null) ? settings.getFileExtension() : ".mp3";
        return extension.equals(".m4a")
                || extension.equals(".mp4")
                ? true : false;
    }

    private boolean isConnectionActive() {
        // True only while a connection exists and it reports an ongoing recording.
        return connection != null && connection.isRecording();
    }

    private void log(String message) {
        CommonUtils.logInfo(tag, message);
    }

    private void showInfoDialog(int title, int message) {
        if (activity == null) return;
        Builder builder = new Builder(activity);
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismissDialog(dialogInterface);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Widening is applied after show, once the dialog window exists.
        DialogWindowHelper.applyFullWidth(dialog);
    }

    private void onPlayButtonClick() {
        // Play is refused while recording; the user is asked to stop first.
        if (isConnectionActive()) {
            showStopConfirmDialog();
            return;
        }
        if (host != null) host.onPlayRequested();
    }

    private void onRecordButtonClick() {
        // A click is ignored while the guard reports the microphone permission as missing.
        if (guard != null && guard.needsMicPermission()) return;
        togglePlayPause();
    }

    private void startRecordingNow() {
        // The file is fetched again on each start, so the host may supply a different file each
        // time.
        updateOutputFile();
        // The host must have created the file already; otherwise the start is undone, paused goes
        // back to true and the host hears false after togglePlayPause already told it true.
        if (outputFile == null || !outputFile.exists()) {
            if (host != null) host.showErrorRes(ResourceIds.error_no_file);
            paused = true;
            if (host != null) host.onRecordingChanged(false);
            return;
        }
        boolean mp4 = usesMp4Container();
        ensureConnection();
        if (connection != null) {
            // The recording UI is shown before the connection starts, so any message the
            // connection sends arrives on the recording screen.
            showRecording();
            connection.startRecording(outputFile, mp4, getBitRate());
        }
    }

    private void stopRecording() {
        if (connection != null) connection.stopRecording();
        // After the connection stops, the notification path disconnects and hands outputFile to
        // the host, so a button stop and a notification stop end the same way.
        onPlayStopNotificationClick();
    }

    private void togglePlayPause() {
        log("playPauseGrab " + paused);
        // The host is told the old paused value, which equals the new recording state: paused true
        // gives onRecordingChanged(true) just before the start.
        if (host != null) host.onRecordingChanged(paused);
        if (paused) {
            paused = false;
            startRecordingNow();
        } else {
            paused = true;
            stopRecording();
        }
    }

    /**
     * Idle look: idle text and icon_idle, and the button is made visible again after
     * hideAllControls.
     */
    private void showStopButton() {
        if (recordButton == null) return;
        recordButton.setText(resources.getString(ResourceIds.button_idle_text));
        recordButton.setVisibility(View.VISIBLE);
        if (stopIcon != null) {
            recordButton.setCompoundDrawablesWithIntrinsicBounds(stopIcon, null, null, null);
        }
    }

    /**
     * Recording look: recording text and icon_recording; visibility is left unchanged.
     */
    private void showStartButton() {
        if (recordButton == null) return;
        recordButton.setText(resources.getString(ResourceIds.button_recording_text));
        if (startIcon != null) {
            recordButton.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
        }
    }

    private void setStatusVisibility(boolean visible) {
        if (visible) {
            if (statusLayout != null) statusLayout.setVisibility(View.VISIBLE);
            if (statusText != null) statusText.setVisibility(View.VISIBLE);
            if (chronometer != null) chronometer.setVisibility(View.VISIBLE);
        } else {
            // The layout becomes INVISIBLE and keeps its space, while text and chronometer are
            // GONE.
            if (statusLayout != null) statusLayout.setVisibility(View.INVISIBLE);
            if (statusText != null) statusText.setVisibility(View.GONE);
            if (chronometer != null) chronometer.setVisibility(View.GONE);
        }
    }

    private void setStopLinkVisibility(boolean visible) {
        if (stopLink == null) return;
        if (visible) {
            stopLink.setVisibility(View.VISIBLE);
        } else {
            stopLink.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the idle UI back: play and menu return, status hides and the chronometer stops
     * counting.
     */
    private void resetState() {
        showStopButton();
        setPlayButtonVisible(true);
        setMenuButtonVisible(true);
        setStatusVisibility(false);
        if (chronometer != null) chronometer.stop();
        if (statusText != null) statusText.setVisibility(View.GONE);
        if (statusText != null) statusText.setText("");
    }

    private void showRecording() {
        CommonUtils.hideKeyboard(activity);
        showStartButton();
        setPlayButtonVisible(false);
        setMenuButtonVisible(false);
        setStatusVisibility(true);
        if (chronometer != null) {
            chronometer.setVisibility(View.VISIBLE);
            // Setting the base to the current elapsed time makes the chronometer count from zero
            // for this recording.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }
        if (statusText != null) statusText.setVisibility(View.VISIBLE);
        if (statusText != null) {
            statusText.setText(resources.getString(ResourceIds.recording_in_progress));
        }
    }

    private void showFormatDialog() {
        String title = resources.getString(ResourceIds.format_title);
        // The title carries a hint line built from three strings after the format title.
        title += "\n" + resources.getString(ResourceIds.format_hint_label);
        title += ": " + resources.getString(ResourceIds.format_hint_first);
        title += ", " + resources.getString(ResourceIds.format_hint_second);

        final String[] items = resources.getStringArray(ArrayIds.format_entries);
        // The stored bitrate index picks the preselected entry, and Accept without a tap keeps it.
        int current = settings.getBitrateIndex();
        formatChoice = current;
        Builder builder = new Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        formatChoice = which;
                    }
                });
        builder.setPositiveButton(ResourceIds.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (settings != null) {
                    // The selected index is written as the bitrate index, which getBitRate later
                    // reads through getBitrateValue.
                    settings.setBitrateIndex(formatChoice);
                }
                // The toast shows the chosen entry from the same array the dialog listed.
                CommonUtils.showToast(activity, items, formatChoice);
                dismissDialog(dialog);
            }
        });
        showDialogWithClose(builder);
    }

    private void showRateDialog() {
        final String[] items = resources.getStringArray(ArrayIds.rate_entries);
        // The preselected entry comes from getFormatId, and Accept without a tap keeps it.
        int current = settings.getFormatId();
        rateChoice = current;
        Builder builder = new Builder(activity)
                .setTitle(ResourceIds.rate_title)
                .setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateChoice = which;
                    }
                });
        builder.setPositiveButton(ResourceIds.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (settings != null) {
                    // The rate dialog's selection is stored through setFormatId, the same value it
                    // preselected from.
                    settings.setFormatId(rateChoice);
                }
                CommonUtils.showToast(activity, items, rateChoice);
                dismissDialog(dialog);
            }
        });
        showDialogWithClose(builder);
    }

    private void showStopConfirmDialog() {
        if (activity == null) return;
        Builder builder = new Builder(activity);
        builder.setMessage(ResourceIds.recording_in_progress);
        builder.setNegativeButton(ResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        builder.setPositiveButton(ResourceIds.confirm_stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rechecked because the recording may have ended while the dialog was open; when
                // active, paused is false, so togglePlayPause stops it and the host gets the file.
                if (isConnectionActive()) {
                    togglePlayPause();
                }
                // Play is then requested whether or not a recording was still running.
                if (host != null) host.onPlayRequested();
                dismissDialog(dialog);
            }
        });
        builder.create().show();
    }

    private void showOptionsDialog() {
        if (activity == null) return;
        Builder builder = new Builder(activity);
        String title = getDialogTitle();
        // The items are in the order onOptionSelected expects: 0 rate, 1 format, 2 info.
        builder.setIcon(DrawableIds.options_icon);
        builder.setTitle(title);
        builder.setItems(new String[] {
                resources.getString(ResourceIds.rate_title),
                resources.getString(ResourceIds.format_title),
                resources.getString(ResourceIds.info)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOptionSelected(dialog, which);
            }
        });
        showDialogWithCancel(builder);
    }

    private void showFullOptionsDialog() {
        if (activity == null) return;
        Builder builder = new Builder(activity);
        String title = getDialogTitle();
        builder.setIcon(DrawableIds.options_icon);
        builder.setTitle(title);
        // Adds a fourth item, index 3 in onOptionSelected, which hides the recorder.
        builder.setItems(new String[] {
                resources.getString(ResourceIds.rate_title),
                resources.getString(ResourceIds.format_title),
                resources.getString(ResourceIds.info),
                resources.getString(ResourceIds.hide) + " "
                        + resources.getString(ResourceIds.recorder)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOptionSelected(dialog, which);
            }
        });
        showDialogWithCancel(builder);
    }

    private void showDialogWithClose(Builder builder) {
        // Close is the negative button here, leaving the positive slot for each dialog's Accept.
        builder.setNegativeButton(ResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        builder.create().show();
    }

    private void showDialogWithCancel(Builder builder) {
        // Close takes the positive slot, as list dialogs have no other button.
        builder.setPositiveButton(ResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        builder.create().show();
    }

    private void onOptionSelected(DialogInterface dialog, int which) {
        // Indexes follow the item arrays of the two options dialogs; an index without a case does
        // nothing.
        switch (which) {
            case 0:
                showRateDialog();
                dismissDialog(dialog);
                return;
            case 1:
                showFormatDialog();
                dismissDialog(dialog);
                return;
            case 2:
                showInfoDialog(ResourceIds.recorder, ResourceIds.recorder_info);
                dismissDialog(dialog);
                return;
            case 3:
                // Hiding ends any recording through disconnect, so the host hears
                // onRecordingChanged(false) but no onRecordingFinished; the stop link then stays
                // as the only way to restore the controls.
                disconnect();
                hideAllControls();
                setStopLinkVisibility(true);
                return;
            default:
                return;
        }
    }

    /**
     * Safe to call with no connection: it still resets paused, notifies the host and restores the
     * idle UI.
     */
    private void disconnect() {
        // The connection is destroyed, not stopped, so only callers that ran stopRecording first
        // treat the file as finished.
        if (connection != null) connection.destroyConnection();
        connection = null;
        paused = true;
        if (host != null) host.onRecordingChanged(false);
        resetState();
    }

    private void dismissDialog(DialogInterface dialogInterface) {
        if (dialogInterface != null) {
            // Any exception from dismiss is logged at debug level and swallowed, so a dialog that
            // is already gone does not break the click handler.
            try {
                dialogInterface.dismiss();
            } catch (Exception e1) {
                CommonUtils.logDebug(tag, "ko " + e1);
            }
        }
    }

    /**
     * Called by the connection when its notification stop is tapped, and by stopRecording for
     * button stops.
     */
    @Override
    public void onPlayStopNotificationClick() {
		log("onClickPlayStopGrabadoraNotification");
		disconnect();
        // outputFile is the file fetched at the last start, or null if no recording was ever
        // started.
        if (host != null) host.onRecordingFinished(outputFile);
    }

    /**
     * Returns null when there is no host; startRecordingNow then reports the missing-file error
     * through the host, which is skipped when the host is null.
     */
    File fetchOutputFile() {
        return (host != null) ? host.getOutputFile() : null;
    }

    public void setRecordButtonVisible(boolean visible) {
        if (recordButton == null) return;
        if (visible) {
            recordButton.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.GONE);
        }
    }

    public void setPlayButtonVisible(boolean visible) {
        if (playButton == null) return;
        if (visible) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    public void setMenuButtonVisible(boolean visible) {
        if (menuButton == null) return;
        if (visible) {
            menuButton.setVisibility(View.VISIBLE);
        } else {
            menuButton.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the record button is found before showStopButton styles it, and status views
     * are bound hidden before play and menu.
     */
    public void bindViews() {
        bindStopLink();
        bindRecordButton();
        showStopButton();
        bindStatusViews();
        bindPlayButton();
        bindMenuButton();
    }

    public void onBeforeFinish() {
        log("beforeFinishActivity");
        // Only an active recording is stopped, as the stop button does: the host gets the file.
        if (isConnectionActive()) {
            stopRecording();
        }
    }

    /**
     * Same effect as onBeforeFinish: an active recording is stopped and its file handed to the
     * host.
     */
    public void pauseAll() {
        log("pauseAll");
        if (isConnectionActive()) {
            stopRecording();
        }
    }

    /**
     * The stop link is not touched; onOptionSelected shows it separately after hiding.
     */
    public void hideAllControls() {
        setRecordButtonVisible(false);
        setPlayButtonVisible(false);
        setMenuButtonVisible(false);
        setStatusVisibility(false);
    }

    public void release() {
        // Disconnect runs first while host is still set, so the host hears
        // onRecordingChanged(false) before its reference is dropped.
        disconnect();
        host = null;
        guard = null;
        settings = null;
        resources = null;
        chronometer = null;
        context = null;
        activity = null;
    }

    // RecorderNotifier

    @Override
    public void showMessage(String message) {
        // Messages from the connection are shown through the host's showError2 and dropped after
        // release.
        if (host != null) host.showError2(message);
    }

}
