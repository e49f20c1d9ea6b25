/*
 * Static checks and redirects run by VttvActivity, GrabVttvActivity and TvPlusActivity on their
 * incoming Intent. Each screen is recognised by comparing simple class names, so a subclass with
 * another name does not match. isKillRequested reads and removes a one-shot flag, and
 * canUseAbsolutePath decides whether a file path passed as an extra may be opened. The redirect
 * methods start another screen, and redirectToMainScreen also finishes the current one.
 */
package app.filepicker;

import app.files2.FileInfo;
import app.ui.FileNameUtils;
import app.ui.ShareIntents;

import android.app.Activity;
import android.content.Intent;

import com.valrelin.vttvfull.vttv.ui.GrabVttvActivity;
import com.valrelin.vttvfull.vttv.ui.TvPlusActivity;
import com.valrelin.vttvfull.vttv.ui.VttvActivity;

import java.io.File;

/**
 * Common class for checking of intents
 */
public class IntentChecks {

    private static void logParam(String printParams) {
    }

    private static void logStep(String step) {
    }

    /**
     * Only the three screens of isVttvFamilyActivity honour the flag; for any other activity, or a
     * missing extra, the result is false and the intent is left untouched.
     */
    public static boolean isKillRequested(Activity activity, Intent intent) {
        logStep("checkParamKillCDT");
        boolean isVttvFamily = isVttvFamilyActivity(activity);
        boolean isKill = false;
        if (isVttvFamily
                && intent != null
                && intent.hasExtra("PARAM_IS_KILL")) {
            isKill = intent.getBooleanExtra("PARAM_IS_KILL", false);
            // the flag is consumed so it is only handled once
            intent.removeExtra("PARAM_IS_KILL");
        }
        return isKill;
    }

    /**
     * True only on VttvActivity or GrabVttvActivity, not TvPlusActivity, and only when
     * isAbsPathAllowed accepts the path extra.
     */
    public static boolean canUseAbsolutePath(Activity activity, Intent intent) {
        logStep("checkAbsPathMakeIntentBook");
        return isVttvOrGrabActivity(activity) &&
                isAbsPathAllowed(intent);
    }

    private static boolean isAbsPathAllowed(Intent intent) {
        logStep("isAbsPathAllowAndFileSizeOkAndExtensionTxt");
        // A missing extra, a null path or an empty path all lead to false.
        if (intent != null
                && intent.hasExtra("PARAM_ABSOLUTE_PATH_SELECTED")) {
            String absolutePath = intent.getStringExtra("PARAM_ABSOLUTE_PATH_SELECTED");
            logParam("PARAM_ABSOLUTE_PATH_SELECTED " + absolutePath);
            if (absolutePath != null
                    && absolutePath.length() > 0) {
                File file = new File(absolutePath);
                boolean extensionAllow = FileNameUtils.isSupportedDocument(file.getName());
                logParam("extensionAllow " + extensionAllow);
                // Accepts a supported document unless it is a txt file that FileInfo.isSmallFile
                // reports as small: "notes.pdf" passes, a small "notes.txt" fails, and a txt that
                // is not small passes.
                if (extensionAllow
                        && (!FileNameUtils.isTxtFile(file)
                        || !FileInfo.isSmallFile(file))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isVttvOrGrabActivity(Activity activity) {
        boolean isVttvOrGrabActivity = false;
        if (activity != null) {
            String current = activity.getClass().getSimpleName();
            isVttvOrGrabActivity = VttvActivity.class.getSimpleName().equals(current)
                    || GrabVttvActivity.class.getSimpleName().equals(current);
        }
        return isVttvOrGrabActivity;
    }

    private static boolean isVttvFamilyActivity(Activity activity) {
        boolean isVttvFamilyActivity = false;
        if (activity != null) {
            String current = activity.getClass().getSimpleName();
            isVttvFamilyActivity = VttvActivity.class.getSimpleName().equals(current)
                    || GrabVttvActivity.class.getSimpleName().equals(current)
                    || TvPlusActivity.class.getSimpleName().equals(current);
        }
        return isVttvFamilyActivity;
    }


    /**
     * Forwards the path extra, which may be null, and the last-file flag, which defaults to false,
     * to TvPlusActivity; nothing happens if either argument is null.
     */
    public static void redirectToTvPlus(Activity activity, Intent intent) {
        logStep("makeIntentTvPlusActivityRedirect");
        if (activity != null
                && intent != null) {
            final String absolutePathSelected = intent.getStringExtra("PARAM_ABSOLUTE_PATH_SELECTED");
            final boolean isLastFile = intent.getBooleanExtra("PARAM_IS_LAST_FILE", false);
            TvPlusActivity.launchWithPathAndLastFile(activity, absolutePathSelected, isLastFile);
        }
    }

    /**
     * prefMainScreen must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public static void redirectToMainScreen(Activity activity, String prefMainScreen) {
        logStep("makeIntentMainScreenKillAndFinish, prefMainScreen " + prefMainScreen);
        if (activity != null) {
            final String activityClassName = activity.getClass().getSimpleName();
            // A screen is started only when the preference names a different screen than the
            // current one; an unknown preference starts nothing.
            switch (prefMainScreen) {
                case "MAIN_SCREEN_PREF_VTTV":
                    if (!VttvActivity.class.getSimpleName().equals(activityClassName)) {
                        ShareIntents.startKillActivity(activity, VttvActivity.class);
                    }
                    break;

                case "MAIN_SCREEN_PREF_TV_PLUS":
                    if (!TvPlusActivity.class.getSimpleName().equals(activityClassName)) {
                        ShareIntents.startKillActivity(activity, TvPlusActivity.class);
                    }
                    break;

                case "MAIN_SCREEN_PREF_VTTV_GRABADORA":
                    if (!GrabVttvActivity.class.getSimpleName().equals(activityClassName)) {
                        ShareIntents.startKillActivity(activity, GrabVttvActivity.class);
                    }
                    break;

                default:
                    // nothing don't redirect
            }
            // With a non-null activity, the current activity is finished in every case, including
            // when the preference names it or is unknown.
            activity.finish();
        }
    }

}
