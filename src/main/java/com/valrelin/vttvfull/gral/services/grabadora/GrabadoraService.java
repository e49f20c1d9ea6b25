/*
 * Foreground service that owns an AudioRecorder. initService creates the recorder; startRecording
 * initialises it, enters the foreground, then starts it; stopRecording stops it and leaves the
 * foreground. The notification button arrives at onAction, which stops recording and tells the
 * listener. Recorder error codes and status go to the base class's display, while messages go to
 * the listener. releaseResources, also run from onDestroy, destroys the recorder, leaves the
 * foreground and drops the listener.
 */
package com.valrelin.vttvfull.gral.services.grabadora;

import servicebase.BaseServiceForeground;
import servicebase.BaseServiceNotification;

import static app.ui.CommonUtils.logInfo;

import java.io.File;

public class GrabadoraService extends BaseServiceForeground implements Recorder.RecorderListener {

    private RecorderNotifier listener;
    private Recorder recorder;

    public void releaseResources() {
        log("destroy");
        destroyRecorder();
        // Leaving the screen also leaves the foreground and stops the service.
        stopForegroundNotification();
        listener = null;
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    public void setListener(RecorderNotifier rn) {
        listener = rn;
    }

    public void startRecording(File file, boolean compressed, int bitRate) {
        // The recorder is null until initService runs. In that case the foreground notification
        // still starts, but nothing is recorded.
        if (recorder != null) {
            recorder.init(file, compressed, bitRate);
        }
        startForegroundNotification();
        if (recorder != null) {
            recorder.start();
        }
    }

    public void stopRecording() {
        log("stopMyService");
        if (recorder != null) {
            recorder.stop();
        }
        stopForegroundNotification();
    }

    //BaseServiceForeground
    @Override
    protected int getNotificationId() {
        // Must stay equal to GrabadoraNotification's notificationId of 1.
        return 1;
    }

    @Override
    protected BaseServiceForeground getServiceInstance() {
        return this;
    }

    @Override
    protected void onAction(String intentAction) {
        String action = intentAction;
        // Only the recorder play/stop action is acted on; any other action, and null, is ignored.
        if (action != null && action.equals("com.example.vttvfull.ACTION_PLAY_STOP_GRABADORA")) {
            stopFromNotification();
        }
    }

    @Override
    protected BaseServiceNotification createNotification() {
        return new GrabadoraNotification(context);
    }

    @Override
    public void initService() {
        super.initService();
        recorder = new AudioRecorder(this);
    }

    @Override
    public void onDestroy() {
        // Resources are released before the base onDestroy runs.
        releaseResources();
        super.onDestroy();
    }
    //END: BaseServiceForeground

    private void destroyRecorder() {
        if (recorder != null) {
            log("destroyGrabadora ok");
            recorder.destroy();
        } else {
            log("destroyGrabadora ko ya es null");
        }
        recorder = null;
    }

    private void stopFromNotification() {
        logInfo(tag, "BASE stopFromNotification");
        stopRecording();
        if (listener != null) {
            listener.onPlayStopNotificationClick();
        }
    }

    //RecorderListener
    @Override
    public void onErrorCode(int code) {
        // Recorder error codes, such as a missing output file, are shown through the base service.
        super.showErrorCode(code);
    }

    @Override
    public void onStatus(String status) {
        super.showStatus(status);
    }

    @Override
    public void onErrorMessage(String msg) {
        // Text errors are dropped if no listener is attached.
        if (listener != null) {
            listener.showMessage(msg);
        }
    }

}
