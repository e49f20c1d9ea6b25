/*
 * A Robolectric test of the permission dialog's three outcomes. The helper opens the dialog
 * through PermissionDialogs.show, idles the main looper so the fragment is attached, and returns
 * the dialog after checking that it is showing. The test checks the message text, then checks that
 * the positive button requests the microphone and notification permissions in that order. It then
 * reopens the dialog and checks that the neutral button starts the system details page for this
 * app.
 */
package app.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.valrelin.vttvfull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    /**
     * The host only needs to be an activity of the listener type the dialog works with; it records
     * nothing.
     */
    public static class Host extends AppCompatActivity implements PermissionDialogs.PlayerListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    private static AlertDialog show(Host host) {
        PermissionDialogs.show(host);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found through the tag that PermissionDialogs.show uses.
        DialogFragment fragment = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("PermissionDialogs_tag");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void acceptAsksForTheMicrophoneAndSettingsOpensTheAppPage() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AlertDialog dialog = show(host);
        TextView message = dialog.findViewById(android.R.id.message);
        // The message is a label followed by a colon, then one permission name per line.
        assertEquals(host.getString(R.string.permission_rationale_label) + ":\n"
                + host.getString(R.string.mic_permission_name) + "\n"
                + host.getString(R.string.notifications_permission), message.getText().toString());

        // Idling after the click lets the permission request run before the shadow is asked for
        // the last request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS},
                request.requestedPermissions);
        // The request itself is recorded as a started activity.
        shadowOf(host).clearNextStartedActivities();

        // Pressing an AlertDialog button dismisses it, so the dialog is shown again before the
        // neutral button is tested.
        show(host).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries a "package:" URI naming this app's own package.
        assertEquals("package:" + host.getPackageName(), settings.getData().toString());
    }
}
