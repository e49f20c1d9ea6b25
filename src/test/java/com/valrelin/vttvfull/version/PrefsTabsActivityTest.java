/*
 * Robolectric tests of the settings screen's four tabs and its preferences, checking that choices
 * made there are stored and applied by the next screen. They cover night mode, colour theme,
 * options read through TtsPreferences, the tab the screen reopens on, and the privacy consent
 * option. Preferences are found on their tab's fragment by key, and list choices are made by
 * tapping the list and then a row of the dialog it shows. Before each test the VttvApplication ad
 * and consent flags are cleared. After each test the process-wide default night mode goes back to
 * follow-system so it does not carry into later tests.
 */
package com.valrelin.vttvfull.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.TtsPreferences;

import com.google.android.material.tabs.TabLayout;
import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.vttv.ui.VttvActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testutil.StartedScreens;
import ui.settings.FileSettingsFragment;
import ui.settings.GeneralSettingsFragment;
import ui.settings.ListSettingsFragment;
import ui.settings.SecuritySettingsFragment;

/**
 * The settings screen (tabs, night mode, colour theme list) and its privacy options.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsTabsActivityTest {

    @Before
    public void noConsentYet() {
        // Set through static methods on VttvApplication, so each test starts with no ad
        // initialisation and no consent, whatever an earlier test left.
        VttvApplication.setAdmobInitialized(false);
        VttvApplication.setConsentObtained(false);
    }

    @After
    public void dayNightBack() {
        // setDefaultNightMode is process-wide, so the Light choice made in a test would otherwise
        // hold for the next one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PrefsTabsActivity open(Intent intent) {
        // Built with the given intent, so extras such as the tab position reach the screen from
        // its creation.
        PrefsTabsActivity screen = Robolectric.buildActivity(PrefsTabsActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), PrefsTabsActivity.class);
    }

    private static Preference pref(PrefsTabsActivity screen, Class<?> page, int keyId) {
        return StartedScreens.preference(screen, page, keyId);
    }

    /** A tap on a list preference and on one of its rows, as the user picks it. */
    private static void pick(Preference list, int row) {
        // The click shows the list dialog, which is only read after idling. performItemClick picks
        // the row by its 0-based index.
        list.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(row);
        idle();
    }

    @Test
    public void nightModeAndColourThemeChosenInSettingsHoldOnTheNextScreen() {
        PrefsTabsActivity screen = StartedScreens.settings();

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Four tabs, with Files at index 3. Selecting that tab moves the pager to 3, then tab 0 is
        // selected again before the General page is used.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Files", tabs.getTabAt(3).getText().toString());
        tabs.getTabAt(3).select();
        assertEquals(3, ((ViewPager2) screen.findViewById(R.id.view_pager)).getCurrentItem());
        tabs.getTabAt(0).select();

        // The colour list: the picked colour is stored and the screen reopens with it.
        Preference colours = pref(screen, GeneralSettingsFragment.class, R.string.keyPrefColorList);
        colours.performClick();
        idle();
        // The colour list is a DialogFragment found by its tag, not a plain dialog, so it is
        // looked up through the fragment manager.
        DialogFragment dialogFragment = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("ColorListFragment_tag");
        RecyclerView grid = dialogFragment.getDialog().findViewById(R.id.colorGrid);
        // A RecyclerView creates no children until it is measured and laid out. The 600 by 2000
        // box has to fit at least three cells for child 2 to exist.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 2000);
        // Picking the third colour, index 2, finishes this screen and starts a new
        // PrefsTabsActivity, which follow picks up. The launcher later reports theme_color_2.
        grid.getChildAt(2).performClick();
        idle();
        assertTrue(screen.isFinishing());
        PrefsTabsActivity reopened = StartedScreens.follow(PrefsTabsActivity.class);

        // Light (not the system's choice); the screens' configuration stays as it is, so no screen
        // of this process is recreated.
        pick(pref(reopened, GeneralSettingsFragment.class, R.string.keyPrefTheme), 2);
        // Row 2 of the theme list sets MODE_NIGHT_NO.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // The next screen applies both choices again as it starts, and keeps them.
        VttvActivity next = StartedScreens.launcher();
        // Starting the launcher keeps MODE_NIGHT_NO. Its theme resource, read through
        // getThemeResId by reflection, is theme_color_2 from the colour picked above.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(R.style.theme_color_2, (int) ReflectionHelpers.callInstanceMethod(next, "getThemeResId"));
    }

    @Test
    public void aSettingOfEachTabReachesTheOptionTheAppReads() {
        PrefsTabsActivity screen = StartedScreens.settings();
        // TtsPreferences reads the stored values the preferences write, so each click can be
        // checked right after it.
        TtsPreferences options = new TtsPreferences(screen, screen.getResources());

        // The click on the first General preference is read back as isEditable being true.
        pref(screen, GeneralSettingsFragment.class, R.string.keyPrefGeneralFirst).performClick();
        assertTrue(options.isEditable());

        pick(pref(screen, ListSettingsFragment.class, R.string.keyPrefListFirst), 3);
        // Row 3 of the first list reads back as a timeout of 300000, and row 2 of the second list
        // as a stagger count of 3.
        assertEquals(300000L, options.getTimeoutId());
        pick(pref(screen, ListSettingsFragment.class, R.string.keyPrefListSecond), 2);
        assertEquals(3, options.getStaggerCount());

        pref(screen, SecuritySettingsFragment.class, R.string.keyPrefSecurityFirst).performClick();
        assertTrue(options.isIgnoreCase());

        // Files: the sixth option, once left unbound, keeps the screens on from the next one.
        pref(screen, FileSettingsFragment.class, R.string.keyPrefFileSixth).performClick();
        // The sixth file option toasts its new value, true.
        assertEquals("true", ShadowToast.getTextOfLatestToast());
        pref(screen, FileSettingsFragment.class, R.string.keyPrefFileSeventh).performClick();
        VttvActivity main = StartedScreens.launcher();
        // With the seventh option also tapped, the next launcher screen keeps the screen on and
        // asks for landscape.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
    }

    @Test
    public void screenReopensOnTheLastTabUnlessTheIntentNamesOne() {
        ActivityController<PrefsTabsActivity> controller =
                Robolectric.buildActivity(PrefsTabsActivity.class, intent()).setup();
        ViewPager2 pager = controller.get().findViewById(R.id.view_pager);
        // setCurrentItem without smooth scrolling jumps to tab 2 at once. The screen then goes
        // through pause, stop and destroy before a new instance is opened.
        pager.setCurrentItem(2, false);
        controller.pause().stop().destroy();

        ViewPager2 again = open(intent()).findViewById(R.id.view_pager);
        // A new screen with no tab extra reopens on the saved index 2.
        assertEquals(2, again.getCurrentItem());

        // An explicit tab wins over the saved one, also when it is the first tab.
        ViewPager2 named = open(intent().putExtra("TAB_POSITION_TO_OPEN", 0)).findViewById(R.id.view_pager);
        // A TAB_POSITION_TO_OPEN of 0 overrides the saved 2, so a 0 must count as a named tab, not
        // as a missing extra.
        assertEquals(0, named.getCurrentItem());
    }

    @Test
    public void privacyOptionsAskForConsentAgainAlsoWhenTheScreenSkippedItsRequest() {
        // The launcher obtains the consent, so the settings screen asks for none of its own.
        PrefsTabsActivity screen = StartedScreens.settings();
        // Consent is obtained after starting settings through StartedScreens, although
        // noConsentYet cleared it before the test.
        assertTrue(VttvApplication.isConsentObtained());
        Preference consent = pref(screen, GeneralSettingsFragment.class, R.string.keyPrefConsent);

        // The click clears the consent at once. Idling lets the consent form's answer arrive and
        // set it again.
        consent.performClick();

        // The consent is reset and asked for again, and obtained once the form answers.
        assertFalse(VttvApplication.isConsentObtained());
        idle();
        assertTrue(VttvApplication.isConsentObtained());
    }

    @Test
    public void privacyOptionsOfflineOnlySayThereIsNoConnection() {
        PrefsTabsActivity screen = open(intent());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to code that checks
        // getActiveNetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(null);
        Preference consent = pref(screen, GeneralSettingsFragment.class, R.string.keyPrefConsent);

        // Calls the preference's click listener directly rather than going through performClick.
        consent.getOnPreferenceClickListener().onPreferenceClick(consent);
        idle();

        // Offline, the option only toasts No connection and leaves the consent flag as it was.
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        // The consent obtained at the start stays.
        assertTrue(VttvApplication.isConsentObtained());
    }
}
