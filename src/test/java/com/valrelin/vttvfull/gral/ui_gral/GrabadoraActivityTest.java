package com.valrelin.vttvfull.gral.ui_gral;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.gral.services.grabadora.GrabadoraService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Job 20: record in the foreground service, stop, and the recording opens in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabadoraActivityTest {

    @Test
    public void aStoppedRecordingOpensInThePlayer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ServiceController<GrabadoraService> service = Robolectric.buildService(GrabadoraService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GrabadoraService.class),
                service.get().onBind(new Intent()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        GrabadoraActivity a = Robolectric.buildActivity(GrabadoraActivity.class).setup().get();

        a.findViewById(R.id.record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.get().isRecording());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(View.VISIBLE, a.findViewById(R.id.chronometer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.play_button).getVisibility());

        a.findViewById(R.id.record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.get().isRecording());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_panel).getVisibility());
        String shown = ((TextView) a.findViewById(R.id.file_name)).getText().toString();
        assertFalse(shown.isEmpty());
    }
}
