/*
 * Robolectric tests of the microphone permission screen. One test reaches it from the settings
 * preference keyed by keyPrefPermissionsInfo and drives a grant through
 * onRequestPermissionsResult. The other two build it directly after setting either the
 * application's granted permissions or the package manager's rationale flag. Robolectric records a
 * permission request without answering it, so each test reads the last request from the shadow
 * activity and delivers any result by hand.
 */
package com.valrelin.vttvfull.gral.ui_gral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valrelin.vttvfull.R;

import testutil.StartedScreens;
import ui.settings.GeneralSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The permissions screen shows the microphone state and asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsInfoActivityTest {

    @Test
    public void fromSettingsTheMicrophoneShowsDeniedThenGranted() {
        // Tapping the permissions preference on the settings screen starts
        // PermissionsInfoActivity. Nothing has granted RECORD_AUDIO yet, so the status starts as
        // not_granted and the request button is visible.
        StartedScreens.preference(StartedScreens.settings(), GeneralSettingsFragment.class, R.string.keyPrefPermissionsInfo)
                .performClick();
        PermissionsInfoActivity a = StartedScreens.follow(PermissionsInfoActivity.class);
        TextView status = a.findViewById(R.id.audio_status_text);
        assertEquals(a.getString(R.string.not_granted), status.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.audio_request_button).getVisibility());

        a.findViewById(R.id.audio_request_button).performClick();
        // The shadow keeps the request with its request code. The same code is passed back below
        // so the activity treats the result as its own.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        // Simulates the user granting: the results array lines up with requestedPermissions, with
        // one GRANTED entry for the one permission asked.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(a.getString(R.string.granted), status.getText().toString());
        // The toast joins the permission's label and the granted string with a single space
        // between them.
        assertEquals(a.getString(R.string.audio_permission) + " " + a.getString(R.string.granted),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlreadyGrantedPermissionIsNotAskedAgain() {
        // Granted before the screen is built, so the click below finds the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionsInfoActivity a = Robolectric.buildActivity(PermissionsInfoActivity.class).setup().get();

        a.findViewById(R.id.audio_request_button).performClick();

        // No request is recorded at all; the screen only toasts permission_already_granted.
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertEquals(a.getString(R.string.permission_already_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestAgainFromTheMicrophoneRationaleAsksForThePermission() {
        // With the rationale flag set for RECORD_AUDIO, the click shows an explanation dialog
        // instead of requesting, which the assertNull below confirms.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        PermissionsInfoActivity a = Robolectric.buildActivity(PermissionsInfoActivity.class).setup().get();

        a.findViewById(R.id.audio_request_button).performClick();
        assertNull(shadowOf(a).getLastRequestedPermission());
        // The cast to the AppCompat AlertDialog fails unless the rationale is built with that
        // class.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.request_again),
                rationale.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so any work the button click posted has run before the request is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertNotNull("tapping request again launched no permission request", request);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
    }
}
