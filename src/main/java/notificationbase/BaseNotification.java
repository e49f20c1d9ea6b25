package notificationbase;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * A notification with a custom view: the app icon and title, and a play/stop button. The subclass
 * sets the id, the action of its button, the title and the icons, and sets the taps in
 * setClickListeners. The icon shows idleIcon or activeIcon by the playing state; the button shows
 * playButtonIcon or pauseButtonIcon when the subclass sets them, else the same state icon.
 */
public abstract class BaseNotification {

    private static final String CHANNEL_ID = "vttv_notification_channel";

    protected final String tag = getClass().getSimpleName();
    protected final Context context;
    protected int notificationId;
    protected String action;
    protected int titleResId = ResourceIds.notificationTitle;
    protected int idleIcon;
    protected int activeIcon;
    protected int playButtonIcon;
    protected int pauseButtonIcon;
    protected int playStopViewId = ViewIds.playStopButton;

    private boolean playing;
    private Class<? extends Activity> activityClass;

    protected BaseNotification(Context context) {
        this.context = context;
    }

    /**
     * The screen that a tap on the icon or title opens again. Only its class is kept.
     */
    public void attach(AppCompatActivity activity) {
        activityClass = activity != null ? activity.getClass() : null;
    }

    /**
     * null until attach has been given an activity.
     */
    protected Intent getActivityIntent() {
        return activityClass != null ? new Intent(context, activityClass) : null;
    }

    protected abstract void setClickListeners(RemoteViews rv);

    /**
     * While playing the button offers to stop, otherwise to play.
     */
    protected void updatePlayStopIcon(RemoteViews rv) {
        int icon;
        if (playButtonIcon != 0 && pauseButtonIcon != 0) {
            icon = playing ? pauseButtonIcon : playButtonIcon;
        } else {
            icon = playing ? activeIcon : idleIcon;
        }
        rv.setImageViewResource(playStopViewId, icon);
    }

    protected Notification buildNotification(boolean play) {
        playing = play;
        createChannel();
        int icon = play ? activeIcon : idleIcon;
        String title = context.getString(titleResId);

        RemoteViews rv = new RemoteViews(context.getPackageName(), LayoutRes.notificationRecognitionTts);
        rv.setImageViewResource(ViewIds.appIcon, icon);
        rv.setTextViewText(ViewIds.appText, title);
        setClickListeners(rv);

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setCustomContentView(rv)
                .setOngoing(play)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /**
     * Without the notification permission (Android 13 and later) the system drops it.
     */
    protected void publishNotification(Notification notification) {
        NotificationManagerCompat.from(context).notify(notificationId, notification);
    }

    /**
     * Takes the notification with this id off the screen; the next setPlaying posts it again.
     */
    protected void showNotification(int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

    protected void showMessage(int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(ResourceIds.notificationTitle), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }
}
