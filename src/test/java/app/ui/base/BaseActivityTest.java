/*
 * Verifies under Robolectric that BaseActivity runs the kill check first during onCreate and, when
 * it returns true, stops before the path and redirect checks, before the layout is inflated and
 * before prefs is set.
 */
package app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** Records the intent checks; the kill request is taken from the intent. */
    public static class Screen extends BaseActivity {
        /**
         * Names of the checks in the order BaseActivity called them.
         */
        final List<String> checks = new ArrayList<>();

        @Override protected int getLayoutResId() { return LayoutRes.activity_about; }
        @Override protected int getTitleResId() { return ResourceIds.about_title; }
        @Override protected boolean hasSidePanel() { return true; }

        @Override protected boolean isKillRequested(Activity activity, Intent intent) {
            checks.add("kill");
            return intent.getBooleanExtra("kill", false);
        }

        @Override protected boolean canUseAbsolutePath(Activity activity, Intent intent) {
            checks.add("path");
            return false;
        }

        @Override protected boolean checkIntentRedirect(Activity activity, Intent intent) {
            checks.add("redirect");
            return false;
        }
    }

    @Test
    public void killRequestStopsCreationBeforeTheOtherChecksAndTheLayout() {
        Intent intent = new Intent().putExtra("kill", true);
        // Only create() is run, since the assertions concern onCreate alone.
        Screen screen = Robolectric.buildActivity(Screen.class, intent).create().get();

        assertEquals(Arrays.asList("kill"), screen.checks);
        // A null adContainer shows the layout was never inflated, and a null prefs shows it was
        // never assigned.
        assertNull(screen.findViewById(ViewIds.adContainer));
        assertNull(screen.prefs);
    }
}
