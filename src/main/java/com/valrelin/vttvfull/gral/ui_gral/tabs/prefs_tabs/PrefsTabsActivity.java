/*
 * Shows the preferences screen as four tab pages (app, voice to text, text to voice, others) in a
 * pager whose tab framework comes from the base class. The opening tab comes from an intent extra
 * or the tab last saved on pause. The fragment fields are filled by createTabFragments and read by
 * addTabs. Picking an option in the options dialog stores its position and reopens this screen.
 */
package com.valrelin.vttvfull.gral.ui_gral.tabs.prefs_tabs;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import com.valrelin.vttvfull.R;

import confirm.ConfirmDialog;

import options.Option;
import options.OptionsDialog;

import prefs.AppPrefsFragment;
import prefs.OthersPrefsFragment;
import prefs.TextToVoicePrefsFragment;
import prefs.VoiceToTextPrefsFragment;

import tabs.BaseTabsActivity;
import tabs.TabsPagerAdapter;

import utils.ActivityUtils;
import utils.PrefsManager;

public class PrefsTabsActivity extends BaseTabsActivity implements AppPrefsFragment.AppPrefsListener, ConfirmDialog.ConfirmListener, OptionsDialog.OnOptionSelectedListener {

    /**
     * Null until createTabFragments runs, so addTabs would add null pages if called first.
     */
    private AppPrefsFragment appTab;
    private TextToVoicePrefsFragment textToVoiceTab;
    private VoiceToTextPrefsFragment voiceToTextTab;
    private OthersPrefsFragment othersTab;

    public static void start(Activity activity) {
        ActivityUtils.startActivity(activity, PrefsTabsActivity.class);
    }

    @Override
    protected int getStartTabPosition() {
        // An explicit tab in the intent wins over the last saved tab
        if (startIntent != null && startIntent.hasExtra("TAB_POSITION_TO_OPEN")) {
            return startIntent.getIntExtra("TAB_POSITION_TO_OPEN", 0);
        } else if (prefsManager != null) {
            return prefsManager.getLastPrefsTab();
        }

        return 0;
    }

    @Override
    protected void createTabFragments() {
        appTab = new AppPrefsFragment();
        voiceToTextTab = new VoiceToTextPrefsFragment();
        textToVoiceTab = new TextToVoicePrefsFragment();
        othersTab = new OthersPrefsFragment();
    }

    @Override
    protected void addTabs(TabsPagerAdapter viewPagerAdapter) {
        if (viewPagerAdapter != null) {
            // Call order sets the tab indexes used by TAB_POSITION_TO_OPEN and the saved tab: app
            // 0, voice to text 1, text to voice 2, others 3.
            viewPagerAdapter.addTab(appTab, context.getString(R.string.app));
            viewPagerAdapter.addTab(voiceToTextTab, context.getString(R.string.voice_to_text));
            viewPagerAdapter.addTab(textToVoiceTab, context.getString(R.string.text_to_voice));
            viewPagerAdapter.addTab(othersTab, context.getString(R.string.others));
        }
    }

    @Override
    protected void configurePager(ViewPager2 viewPager2) {
        if (viewPager2 != null) {
            // Four tabs are at most three pages apart, so a limit of four keeps every page alive
            // while swiping.
            viewPager2.setOffscreenPageLimit(4);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.preferences;
    }

    @Override
    public void onOptionSelected(Option option, int position) {
        if (option != null) {
            // Only the list position is stored; the option itself is just checked for null.
            PrefsManager prefs = new PrefsManager(getApplicationContext(), getResources());
            prefs.saveSelectedOption(position);
            // Restart the activity so the new option takes effect
            if (activity != null) {
                PrefsTabsActivity.start(activity);
                activity.finish();
            }
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onDone() {
    }

    @Override
    protected void onPause() {
        // Saved before super so the next getStartTabPosition can reopen this tab.
        if (prefsManager != null) prefsManager.saveLastPrefsTab(currentTab);

        super.onPause();
    }
}
