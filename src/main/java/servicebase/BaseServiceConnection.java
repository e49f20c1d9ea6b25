package servicebase;

import app.ui.CommonUtils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.io.File;

/**
 * Starts and binds a local service for an activity. The subclass names the service and takes the
 * binder once the service is connected. The recording data is kept here until then.
 */
public abstract class BaseServiceConnection implements ServiceConnection {

    protected final String tag = getClass().getSimpleName();

    protected Activity activity;

    protected File file;
    protected boolean compressed;
    protected int bitRate;

    private boolean bound = false;

    protected BaseServiceConnection(Activity activity) {
        this.activity = activity;
    }

    protected abstract Intent getServiceIntent();

    protected abstract void onBinderConnected(IBinder service);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log("onServiceConnected " + name);
        onBinderConnected(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log("onServiceDisconnected " + name);
        bound = false;
    }

    protected void setRecordingData(File file, boolean compressed, int bitRate) {
        this.file = file;
        this.compressed = compressed;
        this.bitRate = bitRate;
    }

    /**
     * The service is started as well as bound, so it keeps running in the foreground when the
     * activity unbinds; it stops itself when its foreground notification is removed.
     */
    protected void startMyService() {
        Intent intent = getServiceIntent();
        if (intent == null) {
            log("startMyService: no activity");
            return;
        }
        activity.startService(intent);
        bound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    protected void unbindMyService() {
        if (bound && activity != null) {
            try {
                activity.unbindService(this);
            } catch (IllegalArgumentException e) {
                log("ko unbind " + e);
            }
        }
        bound = false;
    }

    protected void destroy() {
        activity = null;
        file = null;
    }

    protected void log(String msg) {
        CommonUtils.logInfo(tag, msg);
    }
}
