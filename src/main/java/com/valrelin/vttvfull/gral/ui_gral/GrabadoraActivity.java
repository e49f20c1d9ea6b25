/*
 * Hosts the recorder screen around a PlaybackController. After content is set, the controller is
 * created, any pending recording is cancelled and recording is enabled; its callbacks then update
 * the toolbar time, prepare chosen files and show file info. Leaving the screen goes through
 * onExitConfirmed, which releases the controller's services, before opening the explorer,
 * relaunching this screen or returning to the activity named in preferences. A back callback
 * registered in onCreate sends Back down that return path, and onDestroy destroys the controller.
 */
package com.valrelin.vttvfull.gral.ui_gral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import app.files2.FileHelper;
import app.files2.FileInfo;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.ui.CommonUtils;
import app.ui.ShareIntents;
import base.VttvFeatureActivity;
import app.ui2.PlaybackController;

import com.valrelin.vttvfull.explorer.ui.ExplorerActivity;
import com.valrelin.vttvfull.vttv.ui.GrabVttvActivity;
import com.valrelin.vttvfull.vttv.ui.TvPlusActivity;
import com.valrelin.vttvfull.vttv.ui.VttvActivity;

import java.io.File;

public class GrabadoraActivity extends VttvFeatureActivity implements PlaybackController.PlaybackListener {

    /**
     * Created in initGrabber and set to null after destroy; every use checks for null first.
     */
    private PlaybackController grabber;

    @Override
    protected int getTitleResId() {
        return ResourceIds.recorder_title;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_grabadora;
    }

    @Override
    protected boolean hasSidePanel() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        registerBackCallback();
    }

    @Override
    protected void onDestroy() {
        releaseGrabber();
        super.onDestroy();
    }

    @Override
    protected void afterContentSet(Bundle savedInstanceState) {
        super.afterContentSet(savedInstanceState);
        initGrabber();
    }

    @Override
    protected void onPauseResources() {
        // On pause, the keyboard is hidden and storage audio is stopped; the controller itself is
        // not paused here.
        CommonUtils.hideKeyboard(activity);
        if (storageController != null) {
            storageController.stopAudio();
        }
    }

    @Override
    public void onSingleFileDeleted(boolean fDeletedAll) {
        // The base handling runs first, then playback stops only when every file was deleted.
        super.onSingleFileDeleted(fDeletedAll);
        if (fDeletedAll && grabber != null) {
            grabber.stopPlayer();
        }
    }

    @Override
    public void onAudioDeleted(boolean fDeletedAll) {
        // Here the player stops before the base handling runs, the reverse of the order in
        // onSingleFileDeleted.
        if (fDeletedAll && grabber != null) {
            grabber.stopPlayer();
        }
        super.onAudioDeleted(fDeletedAll);
    }

    @Override
    protected void onAdsLoaded() {
        if (grabber != null) {
            // When ads load, playback is paused rather than stopped or released.
            grabber.pausePlayer();
        }
    }

    @Override
    protected void onOpenActivity(Activity activity) {
        // Services are released before a new instance of this screen is started, then this
        // instance finishes. The target is always this class, whatever activity is passed in.
        onExitConfirmed();
        openGrabadora(activity);
        finish();
    }

    @Override
    public void onExitConfirmed() {
        if (grabber != null) {
            grabber.releaseServices();
        }
    }

    private void handleBackPressed() {
        logDebug("doHandleBackPressedNew -GrabadoraActivity");
        returnToCaller();
    }

    private void releaseGrabber() {
        if (grabber != null) {
            grabber.destroy();
        }
        grabber = null;
    }

    private void initGrabber() {
        if (grabber != null)
            grabber = null;

        grabber = new PlaybackController(activity, context, resources, prefs, permissionHelper, this);
        // Any recording left in the controller is cancelled before recording is enabled again.
        grabber.cancelRecording();
        startRecording();
    }

    private void startRecording() {
        if (grabber != null) {
            grabber.enableRecording();
        }
    }

    @Override
    public void onTimeChanged(String txtTime) {
        // For example, txtTime "00:12" sets the toolbar title to " [00:12]".
        setToolbarTitle(" [" + txtTime + "]");
    }

    @Override
    public void setAudioFile(File audio) {
        if (grabber != null) {
            grabber.prepareFile(audio);
        }
    }

    @Override
    public void onNext() {

    }

    @Override
    public void onRecordingStateChanged(boolean fRecordingEnabled) {

    }

    @Override
    public void onPlaybackStarted() {

    }

    @Override
    public void onFinishedListener() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onFileInfoRequested() {
        // The info dialog is shown only when the controller exists and has a current file.
        File audio = grabber != null ? grabber.getCurrentFile() : null;
        if (audio != null) {
            showDialogStrings(resources.getString(ResourceIds.info), FileInfo.describeFile(audio, resources));
        }
    }

    @Override
    public void onFileChanged(File audio) {
        if (grabber != null) {
            grabber.prepareFile(audio);
        }
    }

    @Override
    public void openDownloads() {
        // With no storage controller, an empty path is passed to folder creation.
        String folderPath = storageController != null ? storageController.getFolderPath() : "";
        FileHelper.createAppFolders(folderPath);
        openExplorer();
    }

    private static void openGrabadora(Activity activity) {
        ShareIntents.startActivity(activity, GrabadoraActivity.class);
    }

    /**
     * NEW_TASK lets a caller outside an activity stack start the screen, and CLEAR_TOP clears
     * anything above an existing instance. The caller's name travels as the PARAM_CLASS_FROM_MAIN
     * extra.
     */
    public static void startFrom(Activity activity, String nameActivityFromMain) {
        if(null == activity) {
            return;
        }

        Intent i = new Intent(activity, GrabadoraActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("PARAM_CLASS_FROM_MAIN", nameActivityFromMain);
        ShareIntents.sendIntent(activity, i);
    }

    private void openExplorer() {
        onExitConfirmed();
        if (activity != null) {
            String name = activity.getClass().getSimpleName();
            // The simple class name of the current activity is passed to the explorer together
            // with the value 3.
            ExplorerActivity.start(activity, name, 3);
            activity.finish();
        }
    }

    /**
     * Matches the stored name against the simple names of three screens. A missing or unmatched
     * name starts nothing, but this activity still finishes.
     */
    private void returnToCaller() {
        if (prefs != null) {
            String activityName = prefs.getDefaultActivityName();
            if (activityName != null) {
                if (VttvActivity.class.getSimpleName().equals(activityName)) {
                    VttvActivity.start(activity);
                } else if (TvPlusActivity.class.getSimpleName().equals(activityName)) {
                    TvPlusActivity.launchNoExtras(activity);
                } else if (GrabVttvActivity.class.getSimpleName().equals(activityName)) {
                    GrabVttvActivity.launchFresh(activity);
                }
            }
        }
        if (activity != null) {
            activity.finish();
        }
    }

    public static void launchNewTask(Activity activity) {
        ShareIntents.startActivityWithPrefs(activity, GrabadoraActivity.class);
    }

    private void registerBackCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

}
