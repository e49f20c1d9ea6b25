/*
 * Checks the launcher screen under Robolectric: a normal start, options menu and drawer actions,
 * dialogs shown on return from preferences or after an update, and the intents that make it finish
 * early or hand off to the reader. Most tests start it through `start`, which runs the full
 * create-to-resume setup and drains the main looper. Tests that replay a return from preferences
 * keep the ActivityController instead, to run the lifecycle again. `setUp` clears the two static
 * ad flags before each test, so the banner check sees this start's own initialisation.
 */
package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.PermissionDialogs;

import app.resources.ResourceIds;
import app.resources.ViewIds;
import checklist.ChecklistFragment;

import com.google.android.material.navigation.NavigationView;
import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.version.PrefsTabsActivity;
import com.valrelin.vttvfull.version.VttvApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import testutil.StartedScreens;
import ui.settings.FileSettingsFragment;
import ui.settings.GeneralSettingsFragment;
import ui.settings.SecuritySettingsFragment;

/**
 * The launcher screen: its start, options menu, drawer, status dialogs, main-screen choice and the
 * intent checks that end the start early.
 */
@RunWith(RobolectricTestRunner.class)
public class VttvActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // The ad and consent flags are static on the application class and would otherwise carry
        // over from an earlier test.
        app = RuntimeEnvironment.getApplication();
        VttvApplication.setAdmobInitialized(false);
        VttvApplication.setConsentObtained(false);
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private VttvActivity start(Intent intent) {
        intent.setClass(app, VttvActivity.class);
        VttvActivity screen = Robolectric.buildActivity(VttvActivity.class, intent).setup().get();
        // Drains tasks the screen posts while starting, so dialogs and fragments are in place
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void startShowsTheEditorWithToolbarDrawerButtonsAndBanner() {
        VttvActivity screen = start(launcherIntent());

        assertFalse(screen.isFinishing());
        // Was set false in setUp, so true here means this start initialised ads.
        assertTrue(VttvApplication.isAdmobInitialized());
        EditText editor = screen.findViewById(ViewIds.v0);
        assertNotNull(editor);
        Toolbar toolbar = screen.findViewById(ViewIds.toolbar);
        assertNotNull(toolbar);
        NavigationView drawer = screen.findViewById(ViewIds.navigation_view);
        assertTrue(drawer.getMenu().findItem(ViewIds.nav_pages).isVisible());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.fabMicTop).getVisibility());
        LinearLayout ads = screen.findViewById(ViewIds.adContainer);
        // The banner is added as a child of the container, so a non-empty container shows it was
        // placed.
        assertTrue(ads.getChildCount() > 0);
    }

    @Test
    public void checklistItemOfTheOptionsMenuOpensTheChecklist() {
        VttvActivity screen = start(launcherIntent());

        assertTrue(shadowOf(screen).clickMenuItem(ViewIds.action_checklist));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ChecklistFragment));
    }

    @Test
    public void tooLongTextHoldsTheDrawerActionUntilTheDialogIsConfirmed() {
        VttvActivity screen = start(launcherIntent());
        EditText editor = screen.findViewById(ViewIds.v0);
        // 90,001 characters of 'a', one over 90,000, makes the text count as too long.
        editor.setText(new String(new char[90001]).replace('\0', 'a'));
        NavigationView drawer = screen.findViewById(ViewIds.navigation_view);

        drawer.getMenu().performIdentifierAction(ViewIds.nav_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing is started while the warning dialog is open; the picker only follows the
        // positive button.
        assertNull(shadowOf(screen).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The picker is a chooser that wraps a GET_CONTENT intent.
        Intent content = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
    }

    @Test
    public void mainScreenPreferenceRedirectsTheLauncherStartToTheReader() {
        // Choosing the second entry (index 1) of the main-screen setting makes a launcher start go
        // straight to the reader.
        StartedScreens.pick(StartedScreens.preference(StartedScreens.settings(), GeneralSettingsFragment.class,
                ResourceIds.mainScreenKey), 1);

        VttvActivity screen = start(launcherIntent());

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TvPlusActivity.class.getName(), next.getComponent().getClassName());
        // The main screen finishes after handing off, so it does not stay under the reader.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backFromPreferencesUnchangedKeepsTheTextAndAChangedSettingIsNamed() {
        ActivityController<VttvActivity> running = Robolectric.buildActivity(VttvActivity.class,
                launcherIntent().setClass(app, VttvActivity.class)).setup();
        VttvActivity screen = running.get();
        EditText editor = screen.findViewById(ViewIds.v0);
        editor.setText("Hello world\nSecond line");

        StartedScreens.drawer(screen, ViewIds.nav_profile);
        StartedScreens.follow(PrefsTabsActivity.class);
        // Replays what the screen goes through when the preferences screen closes.
        running.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
        // With no setting changed, no dialog shows and the typed text survives.
        assertEquals("Hello world\nSecond line", editor.getText().toString());

        StartedScreens.drawer(screen, ViewIds.nav_profile);
        StartedScreens.preference(StartedScreens.follow(PrefsTabsActivity.class), FileSettingsFragment.class,
                ResourceIds.keyPrefFileSixth).performClick();
        running.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        TextView summary = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog names each changed setting after "Changes:", and the screen finishes.
        assertEquals("Changes:\nKeep the screen on changed", summary.getText().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void afterAnUpdateTheLauncherShowsThePermissionsWhenThatSettingIsOn() {
        // Turns on the security setting that makes the launcher show the permission dialogs after
        // an update.
        StartedScreens.preference(StartedScreens.settings(), SecuritySettingsFragment.class,
                ResourceIds.keyPrefSecurityThird).performClick();
        // The version code that an older install stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastUpdate", 170).commit();

        VttvActivity screen = start(launcherIntent());

        // A stored update marker differing from the running app's makes this start add the
        // permission dialogs fragment.
        assertTrue(screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PermissionDialogs));
    }

    @Test
    public void themeItemOfTheDrawerOpensTheColourListAndThePickedThemeHolds() {
        ActivityController<VttvActivity> running = Robolectric.buildActivity(VttvActivity.class,
                launcherIntent().setClass(app, VttvActivity.class)).setup();
        ((EditText) running.get().findViewById(ViewIds.v0)).setText("Hello world");

        StartedScreens.drawer(running.get(), ViewIds.nav_theme);
        DialogFragment colours = (DialogFragment) running.get().getSupportFragmentManager()
                .findFragmentByTag("ColorListFragment_tag");
        RecyclerView grid = colours.getDialog().findViewById(ViewIds.colorGrid);
        grid.measure(0, 0);
        // The grid has no children until it is measured and laid out, so getChildAt(2) would
        // otherwise be null.
        grid.layout(0, 0, 600, 2000);
        grid.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The same controller's activity is read again after the pick, which must keep the picked
        // theme and the text.
        VttvActivity again = running.get();
        // The theme id is read by reflection, since the activity offers no call for it.
        assertEquals(R.style.theme_color_2, (int) ReflectionHelpers.callInstanceMethod(again, "getThemeResId"));
        assertEquals("Hello world", ((EditText) again.findViewById(ViewIds.v0)).getText().toString());
    }

    @Test
    public void killRequestFinishesBeforeTheScreenIsBuilt() {
        // Only create() runs, so a screen that finishes early has no views to find.
        VttvActivity screen = Robolectric.buildActivity(VttvActivity.class,
                new Intent(app, VttvActivity.class).putExtra("PARAM_IS_KILL", true)).create().get();

        assertTrue(screen.isFinishing());
        assertNull(screen.findViewById(ViewIds.v0));
    }

    @Test
    public void absolutePathOfAPdfIsHandedToTheReader() {
        // Only create() runs; the path extra is passed on unchanged to the reader, and the main
        // screen finishes.
        VttvActivity screen = Robolectric.buildActivity(VttvActivity.class,
                new Intent(app, VttvActivity.class).putExtra("PARAM_ABSOLUTE_PATH_SELECTED", "/sdcard/book.pdf"))
                .create().get();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TvPlusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/book.pdf", next.getStringExtra("PARAM_ABSOLUTE_PATH_SELECTED"));
        assertTrue(screen.isFinishing());
    }
}
