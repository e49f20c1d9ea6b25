package app.results;

import app.ui.CommonUtils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's voice input settings (the speech recognizer and its languages).
 */
public final class SettingsLauncher {

    private static final String TAG = "SettingsLauncher";

    private SettingsLauncher() {
    }

    /**
     * A device without that screen only logs the failure.
     */
    public static void openSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
        }
    }
}
