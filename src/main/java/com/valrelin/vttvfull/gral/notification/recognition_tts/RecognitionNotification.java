/*
 * Configures the shared notification for speech recognition: its own id, the recognition toggle
 * action that NotificationBroadcast dispatches, a title, and mic-off/mic-on icons for the idle and
 * active states.
 */
package com.valrelin.vttvfull.gral.notification.recognition_tts;

import app.resources.DrawableIds;
import app.resources.ResourceIds;

import android.content.Context;

public class RecognitionNotification extends BaseNotificationRecognitionTts {

    public RecognitionNotification(Context context) {
        super(context);
        notificationId = 293;
        action = "com.example.vttvfull.ACTION_PLAY_STOP_RECOGNITION";
        titleResId = ResourceIds.notificationTitle;
        idleIcon = DrawableIds.micOff;
        activeIcon = DrawableIds.micOn;
    }

}
