/*
 * Builds recorder screens the way a user reaches them and helps act on their dialogs. service
 * creates the recorder service and registers its binder, so a bindService for it is answered with
 * that binder. fromLauncher builds the launcher screen and hands it to fromDrawer, which picks a
 * drawer item, checks which activity was asked for and starts it from that intent. dialog and
 * choose act on the latest dialog after idling the main looper, and mediaRecorder reaches into the
 * service's fields.
 */
package testutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.gral.services.grabadora.GrabadoraService;
import com.valrelin.vttvfull.vttv.ui.VttvActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The recorder screens as a user reaches them: from the launcher's drawer, with the microphone
 * allowed and the recorder service bound.
 */
public final class RecorderScreens {

    private RecorderScreens() {
    }

    /**
     * Grants the microphone, creates GrabadoraService, and has the application shadow answer binds
     * to that component with the service's own binder; call it before building a screen that binds
     * to the service.
     */
    public static GrabadoraService service() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GrabadoraService service = Robolectric.buildService(GrabadoraService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GrabadoraService.class), service.onBind(new Intent()));
        return service;
    }

    /** Taps a drawer item of the given screen and starts the screen it opens. */
    public static <T extends Activity> ActivityController<T> fromDrawer(Activity from, int item, Class<T> screen) {
        ((NavigationView) from.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // Runs the posted work, so the startActivity made by the item's handler is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent must name the expected screen, and the controller is then built from
        // that same intent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Starts the launcher screen from its MAIN/LAUNCHER intent and opens the given drawer item
     * from it.
     */
    public static <T extends Activity> ActivityController<T> fromLauncher(int item, Class<T> screen) {
        Activity launcher = Robolectric.buildActivity(VttvActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClass(RuntimeEnvironment.getApplication(), VttvActivity.class)).setup().get();
        return fromDrawer(launcher, item, screen);
    }

    /**
     * Reads the service's recorder field, then that object's own recorder field, which is taken as
     * the MediaRecorder.
     */
    public static MediaRecorder mediaRecorder(GrabadoraService service) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "recorder"), "recorder");
    }

    /**
     * Idles first, so a dialog posted by the last action is shown before the latest one is taken.
     */
    public static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a list entry of the latest dialog (-1: none) and then its button. */
    public static void choose(int entry, int button) {
        AlertDialog dialog = dialog();
        // A negative entry skips the list.
        if (entry >= 0) {
            // Clicks the row at the given position, passing the same number as its id.
            dialog.getListView().performItemClick(null, entry, entry);
        }
        // Button 0 means no button: the DialogInterface button constants are all negative, with
        // BUTTON_POSITIVE being -1.
        if (button != 0) {
            dialog.getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The positive button, for choose's button argument.
     */
    public static final int ACCEPT = DialogInterface.BUTTON_POSITIVE;
}
