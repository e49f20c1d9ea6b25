package validation;

import app.ui.CommonUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Checks the intent a screen was started with before the screen reads it. The extras are read
 * once here: an intent whose extras cannot be read (a Parcelable the app does not know, or a
 * damaged bundle) is not handled, validate returns true, and the screen finishes instead of
 * building itself on it.
 */
public class IntentValidator {

    private final String tag = getClass().getSimpleName();

    /**
     * False for a null intent or activity and for an intent whose extras read back, with or without
     * extras.
     */
    public boolean validate(Intent intent, Activity activity) {
        if (intent == null || activity == null) {
            return false;
        }
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Reading a key unparcels the whole bundle, so a bad extra throws here.
                extras.containsKey(Intent.EXTRA_TEXT);
            }
            return false;
        } catch (RuntimeException e) {
            CommonUtils.logDebug(tag, "ko intent extras " + e);
            return true;
        }
    }
}
