package testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;
import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.version.PrefsTabsActivity;
import com.valrelin.vttvfull.vttv.ui.VttvActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as a user starts it: the launcher screen the manifest names, its drawer items, and the
 * screens that their intents ask Android to start.
 */
public final class StartedScreens {

    private StartedScreens() {
    }

    public static VttvActivity launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), VttvActivity.class);
        VttvActivity screen = Robolectric.buildActivity(VttvActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Picks an item of the screen's navigation drawer. */
    public static void drawer(Activity screen, int itemId) {
        NavigationView drawer = screen.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings screen, opened from the launcher's drawer item Preferences. */
    public static PrefsTabsActivity settings() {
        drawer(launcher(), R.id.nav_profile);
        return follow(PrefsTabsActivity.class);
    }

    /** A preference of the settings screen's page of the given type, found by its key. */
    public static Preference preference(PrefsTabsActivity settings, Class<?> page, int keyId) {
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                Preference found = ((PreferenceFragmentCompat) fragment).findPreference(settings.getString(keyId));
                assertNotNull(found);
                return found;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** A tap on a list preference and on one of its rows, as the user picks it. */
    public static void pick(Preference list, int row) {
        list.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android would, the screen that the last startActivity asked for. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
