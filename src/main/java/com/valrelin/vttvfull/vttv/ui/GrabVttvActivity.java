/*
 * Screen that owns a PlaybackController, built in afterContentSet with this activity as its
 * listener. The controller plays the file given to openFile and reports time, stop,
 * recording-state and completion events back through the listener methods. Lifecycle, menu, delete
 * and ads hooks stop, pause, finish or release the controller around the base class calls.
 * releaseSubclassResources destroys the controller and clears the field. A filter action removes
 * bracketed parts from the editor text, and static starters open this screen plainly, with prefs,
 * or with a chosen file or audio path.
 */
package com.valrelin.vttvfull.vttv.ui;

import app.ui.CommonUtils;
import app.ui.ShareIntents;
import app.ui.TtsPreferences;

import app.resources.LayoutRes;
import app.resources.ResourceIds;

import app.results.ResultsPanel;
import app.ui2.MessageBuilder;
import app.ui2.PlaybackController;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;

import java.io.File;

public class GrabVttvActivity extends VttvActivity
        implements
        PlaybackController.PlaybackListener {

    /**
     * Set by openFile and played by prepareGrabbedFile. While it is null, prepareGrabbedFile
     * neither plays anything nor sets a caption.
     */
    File grabbedFile = null;
    /**
     * Replaced on each afterContentSet and set to null in releaseSubclassResources, so every use
     * checks it for null first.
     */
    PlaybackController grabber;
    /**
     * Set in afterContentSet and cleared by the first handlePauseState call made while no pause is
     * pending. Only that call can show the save text.
     */
    private boolean pendingLoad;

    public static void startDefault(Activity from) {
        ShareIntents.startActivity(from, GrabVttvActivity.class);
    }

    public static void launchFresh(Activity from) {
        ShareIntents.startActivityWithPrefs(from, GrabVttvActivity.class);
    }

    /**
     * Opens this screen in a new task, clearing activities above it. The path goes under the
     * selected-file key; startWithAudio uses the audio key instead.
     */
    public static void startWithPath(
            Activity from, String fullPath) {
        Intent i =
                new Intent(from, GrabVttvActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("PARAM_ABSOLUTE_PATH_SELECTED",
                fullPath);
        ShareIntents.sendIntent(from, i);
    }

    public static void startWithAudio(
            Activity from,
            String audioPath) {
        Intent i =
                new Intent(from, GrabVttvActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("PARAM_ABSOLUTE_PATH_SELECTED_AUDIO",
                audioPath);
        ShareIntents.sendIntent(from, i);
    }

    private void pauseGrab() {
        if(grabber != null) {
            grabber.stopPlayer();
        }
    }

    private void resumeGrab() {
        if(grabber != null) {
            grabber.enableLooping();
        }
    }

    /**
     * Stops the page navigator before deciding. If a replace is available, the exit dialog asks
     * for confirmation; otherwise the screen closes directly.
     */
    private void onBackPressedGrab() {
        logDebug(
                "onBackPressedGrabVttvActivity");
        CommonUtils.hideKeyboard(activity);
        stopPageNavigator();
        boolean s1 = isReplaceAvailable();
        if (s1) {
            showExitDialog();
            return;
        }
        onClosing();
    }

    // Removes each bracketed part together with the space just before it (after it at the start).
    private String stripBrackets(String s) {
        int n = s.length();
        String sub0;
        String sub1;
        int idx0 = s.indexOf("[");
        if (idx0 == -1) {
            return s;
        }
        int idx1 =
                s.indexOf("]", idx0);
        if (idx1 == -1) {
            return s;
        }
        try {
            if (idx1 + 1 > n) {
                idx1 = n;
            } else {
                idx1++;
            }
            // Only a space before '[' goes with it; a leading '[' takes the space after ']'.
            sub0 =
                    s.substring(0, idx0 > 0 && s.charAt(idx0 - 1) == ' ' ? idx0 - 1 : idx0);
            sub1 =
                    s.substring(idx0 == 0 && idx1 < n && s.charAt(idx1) == ' ' ? idx1 + 1 : idx1);
        } catch (Exception e) {
            return s;
        }
        // Each call removes the first bracketed part and recurses on the rest. For example, "a [x]
        // b [y]" becomes "a b [y]" and then "a b". Recursion stops once no '[' remains or no ']'
        // follows it, and that text is returned unchanged.
        return stripBrackets(
                sub0 + sub1);
    }

    @Override
    protected int getTitleResId() {
        return ResourceIds.grabTitle;
    }

    /**
     * Clears the results panel's selection when playback ends. An exception there is only logged.
     */
    public void onPlaybackCompletion() {
        ResultsPanel r = pageNavigator;
        if(r != null) {
            try {
                r.clearSelection();
            } catch (Exception e) {
                logDebug(
                        new StringBuilder()
                                .append("ko onCompletionMP, EXCEPTION: ")
                                .append(e)
                                .toString());
            }
        }
    }

    @Override protected boolean checkIntentRedirect(
            Activity activity, Intent intent) {
        return false;
    }

    /**
     * Any recording is finished before the base class opens downloads.
     */
    @Override public void openDownloads() {
        PlaybackController c = grabber;
        if(c != null) {
            c.finishRecording();
        }
        super.openDownloads();
    }

    /**
     * The title becomes only the reported value in brackets, for example " [12]" for s = "12".
     */
    @Override public void onTimeChanged(String s) {
        setTitle(
                " [" + s + "]");
    }

    @Override public void onStopped() {
        clearEditorSelection();
    }

    @Override void handleInitialDialog() { }

    public void onError() {
        CommonUtils.hideKeyboard(activity);
        showErrorRes(ResourceIds.grabError);
    }

    /**
     * Prepares the new file in the controller and sets the screen title back in place of the time
     * text from onTimeChanged, before the base handling.
     */
    @Override public void onFileChanged(File f) {
        PlaybackController c = grabber;
        if(c != null) {
            c.prepareFile(f);
        }
        setTitleRes(
                getTitleResId());
        super.onFileChanged(f);
    }

    @Override public void setAudioFile(File f) {
        PlaybackController c = grabber;
        if(c != null) {
            c.prepareFile(f);
        }
        super.setAudioFile(f);
    }

    @Override public void handleBackPressedNew() {
        logDebug(
                "doHandleBackPressedNew -GrabVttvActivity");
        onBackPressedGrab();
    }

    /**
     * Empty editor text is left alone. If stripping throws, the error is shown, yet the unstripped
     * text is still loaded and the done status still appears.
     */
    @Override public void onFilterRequested() {
        String q = getEditorText();
        boolean flag = isEmptyText(q);
        if(flag) {
            return;
        }
        try {
            q = stripBrackets(q);
        } catch (Exception e) {
            showErrorRes(ResourceIds.filterError);
        }
        loadText(q);
        showStatus(resources.getString(
                ResourceIds.filterDone)
                + " " +
                resources.getString(
                        ResourceIds.filterDoneDetail), true);
    }

    @Override public void onResumed() {
        resetSpeech();
        refreshStatus();
    }

    /**
     * The base menu handling runs before the recording is finished.
     */
    @Override protected void beforeMenuAction() {
        super.beforeMenuAction();
        PlaybackController c = grabber;
        if(c != null) {
            c.finishRecording();
        }
    }

    /**
     * Only a successful delete stops the player. The base class is told either way, and the same
     * holds in onSingleFileDeleted.
     */
    @Override public void onAudioDeleted(boolean achieved) {
        if(achieved) {
            pauseGrab();
        }
        super.onAudioDeleted(achieved);
    }

    @Override public void onSingleFileDeleted(boolean completed) {
        if(completed) {
            pauseGrab();
        }
        super.onSingleFileDeleted(completed);
    }

    @Override public void openMainLauncher() { }

    /**
     * Playback is paused before the base class handles the loaded ads.
     */
    @Override protected void onAdsLoaded() {
        PlaybackController c = grabber;
        if(c != null) {
            c.pausePlayer();
        }
        super.onAdsLoaded();
    }

    /**
     * The controller's services are released after the base exit handling has run.
     */
    @Override public void onExitConfirmed() {
        super.onExitConfirmed();
        PlaybackController c = grabber;
        if(c != null) {
            c.releaseServices();
        }
    }

    /**
     * The controller is destroyed after the base release, and the field is cleared so later null
     * checks skip it.
     */
    @Override protected void releaseSubclassResources() {
        super.releaseSubclassResources();
        PlaybackController c = grabber;
        if(c != null) {
            c.destroy();
        }
        grabber = null;
    }

    @Override protected int getLayoutResId() {
        String s = scrollPartialKey;
        if(s != null) {
            Resources r = resources;
            if(r != null) {
                String conv =
                        r.getString(ResourceIds.altMode);
                // The alternate layout is used only when the scroll-partial key exactly equals the
                // altMode string. Any other case uses the default layout.
                return s.equals(conv) ? LayoutRes.altStatusIcon : LayoutRes.defaultStatusIcon;
            }
        }
        return LayoutRes.defaultStatusIcon;
    }

    /**
     * Stops navigation and TTS, releases controller services through onExitConfirmed, then starts
     * a fresh instance with prefs and finishes this one.
     */
    @Override protected void onOpenActivity(Activity from) {
        stopPageNavigator();
        stopTtsNow();
        onExitConfirmed();
        launchFresh(from);
        finish();
    }

    @Override public void onCompleted() {
        onPlaybackCompletion();
        announceStatus();
    }

    /**
     * Does nothing while a pause is pending. Otherwise it shows the save text if pendingLoad is
     * set and then clears the flag, so the message appears at most once per setup.
     */
    @Override public void handlePauseState() {
        if(!isPendingPause) {
            if(pendingLoad) {
                MessageBuilder m = messageBuilder;
                if(m != null) {
                    showText(
                            m
                                    .getSaveText(
                                            false));
                }
            }
            pendingLoad = false;
        }
    }

    /**
     * The results panel state is saved only when recording becomes active, not when it stops.
     */
    @Override public void onRecordingStateChanged(
            boolean isActive) {
        if(isActive) {
            ResultsPanel r = pageNavigator;
            if(r != null) {
                r.saveState();
            }
        }
    }

    @Override public void onFinishedListener() { }

    /**
     * With isEnabledFlag the file is played and then resumed; otherwise only playFile runs. The
     * caption is set to the file's absolute path whenever a file is set, even without a
     * controller.
     */
    void prepareGrabbedFile() {
        if(grabbedFile != null) {
            if(grabber != null) {
                if(isEnabledFlag) {
                    grabber.playFile(
                            grabbedFile);
                    grabber.resumePlayer();
                } else {
                    grabber.playFile(
                            grabbedFile);
                }
            }
            if(prefs != null) {
                prefs.setCaption(
                        grabbedFile.getAbsolutePath());
            }
        }
    }

    /**
     * The finished status shows only when there is an activity, prefs exist and auto-hide is on.
     * Without resources the message is empty. Any exception is only logged.
     */
    void announceStatus() {
        if(activity != null ) {
            TtsPreferences p = prefs;
            if(p != null) {
                if(p.isAutoHide()) {
                    try {
                        Resources r = resources;
                        String message =
                                r != null ? r.getString(ResourceIds.playbackFinished) : "";
                        showStatus(message, true);
                    } catch (Exception e) {
                        logDebug(
                                "ko " + e);
                    }
                }
            }
        }
    }

    @Override public void onHomeRequested() {
        showDialogPair(
                ResourceIds.grabHelpTitle,
                ResourceIds.grabHelpText);
    }

    /**
     * Runs after the base setup. It arms pendingLoad for handlePauseState and replaces any earlier
     * controller reference with a new one. It then cancels recording, enables looping and plays
     * the grabbed file, in that order.
     */
    @Override protected void afterContentSet(
            Bundle savedInstanceState) {
        super.afterContentSet(savedInstanceState);
        pendingLoad = true;
        if(grabber != null) {
            grabber = null;
        }
        grabber =
                new PlaybackController(
                activity,
                context,
                resources,
                prefs,
                permissionHelper,
                this);
        grabber.cancelRecording();
        resumeGrab();
        prepareGrabbedFile();
    }

    /**
     * Only stores the file. Playback starts when prepareGrabbedFile next runs, for example from
     * afterContentSet.
     */
    @Override public void openFile(File f) {
        grabbedFile = f;
    }

    @Override protected void buildOptionsMenu(
            Menu menu) {
        bindEditMenu(menu);
    }
}
