/*
 * Moves the user between VttvActivity, TvPlusActivity and GrabVttvActivity according to a stored
 * main-screen preference, and reports each outcome through a Listener. The owner calls onStart and
 * onResume from its lifecycle. Both identify the hosting activity by simple class name and pick a
 * helper that switches on the preference string. release drops the activity and listener, after
 * which onStart and onResume return at once. The preference must not be null, because every helper
 * switches on it.
 */
package app.filepicker;

import android.app.Activity;

import com.valrelin.vttvfull.gral.ui_gral.GrabadoraActivity;
import com.valrelin.vttvfull.vttv.ui.GrabVttvActivity;
import com.valrelin.vttvfull.vttv.ui.TvPlusActivity;
import com.valrelin.vttvfull.vttv.ui.VttvActivity;

public class MainScreenRedirector {

    /**
     * Callbacks fired by the redirect helpers; several can fire in sequence for one call, for
     * example onRestart, onRefresh, then onNavigated.
     */
    public interface Listener {
        void onNavigated();

        void onFileReady();

        void onPickerClosed();

        void onRestart();

        void onRefresh();

    }

    /**
     * Not final because release clears them; the notify methods check listener for null, and
     * onStart and onResume check activity.
     */
    private Listener listener;
    private Activity activity;
    private final String mainScreenPref;

    public MainScreenRedirector(Activity activity, String mainScreenPref, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        this.mainScreenPref = mainScreenPref;
    }

    private void notifyRefresh() {
        if (listener != null) listener.onRefresh();
    }

    private void notifyRestart() {
        if (listener != null) listener.onRestart();
    }

    private void notifyPickerClosed() {
        if (listener != null) listener.onPickerClosed();
    }

    private void notifyNavigated() {
        if (listener != null) listener.onNavigated();
    }

    /**
     * Each launch helper starts a screen only for the two preferences it lists; any other
     * preference, including the one for the current screen, starts nothing.
     */
    private void launchVttvOrTvPlus() {
        switch (mainScreenPref) {
            case "MAIN_SCREEN_PREF_VTTV":
                VttvActivity.start(activity);
                break;
            case "MAIN_SCREEN_PREF_TV_PLUS":
                TvPlusActivity.launchNoExtras(activity);
                break;
        }
    }

    private void launchVttvOrGrabadora() {
        switch (mainScreenPref) {
            case "MAIN_SCREEN_PREF_VTTV":
                VttvActivity.start(activity);
                break;
            case "MAIN_SCREEN_PREF_VTTV_GRABADORA":
                GrabVttvActivity.launchFresh(activity);
                break;
        }
    }

    private void launchTvPlusOrGrabadora() {
        switch (mainScreenPref) {
            case "MAIN_SCREEN_PREF_TV_PLUS":
                TvPlusActivity.launchNoExtras(activity);
                break;
            case "MAIN_SCREEN_PREF_VTTV_GRABADORA":
                GrabVttvActivity.launchFresh(activity);
                break;
        }
    }

    private void notifyFileReady() {
        if (listener != null) listener.onFileReady();
    }

    /**
     * Used from GrabVttvActivity. When the preference names that screen, the listener hears
     * onFileReady then onPickerClosed instead of a navigation; any other known preference restarts
     * and opens the named screen.
     */
    private void redirectVttvPref() {
        switch (mainScreenPref) {
            case "MAIN_SCREEN_PREF_VTTV":
                notifyRestart();
                VttvActivity.open(activity);
                notifyNavigated();
                break;
            case "MAIN_SCREEN_PREF_TV_PLUS":
                notifyRestart();
                TvPlusActivity.launch(activity);
                notifyNavigated();
                break;
            case "MAIN_SCREEN_PREF_VTTV_GRABADORA":
                notifyFileReady();
                notifyPickerClosed();
                break;
            default:
                notifyNavigated();
                break;
        }
    }

    /**
     * Used from TvPlusActivity with the same pattern: the TV_PLUS preference keeps the user here
     * with onFileReady and onPickerClosed, the others restart and open their screen, and an
     * unknown preference only reports onNavigated.
     */
    private void redirectTvPlusPref() {
        switch (mainScreenPref) {
            case "MAIN_SCREEN_PREF_VTTV":
                notifyRestart();
                VttvActivity.open(activity);
                notifyNavigated();
                break;
            case "MAIN_SCREEN_PREF_TV_PLUS":
                notifyFileReady();
                notifyPickerClosed();
                break;
            case "MAIN_SCREEN_PREF_VTTV_GRABADORA":
                notifyRestart();
                GrabVttvActivity.startDefault(activity);
                notifyNavigated();
                break;
            default:
                notifyNavigated();
                break;
        }
    }

    /**
     * Used from VttvActivity and any unlisted activity. With VttvActivity and preference TV_PLUS,
     * the calls run onRestart, onRefresh, TvPlusActivity.launch, then onNavigated; the VTTV
     * preference only reports onPickerClosed.
     */
    private void redirectGrabadoraPref() {
        switch (mainScreenPref) {
            case "MAIN_SCREEN_PREF_TV_PLUS":
                notifyRestart();
                notifyRefresh();
                TvPlusActivity.launch(activity);
                notifyNavigated();
                break;
            case "MAIN_SCREEN_PREF_VTTV":
                notifyPickerClosed();
                break;
            case "MAIN_SCREEN_PREF_VTTV_GRABADORA":
                notifyRestart();
                notifyRefresh();
                GrabVttvActivity.startDefault(activity);
                notifyNavigated();
                break;
            default:
                notifyNavigated();
                break;
        }
    }

    public void release() {
        listener = null;
        activity = null;
    }

    /**
     * onNavigated is reported even when the preference matches the current screen and nothing was
     * launched.
     */
    public void onResume() {
        if (activity == null) return;
        final String activityName = activity.getClass().getSimpleName();
        if (activityName.equals(VttvActivity.class.getSimpleName())) {
            launchTvPlusOrGrabadora();
        }
        if (activityName.equals(TvPlusActivity.class.getSimpleName())) {
            launchVttvOrGrabadora();
        }
        if (activityName.equals(GrabVttvActivity.class.getSimpleName())) {
            launchVttvOrTvPlus();
        }
        notifyNavigated();
    }

    public void onStart() {
        if (activity == null) return;
        final String activityName = activity.getClass().getSimpleName();

        if (activityName.equals(VttvActivity.class.getSimpleName())) {
            redirectGrabadoraPref();
            return;
        }

        if (activityName.equals(TvPlusActivity.class.getSimpleName())) {
            redirectTvPlusPref();
            return;
        }

        if (activityName.equals(GrabVttvActivity.class.getSimpleName())) {
            redirectVttvPref();
            return;
        }

        // GrabadoraActivity is excluded here, so the unlisted-activity fallback below does not
        // redirect it.
        if (activityName.equals(GrabadoraActivity.class.getSimpleName())) {
            // nothing
            return;
        }

        redirectGrabadoraPref();

    }
}
