/*
 * Foreground notification for the recorder service: id 1, matching
 * GrabadoraService.getNotificationId; the play/stop action that GrabadoraService.onAction checks
 * for; a title; and play/stop icons for idle and active.
 */
package com.valrelin.vttvfull.gral.services.grabadora;

import servicebase.BaseServiceNotification;

import app.resources.ResourceIds;
import app.resources.DrawableIds;

import android.content.Context;

class GrabadoraNotification extends BaseServiceNotification {

    GrabadoraNotification(Context context) {
        super(context);
        notificationId = 1;
        action = "com.example.vttvfull.ACTION_PLAY_STOP_GRABADORA";
        titleResId = ResourceIds.notificationTitle;
        idleIcon = DrawableIds.recorderPlay;
        activeIcon = DrawableIds.recorderStop;
    }

}
