/*
 * Shared base for the recognition and TTS notifications. Its click setup wires the app icon and
 * app text to reopen the activity, and wires the play/stop view to a broadcast that carries the
 * subclass's action string. NotificationBroadcast receives that broadcast and calls whichever
 * static listener matches the action. The listeners are static so the receiver instance the system
 * creates for each broadcast can reach them. Subclass constructors set the id, action and icons,
 * which the notification-building code reads.
 */
package com.valrelin.vttvfull.gral.notification.recognition_tts;

import notificationbase.BaseNotification;

import static app.ui.CommonUtils.logDebug;
import static app.ui.CommonUtils.logInfo;

import app.resources.ViewIds;
import app.resources.ResourceIds;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public abstract class BaseNotificationRecognitionTts extends BaseNotification {

    /**
     * One recognition listener and one TTS listener are shared by every instance of both
     * subclasses. A later set call replaces the earlier listener, and while a listener is null its
     * button clicks do nothing.
     */
    private static RecognitionListener recognitionListener = null;
    private static TtsListener ttsListener = null;

    public static class NotificationBroadcast extends BroadcastReceiver {
        private static final String TAG = "NotificationBroadcast";

        private void dispatchAction(String action) {
            switch (action) {
                // These two strings are the action values assigned in RecognitionNotification and
                // TtsNotification. Any other action falls to default and is ignored.
                case "com.example.vttvfull.ACTION_PLAY_STOP_RECOGNITION":
                    if (recognitionListener != null) {
                        recognitionListener.onRecognitionToggle();
                    }
                    break;
                case "com.example.vttvfull.ACTION_PLAY_STOP_TTS":
                    if (ttsListener != null) {
                        ttsListener.onTtsToggle();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                // A null or empty action is logged and not dispatched. Exceptions thrown by
                // listener callbacks are caught and logged here, so they never leave onReceive.
                if (action != null && action.length() > 0) {
                    try {
                        dispatchAction(action);
                    } catch (Exception e) {
                        logDebug(TAG, "ko " + e);
                    }
                } else {
                    logDebug(TAG, "onReceive action null");
                }
            } else {
                logDebug(TAG, "onReceive intent null");
            }

        }

    }

    public interface RecognitionListener {
        void onRecognitionToggle();
    }

    public interface TtsListener {
        void onTtsToggle();
    }


    BaseNotificationRecognitionTts(Context context) {
        super(context);
    }

    /**
     * Both subclasses use request code 6. Their pending intents stay distinct because intent
     * matching compares the action string, and each subclass has its own action. The icon is
     * updated and the click attached only when a pending intent was obtained.
     */
    private void setBroadcastClick(RemoteViews rv) {

        Intent notificationIntent = new Intent(context, NotificationBroadcast.class);
        notificationIntent.setAction(action);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                6, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            updatePlayStopIcon(rv);
            rv.setOnClickPendingIntent(playStopViewId, pendingIntent);
        } else {
            logDebug(tag, "pendingIntent null");
        }

    }

    /**
     * SINGLE_TOP with CLEAR_TOP brings an existing activity instance to the front instead of
     * stacking a new one. The extra lets the activity tell that it was opened from the
     * notification. If getActivityIntent returns null, an error message is shown instead and no
     * click is set.
     */
    private void setActivityClick(RemoteViews rv) {

        logInfo(tag, "setListenerIconWithGetActivity");

        //intent de la activity
        Intent intent = getActivityIntent();
        if (intent != null) {

            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("PARAM_FROM_NOTIFICATION", true);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if (pendingIntent != null) {
                rv.setOnClickPendingIntent(ViewIds.appIcon, pendingIntent);
                rv.setOnClickPendingIntent(ViewIds.appText, pendingIntent);
            } else logDebug(tag, "pendingIntent is null");

        } else {
            showMessage(ResourceIds.errorNoActivityIntent);
        }

    }

    /**
     * Rebuilds the notification for the given play state and publishes it, so the icons follow the
     * toggle.
     */
    public void setPlaying(boolean play) {
        publishNotification(buildNotification(play));
    }

    @Override
    protected void setClickListeners(RemoteViews rv) {
        // The activity targets are set first, then the play/stop broadcast; the two methods write
        // to different views.
        setActivityClick(rv);
        setBroadcastClick(rv);
    }

    public void refreshNotification() {
        // Re-shows the notification under this subclass's own id, so refreshing one of the two
        // notifications does not affect the other.
        showNotification(notificationId);
    }

    public void clearRecognitionListener() {
        recognitionListener = null;
    }

    public void clearTtsListener() {
        ttsListener = null;
    }

    public void setRecognitionListener(RecognitionListener listener) {
        BaseNotificationRecognitionTts.recognitionListener = listener;
    }

    public void setTtsListener(TtsListener listener) {
        BaseNotificationRecognitionTts.ttsListener = listener;
    }


}
