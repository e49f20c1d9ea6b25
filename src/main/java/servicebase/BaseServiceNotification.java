/*
 * Builds the notification a foreground service shows, on a channel created on first use on Android
 * 8 and later. Its one button sends a service intent carrying the subclass's action, which arrives
 * at the service's onStartCommand. The optional content tap brings the given activity forward. The
 * active flag picks the icon for the status bar and the button, and makes the notification
 * ongoing. The subclass must set titleResId and the icons before build, since the title and the
 * channel name both read titleResId.
 */
package servicebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.resources.ResourceIds;

/**
 * Notification of a foreground service. The subclass sets the id, the action that its service
 * handles, the title and the two icons; a tap on the button sends the action to the service, a tap
 * on the notification reopens the activity.
 */
public abstract class BaseServiceNotification {

    private static final String CHANNEL_ID = "vttv_service_channel";

    protected final Context context;
    protected int notificationId;
    protected String action;
    protected int titleResId;
    protected int idleIcon;
    protected int activeIcon;

    protected BaseServiceNotification(Context context) {
        this.context = context;
    }

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * activityClass may be null; then a tap on the notification opens nothing.
     */
    public Notification build(Class<?> serviceClass, Class<?> activityClass, boolean active) {
        createChannel();
        String title = context.getString(titleResId);

        Intent actionIntent = new Intent(context, serviceClass);
        actionIntent.setAction(action);
        // The request code is notificationId, so notifications with different ids keep separate
        // pending intents. FLAG_UPDATE_CURRENT lets each rebuild replace the earlier intent's
        // action. Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent actionPending = PendingIntent.getService(context, notificationId, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(active ? activeIcon : idleIcon)
                .setContentTitle(title)
                .setOngoing(active)
                .setOnlyAlertOnce(true)
                .addAction(active ? activeIcon : idleIcon,
                        context.getString(ResourceIds.confirm_stop), actionPending);

        if (activityClass != null) {
            Intent intent = new Intent(context, activityClass);
            // An instance of the activity already on top gets onNewIntent instead of a second
            // copy, and any screens above an existing instance are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PARAM_FROM_NOTIFICATION", true);
            // Every activity tap uses request code 0, so builds for the same activity class reuse
            // one pending intent, updated in place.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created only when missing. Once a channel exists, its importance is under the user's
            // control, so a later change here would not apply.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(titleResId), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }
}
