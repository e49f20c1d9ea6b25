package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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
 * Job 15: the recorder variant of the main screen records and plays back, and filters out
 * bracketed parts of the text.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabVttvActivityTest {

    @Test
    public void aRecordingPlaysBackInThePanel() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ServiceController<GrabadoraService> service = Robolectric.buildService(GrabadoraService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GrabadoraService.class),
                service.get().onBind(new Intent()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        GrabVttvActivity a = Robolectric.buildActivity(GrabVttvActivity.class).setup().get();

        a.findViewById(R.id.record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.get().isRecording());
        a.findViewById(R.id.record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, a.findViewById(R.id.player_panel).getVisibility());
    }

    @Test
    public void theFilterDropsBracketedParts() {
        GrabVttvActivity a = Robolectric.buildActivity(GrabVttvActivity.class).setup().get();
        EditText editor = a.findViewById(R.id.v0);
        editor.setText("we met [noise] at noon [laughs]");

        assertTrue(shadowOf(a).clickMenuItem(R.id.action_filter));

        assertEquals("we met at noon", editor.getText().toString());
    }
}
