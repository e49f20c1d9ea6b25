/*
 * Stand-in (stubs/, not the real SDK) for the User Messaging Platform's UserMessagingPlatform.
 * getConsentInformation gives one ConsentInformation per process; loadConsentForm's form is
 * local: it loads when the consent information says one is available, else failure 3.
 */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    /** OnConsentFormLoadFailureListener */
    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    /** OnConsentFormLoadSuccessListener */
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    /** getConsentInformation */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    /** loadConsentForm */
    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener onSuccess,
            final OnConsentFormLoadFailureListener onFailure) {
        final ConsentInformation info = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!info.isConsentFormAvailable()) {
                    if (onFailure != null) {
                        onFailure.onConsentFormLoadFailure(new FormError(3, "No consent form available"));
                    }
                    return;
                }
                if (onSuccess != null) {
                    onSuccess.onConsentFormLoadSuccess(new ConsentForm(info));
                }
            }
        });
    }
}
