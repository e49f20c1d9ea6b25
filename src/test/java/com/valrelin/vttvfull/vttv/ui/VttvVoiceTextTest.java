/*
 * Drives the main screen's speech recognition under Robolectric. setUp grants the microphone,
 * registers a recognition service and builds the launcher screen. Each test taps the top mic
 * button and then feeds results or errors to the latest shadow SpeechRecognizer by hand. The
 * outcome is read from the editor, the latest dialog and notification 293, whose ongoing flag
 * shows whether listening is on. The controller is kept so the last test can take the screen
 * through pause, stop, a new intent and resume.
 */
package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.gral.notification.recognition_tts.BaseNotificationRecognitionTts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Voice to text on the main screen (the mic button, the text put in at the cursor, the
 * recognizer's errors) and the recognition notification's button and its tap.
 */
@RunWith(RobolectricTestRunner.class)
public class VttvVoiceTextTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept from setUp so the lifecycle can be driven again later.
     */
    private ActivityController<VttvActivity> controller;
    private VttvActivity screen;
    private EditText editor;

    @Before
    public void setUp() {
        // RECORD_AUDIO is granted before the screen exists.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A service answering RecognitionService.SERVICE_INTERFACE is registered; that lookup is
        // how Android tells whether speech recognition is available.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.recognizer";
        service.serviceInfo.name = "com.example.recognizer.Service";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        // Both preferences are written before the screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(ResourceIds.recordingKey), false)
                .putBoolean(app.getString(ResourceIds.headlessKey), true).commit();
        controller = Robolectric.buildActivity(VttvActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, VttvActivity.class)).setup();
        screen = controller.get();
        editor = screen.findViewById(ViewIds.v0);
    }

    /**
     * Taps the top mic button, lets the posted work run, and returns the shadow of the recognizer
     * made last, which the tap is expected to have created.
     */
    private ShadowSpeechRecognizer tapMic() {
        screen.findViewById(ViewIds.fabMicTop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /**
     * Packs candidate texts the way a recognizer reports them, under RESULTS_RECOGNITION, best
     * first.
     */
    private static Bundle results(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return bundle;
    }

    /**
     * Reads the dialog's message from the platform's message view, android.R.id.message.
     */
    private static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theMicButtonPutsTheRecognisedTextInAtTheCursor() {
        editor.setText("Hello world");
        // The cursor goes at 5, between "Hello" and " world".
        editor.setSelection(5);

        // Of the two candidates, only the first, "there", is expected in the text, set off by a
        // space, so the result is "Hello there world".
        tapMic().triggerOnResults(results("there", "their"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Hello there world", editor.getText().toString());
    }

    @Test
    public void aNetworkErrorShowsItsMessage() {
        // A network error must show a dialog whose message is the app's error_network text.
        tapMic().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_network), messageOf(dialog));
    }

    @Test
    public void tryingTheMicAgainListensTheNotificationButtonStillStopsItAndItsTapResumesTheScreen() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A permissions error must leave notification 293 without its ongoing flag, so listening
        // is not shown as running.
        tapMic().triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ongoing(manager));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The error dialog's negative button tries the mic again, and the notification turns
        // ongoing once more.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ongoing(manager));

        new BaseNotificationRecognitionTts.NotificationBroadcast().onReceive(app,
                new Intent().setAction("com.example.vttvfull.ACTION_PLAY_STOP_RECOGNITION"));
        // The recognition play/stop broadcast, as the notification's button sends it, stops
        // listening and clears the ongoing flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ongoing(manager));

        // The tap reopens the running screen, which readies the speech engine as it starts again.
        Intent tap = shadowOf(PendingIntent.getActivity(app, 0, new Intent(app, VttvActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)).getSavedIntent();
        // FLAG_NO_CREATE finds the PendingIntent already made for VttvActivity rather than making
        // a new one, and getSavedIntent reads the intent inside it. The screen is then brought
        // back the way Android does for an existing activity: pause and stop, hand over the new
        // intent, then restart and resume.
        controller.pause().stop().newIntent(tap).restart().resume();
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /**
     * A notification counts as ongoing when FLAG_ONGOING_EVENT is set in its flags; 293 is the
     * recognition notification's id in these tests.
     */
    private static boolean ongoing(NotificationManager manager) {
        return (shadowOf(manager).getNotification(293).flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0;
    }
}
