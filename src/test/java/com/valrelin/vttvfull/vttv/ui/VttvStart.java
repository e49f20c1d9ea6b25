package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app: the launcher screen the manifest names (VttvActivity), created, started and
 * resumed by Robolectric, Android's host here. Not a *Test, so a plain `mvn test` skips it; run it
 * with `mvn -q test -Dtest=VttvStart`, or through main() with the test class path.
 */
@RunWith(RobolectricTestRunner.class)
public class VttvStart {

    @Test
    public void start() {
        ActivityController<VttvActivity> controller = Robolectric.buildActivity(VttvActivity.class).setup();
        VttvActivity screen = controller.get();
        System.out.println("Started " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        assertFalse(screen.isFinishing());
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(VttvStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.toString());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
