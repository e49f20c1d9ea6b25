/*
 * Configures the shared notification for TTS: a separate id, the TTS toggle action, a single tts
 * icon for both states, and the platform play/pause drawables for the button.
 */
package com.valrelin.vttvfull.gral.notification.recognition_tts;

import app.resources.DrawableIds;

import android.content.Context;

public class TtsNotification extends BaseNotificationRecognitionTts {

    public TtsNotification(Context context) {
        super(context);
        notificationId = 294;
        action = "com.example.vttvfull.ACTION_PLAY_STOP_TTS";
        activeIcon = idleIcon = DrawableIds.tts;
        playButtonIcon = android.R.drawable.ic_media_play;
        pauseButtonIcon = android.R.drawable.ic_media_pause;
    }

}
