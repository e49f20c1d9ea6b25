/*
 * Keeps a local service in the foreground with a notification built by its subclass. Bound clients
 * get the subclass's instance through LocalBinder.getService, then call setActivity and
 * initService. initService creates the notification, and until it has, startForegroundNotification
 * only logs and returns. Intents reaching onStartCommand, such as the notification button's, hand
 * their action to onAction, even when that action is null. onDestroy clears the notification and
 * the activity so the service holds no screen after it ends.
 */
package servicebase;

import app.ui.CommonUtils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Local service that runs in the foreground with its notification while it works. Actions sent
 * from the notification arrive through onStartCommand and go to onAction.
 */
public abstract class BaseServiceForeground extends Service {

    protected final String tag = getClass().getSimpleName();

    protected Context context;

    /**
     * Null until setActivity is called. Its class becomes the notification's tap target, and it is
     * handed to the status toasts.
     */
    private AppCompatActivity activity;
    private BaseServiceNotification notification;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BaseServiceForeground getService() {
            return getServiceInstance();
        }
    }

    protected abstract int getNotificationId();

    protected abstract BaseServiceForeground getServiceInstance();

    protected abstract void onAction(String intentAction);

    protected abstract BaseServiceNotification createNotification();

    @Override
    public void onCreate() {
        super.onCreate();
        // Before onCreate, context is null, which showErrorCode checks.
        context = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onAction(intent.getAction());
        }
        // After the process is killed, the system does not recreate the service unless start
        // intents are still pending.
        return START_NOT_STICKY;
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void initService() {
        log("initService");
        notification = createNotification();
    }

    protected void startForegroundNotification() {
        if (notification == null) {
            log("startForegroundNotification: no notification");
            return;
        }
        // Built as active, so the notification is ongoing and shows the active icon. Without an
        // activity, a tap on it opens nothing.
        startForeground(getNotificationId(), notification.build(getClass(),
                activity != null ? activity.getClass() : null, true));
    }

    /**
     * Leaving the foreground also stops the service; a bound connection keeps it alive until it
     * unbinds.
     */
    protected void stopForegroundNotification() {
        stopForeground(true);
        stopSelf();
    }

    protected void showErrorCode(int code) {
        showStatus(context != null ? context.getString(code) : "");
    }

    protected void showStatus(String status) {
        CommonUtils.showToastOnUiThread(activity, status);
    }

    @Override
    public void onDestroy() {
        notification = null;
        activity = null;
        super.onDestroy();
    }

    protected void log(String msg) {
        CommonUtils.logInfo(tag, msg);
    }
}
