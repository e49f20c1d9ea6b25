/*
 * Opens the app's other screens from one held activity. Most closing methods first tell the
 * registered CloseListener, then start the next activity and finish the held one. The three open
 * methods that take an Activity argument use that argument instead of the held field. After
 * release clears both the listener and the activity, the closing methods that check the activity
 * start nothing.
 */
package app.navigation;

import app.ui.ShareIntents;
import app.ui.TtsPreferences;

import android.app.Activity;

import com.valrelin.vttvfull.explorer.ui.ExplorerActivity;
import com.valrelin.vttvfull.gral.ui_gral.AboutActivity;
import com.valrelin.vttvfull.gral.ui_gral.GrabadoraActivity;
import com.valrelin.vttvfull.gral.ui_gral.InfoOffLineActivity;
import com.valrelin.vttvfull.gral.ui_gral.PrivacyPolicyActivity;
import com.valrelin.vttvfull.gral.ui_gral.tabs.info_tabs.InfoTabsActivity;
import com.valrelin.vttvfull.version.PrefsTabsActivity;
import com.valrelin.vttvfull.vttv.ui.GrabVttvActivity;
import com.valrelin.vttvfull.vttv.ui.TvPlusActivity;
import com.valrelin.vttvfull.vttv.ui.VttvActivity;

public class ActivityNavigator {

    public interface CloseListener {
        void onClose();
    }

    private CloseListener listener;
    private Activity activity;

    public ActivityNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * In every closing method except openMainScreenPref, this runs before the activity is checked,
     * so the listener hears of a close even when nothing is launched.
     */
    private void notifyClosed() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void release() {
        listener = null;
        activity = null;
    }

    public void openGrabVttv(Activity activity) {
        ShareIntents.startActivity(activity, GrabVttvActivity.class);
    }

    public void openTvPlus(Activity activity) {
        ShareIntents.startActivity(activity, TvPlusActivity.class);
    }

    public void openVttv(Activity activity) {
        ShareIntents.startActivity(activity, VttvActivity.class);
    }

    public void openAbout() {
        AboutActivity.launch(activity);
    }

    public void openExplorer() {
        notifyClosed();
        if (activity != null) {
            // The caller's simple class name goes to the explorer along with 3. openExplorerHere
            // passes 0 instead and does not finish this screen.
            final String caller = activity.getClass().getSimpleName();
            ExplorerActivity.start(activity, caller, 3);
            activity.finish();
        }
    }

    public void openExplorerHere() {
        ExplorerActivity.start(activity, activity.getClass().getSimpleName(), 0);
    }

    public void openGrabVttvAndFinish() {
        notifyClosed();
        if (activity != null) {
            GrabVttvActivity.launchFresh(activity);
            activity.finish();
        }
    }

    public void openGrabadora(TtsPreferences settings) {
        notifyClosed();
        if (activity != null) {
            final String caller = activity.getClass().getSimpleName();
            if (settings != null) {
                // The output dir setting is set to the caller's simple class name before
                // GrabadoraActivity starts.
                settings.setOutputDir(caller);
            }
            GrabadoraActivity.startFrom(activity, caller);
            activity.finish();
        }
    }

    public void openInfoOffline(boolean tts) {
        InfoOffLineActivity.launch(activity, tts);
    }

    public void openInfoTabs(boolean lastPage) {
        InfoTabsActivity.start(activity, lastPage);
    }

    public void openMainScreenPref(String mainScreenValue) {
        if (activity == null || mainScreenValue == null) {
            return;
        }
        notifyClosed();
        // Each known preference value starts its screen. An unknown value starts nothing, yet the
        // current screen is still finished below; for example, "X" only closes this screen.
        switch (mainScreenValue) {
            case "MAIN_SCREEN_PREF_VTTV":
                openVttv(activity);
                break;
            case "MAIN_SCREEN_PREF_TV_PLUS":
                openTvPlus(activity);
                break;
            case "MAIN_SCREEN_PREF_VTTV_GRABADORA":
                openGrabVttv(activity);
                break;
            default:
                break;
        }
        activity.finish();
    }

    public void openPrefsTabs() {
        PrefsTabsActivity.start(activity);
    }

    public void openPrivacyPolicy() {
        PrivacyPolicyActivity.launch(activity);
    }

    public void openSettings() {
        ShareIntents.openTextFilePicker(activity);
    }

    public void openTvPlusWith(final String srcStr) {
        notifyClosed();
        // A null path starts nothing and leaves this screen open, even though the listener has
        // already been told.
        if (activity != null && srcStr != null) {
            TvPlusActivity.launchWithPath(activity, srcStr);
            activity.finish();
        }
    }

    public void openTvPlusWithFlag(final String value, final boolean flag) {
        notifyClosed();
        if (activity == null) {
            return;
        }
        TvPlusActivity.launchWithPathAndLastFile(activity, value, flag);
        activity.finish();
    }

    public void openTvPlusMain() {
        notifyClosed();
        if (activity != null) {
            TvPlusActivity.launchNoExtras(activity);
            activity.finish();
        }
    }

    public void setListener(final CloseListener listener) {
        this.listener = listener;
    }
}
