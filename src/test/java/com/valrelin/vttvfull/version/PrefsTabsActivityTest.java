package com.valrelin.vttvfull.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.TtsPreferences;

import com.google.android.material.tabs.TabLayout;
import com.valrelin.vttvfull.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ui.settings.GeneralSettingsFragment;

/**
 * Job 21 (settings screen: tabs, night mode, colour theme list) and the privacy options of job 27.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsTabsActivityTest {

    @Before
    public void noConsentYet() {
        VttvApplication.setAdmobInitialized(false);
        VttvApplication.setConsentObtained(false);
    }

    @After
    public void dayNightBack() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PrefsTabsActivity open(Intent intent) {
        PrefsTabsActivity screen = Robolectric.buildActivity(PrefsTabsActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), PrefsTabsActivity.class);
    }

    private static PreferenceFragmentCompat page(PrefsTabsActivity screen, Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (PreferenceFragmentCompat) fragment;
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static Preference pref(PreferenceFragmentCompat page, int keyId) {
        Preference preference = page.findPreference(RuntimeEnvironment.getApplication().getString(keyId));
        assertNotNull(preference);
        return preference;
    }

    @Test
    public void settingsTabsSetNightModeAndColourTheme() {
        PrefsTabsActivity screen = open(intent());

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("General", tabs.getTabAt(0).getText().toString());
        assertEquals("Files", tabs.getTabAt(3).getText().toString());

        PreferenceFragmentCompat general = page(screen, GeneralSettingsFragment.class);

        // The colour list: the picked colour is stored and the screen reopens with it.
        Preference colours = pref(general, R.string.keyPrefColorList);
        colours.getOnPreferenceClickListener().onPreferenceClick(colours);
        idle();
        DialogFragment dialogFragment = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("ColorListFragment_tag");
        Dialog dialog = dialogFragment.getDialog();
        RecyclerView grid = dialog.findViewById(R.id.colorGrid);
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 2000);
        grid.getChildAt(2).performClick();
        idle();

        assertEquals("2", new TtsPreferences(screen, screen.getResources()).getVolumeText());
        assertEquals(PrefsTabsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        assertTrue(pref(general, R.string.keyPrefTheme).callChangeListener("1"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void screenReopensOnTheLastTabUnlessTheIntentNamesOne() {
        ActivityController<PrefsTabsActivity> controller =
                Robolectric.buildActivity(PrefsTabsActivity.class, intent()).setup();
        ViewPager2 pager = controller.get().findViewById(R.id.view_pager);
        pager.setCurrentItem(2, false);
        controller.pause().stop().destroy();

        ViewPager2 again = open(intent()).findViewById(R.id.view_pager);
        assertEquals(2, again.getCurrentItem());

        // An explicit tab wins over the saved one, also when it is the first tab.
        ViewPager2 named = open(intent().putExtra("TAB_POSITION_TO_OPEN", 0)).findViewById(R.id.view_pager);
        assertEquals(0, named.getCurrentItem());
    }

    @Test
    public void privacyOptionsAskForConsentAgain() {
        PrefsTabsActivity screen = open(intent());
        assertTrue(VttvApplication.isConsentObtained());
        Preference consent = pref(page(screen, GeneralSettingsFragment.class), R.string.keyPrefConsent);

        assertTrue(consent.getOnPreferenceClickListener().onPreferenceClick(consent));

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
        shadowOf(cm).setActiveNetworkInfo(null);
        Preference consent = pref(page(screen, GeneralSettingsFragment.class), R.string.keyPrefConsent);

        consent.getOnPreferenceClickListener().onPreferenceClick(consent);
        idle();

        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        // The consent obtained at the start stays.
        assertTrue(VttvApplication.isConsentObtained());
    }
}
