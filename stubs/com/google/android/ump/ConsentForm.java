/*
 * Stand-in (stubs/, not the real SDK) for the User Messaging Platform's ConsentForm. The local
 * form asks nothing: shown on a live activity it records the consent as obtained (3) and is
 * dismissed without error; with no live activity it is dismissed with error 3 (invalid operation).
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {

    /** OnConsentFormDismissedListener */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    /** show */
    public void show(final Activity activity, final OnConsentFormDismissedListener onDismissed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FormError error = null;
                if (activity == null || activity.isFinishing()) {
                    error = new FormError(3, "No activity to show the consent form on");
                } else {
                    consentInformation.setObtained();
                }
                if (onDismissed != null) {
                    onDismissed.onConsentFormDismissed(error);
                }
            }
        });
    }
}
