/*
 * Runs the recorder service under Robolectric, starts a recording into a temporary file, and
 * checks that the first action of the foreground notification stops it. Each test calls
 * initService before startRecording. A Notifier stands in for the listener and counts stop
 * callbacks, so the tests can tell the stop action apart from any other start command.
 */
package com.valrelin.vttvfull.gral.services.grabadora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recorder service records in the foreground with a notification whose button stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabadoraServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Listener double: stopClicks counts onPlayStopNotificationClick calls, and messages keeps
     * each shown message in order.
     */
    static class Notifier implements RecorderNotifier {
        int stopClicks;
        final List<String> messages = new ArrayList<>();

        @Override
        public void onPlayStopNotificationClick() {
            stopClicks++;
        }

        @Override
        public void showMessage(String message) {
            messages.add(message);
        }
    }

    @Test
    public void theNotificationButtonStopsTheRecording() throws Exception {
        // create() alone runs onCreate, and the test calls onStartCommand by hand below with each
        // intent.
        GrabadoraService service = Robolectric.buildService(GrabadoraService.class).create().get();
        // Android 14 refuses a foreground service without a type at target 34.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, service.getPackageManager()
                .getServiceInfo(new ComponentName(service, GrabadoraService.class), 0).getForegroundServiceType());
        Notifier notifier = new Notifier();
        service.setListener(notifier);
        service.initService();

        service.startRecording(folder.newFile("rec.m4a"), true, 64000);

        assertTrue(service.isRecording());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The shadow keeps the Intent inside the button's PendingIntent, and that same Intent is
        // delivered later as a start command.
        Intent button = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("com.example.vttvfull.ACTION_PLAY_STOP_GRABADORA", button.getAction());
        assertEquals(GrabadoraService.class.getName(), button.getComponent().getClassName());

        // Any other action leaves the recording running.
        service.onStartCommand(new Intent("com.example.vttvfull.OTHER"), 0, 1);
        assertTrue(service.isRecording());
        assertEquals(0, notifier.stopClicks);

        // Delivering the button's own intent stops the recording, calls the listener once, leaves
        // the foreground and calls stopSelf.
        service.onStartCommand(button, 0, 2);
        assertFalse(service.isRecording());
        assertEquals(1, notifier.stopClicks);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void recordingWithoutAFileStartsNoRecorder() {
        GrabadoraService service = Robolectric.buildService(GrabadoraService.class).create().get();
        service.initService();

        // A null output file must not start a recorder, and the call has to return without
        // throwing for the test to pass.
        service.startRecording(null, false, 12200);

        assertFalse(service.isRecording());
    }
}
