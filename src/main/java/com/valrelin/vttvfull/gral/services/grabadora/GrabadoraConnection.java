/*
 * Activity-side binding to GrabadoraService. startRecording stores the recording parameters and
 * starts the service. When the binder arrives, onBinderConnected hands the service the activity
 * and this connection, initialises it, then starts recording with the stored parameters. Service
 * callbacks (notification stop clicks and messages) pass through here to the activity's
 * RecorderNotifier. Every stop path unbinds and releases the service.
 */
package com.valrelin.vttvfull.gral.services.grabadora;

import servicebase.BaseServiceConnection;
import servicebase.BaseServiceForeground;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

class GrabadoraConnection extends BaseServiceConnection implements RecorderNotifier {

    private RecorderNotifier listener = null;

    private GrabadoraService service = null;

    GrabadoraConnection(Activity act, RecorderNotifier rn) {
        super(act);
        listener = rn;
    }

    // BaseServiceConnection
    @Override
    protected Intent getServiceIntent() {
        return activity != null ? new Intent(activity, GrabadoraService.class) : null;
    }

    @Override
    protected void onBinderConnected(IBinder service) {
        // The binder is assumed to be BaseServiceForeground.LocalBinder. initService must run
        // before startAfterConnected because it creates the recorder; without it the service's
        // startRecording would find no recorder.
        BaseServiceForeground.LocalBinder binder = (BaseServiceForeground.LocalBinder) service;
        this.service = (GrabadoraService) binder.getService();
        if (this.service != null) {
            this.service.setActivity((androidx.appcompat.app.AppCompatActivity) activity);
            this.service.setListener(GrabadoraConnection.this);
            this.service.initService();
            startAfterConnected();
        }
    }
    // END: BaseServiceConnection

    void startRecording(File file, boolean compressed, int bitRate) {
        log("startMyService (click by user)");
        // The data must be stored before the service starts, because startAfterConnected reads
        // file, compressed and bitRate once the connection callback fires.
        setRecordingData(file, compressed, bitRate);
        startMyService();
    }

    void stopRecording() {
        log("stopMyService (click by user)");
        if (service != null) {
            service.stopRecording();
        }
        unbindAndDestroy();
    }

    @Override
    public void onPlayStopNotificationClick() {
        if (listener != null) {
            listener.onPlayStopNotificationClick();
        }
        unbindAndDestroy();
    }

    @Override
    protected void destroy() {
        log("destroy");
        listener = null;
        super.destroy();
    }

    @Override
    public void showMessage(String msg) {
        if (listener != null) {
            listener.showMessage(msg);
        }
    }

    boolean isRecording() {
        // Returns false once unbindAndDestroy has cleared the service reference.
        return service != null && service.isRecording();
    }

    void destroyConnection() {
        log("destroyMyConnection");
        // The service is unbound and released first, then destroy clears the listener, so no
        // further callbacks reach the activity.
        unbindAndDestroy();
        destroy();
    }

    private void unbindAndDestroy() {
        log("unbindAndDestroyMyService");
        unbindMyService();
        if (service != null) {
            // Releasing the service destroys its recorder, leaves the foreground and drops its
            // listener.
            service.releaseResources();
        }
        service = null;
    }

    private void startAfterConnected() {
        log("startGrabadoraAfterConnected (after onServiceConnected)");
        service.startRecording(file, compressed, bitRate);
    }



}
