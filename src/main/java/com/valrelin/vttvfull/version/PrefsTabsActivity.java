/*
 * Settings screen that shows four settings fragments as swipeable tabs on top of BaseActivity.
 * createTabFragments creates the fragment fields and registerTabs reads them, so registerTabs
 * relies on createTabFragments having run first. The opening tab comes from an intent extra if
 * there is one, else from a value that onPause saved in prefs, else tab 0. A menu item click
 * stores its position through TtsPreferences and relaunches this screen. The consent callback from
 * the general tab leads to a connectivity check.
 */
package com.valrelin.vttvfull.version;

import app.ui.ConnectivityHelper;
import app.ui.ShareIntents;
import app.ui.TtsPreferences;

import app.resources.ResourceIds;

import app.tabs.BaseActivity;
import app.tabs.TabBuilder;

import app.menu.MenuDialogFragment;
import app.menu.MenuItem2;

import ui.settings.FileSettingsFragment;
import ui.settings.GeneralSettingsFragment;
import ui.settings.ListSettingsFragment;
import ui.settings.SecuritySettingsFragment;

import app.dialogs.PermissionDialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

public class PrefsTabsActivity extends BaseActivity
        implements
        MenuDialogFragment.OnItemClickListener,
        PermissionDialogs.PlayerListener,
        GeneralSettingsFragment.ConsentListener {

    private GeneralSettingsFragment playerFragment;
    private ListSettingsFragment libraryFragment;
    private SecuritySettingsFragment settingsFragment;
    private FileSettingsFragment aboutFragment;

    public static void start(Activity from) {
        ShareIntents.startActivity(from, PrefsTabsActivity.class);
    }

    @Override protected int getTitleResId() {
        return ResourceIds.prefsScreenTitle;
    }

    /**
     * A non-null item's position is stored as the volume level. The screen is then started again
     * and the current activity finished. A null item changes nothing.
     */
    @Override public void onItemClick(MenuItem2 item, int pos) {
        if(item != null) {
            new TtsPreferences(getApplicationContext(), getResources()).setVolumeLevel(pos);
            if(activity != null) {
                start(activity);
                activity.finish();
            }
        }
    }

    /**
     * Nothing happens without a context. When online, the check passes to the base class. When
     * offline, the no-connection error is shown instead.
     */
    @Override public void ensureConnected() {
        if(context != null) {
            if(ConnectivityHelper.isOnline(context)) {
                super.ensureConnected();
            } else
            {
                showErrorRes(ResourceIds.noConnection);
            }
        }
    }

    /**
     * The order here fixes the indices that getStartTabIndex returns and onPause saves: 0 general,
     * 1 lists, 2 security, 3 files. A null builder adds no tabs.
     */
    @Override protected void registerTabs(TabBuilder b) {
        if(b == null) {
            return;
        }
        b.addTab(playerFragment, resources.getString(
                ResourceIds.generalTabTitle));
        b.addTab(libraryFragment, resources.getString(
                ResourceIds.listsTabTitle));
        b.addTab(settingsFragment, resources.getString(
                ResourceIds.securityTabTitle));
        b.addTab(aboutFragment, resources.getString(
                ResourceIds.filesTabTitle));
    }

    @Override protected void createTabFragments() {
        playerFragment = new GeneralSettingsFragment();
        libraryFragment = new ListSettingsFragment();
        settingsFragment = new SecuritySettingsFragment();
        aboutFragment = new FileSettingsFragment();
    }

    /**
     * The intent extra wins over the saved value, so an extra of 2 opens the security tab even
     * when prefs holds 1. If the extra is present but not an int, getIntExtra gives 0.
     */
    @Override protected int getStartTabIndex() {
        if(intent != null && intent.hasExtra("TAB_POSITION_TO_OPEN")) {
            return intent.getIntExtra("TAB_POSITION_TO_OPEN", 0);
        }
        if(prefs != null) {
            return prefs.getRetryCount();
        }
        return 0;
    }

    @Override protected void configurePager(ViewPager2 pager) {
        if(pager != null) {
            // A limit of 4 matches the four tabs added in registerTabs, so no settings page is
            // destroyed while swiping.
            pager.setOffscreenPageLimit(4);
        }
    }

    @Override protected void onPause() {
        if(prefs != null) {
            // Saved before super.onPause so that getStartTabIndex restores this tab the next
            // time the screen opens.
            prefs.setRetryCount(currentTabPosition);
        }
        super.onPause();
    }

    /**
     * A consent request from the general settings fragment only runs the connectivity check in
     * ensureConnected.
     */
    @Override public void showConsentDialog() { ensureConnected(); }
}
