/*
 * Stand-in (stubs/, not the real SDK): the User Messaging Platform's UserMessagingPlatform, which
 * the code names X1.f_2. a = getConsentInformation (one per process), b = loadConsentForm, with
 * f_2.b_2 (e = onConsentFormLoadSuccess) and f_2.a_2 (c = onConsentFormLoadFailure). The form is
 * local: it loads when the consent information says one is available, else failure 3.
 */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    /** OnConsentFormLoadFailureListener */
    public interface OnConsentFormLoadFailureListener {
        void c(FormError formError);
    }

    /** OnConsentFormLoadSuccessListener */
    public interface OnConsentFormLoadSuccessListener {
        void e(ConsentForm consentForm);
    }

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    /** getConsentInformation */
    public static synchronized ConsentInformation a(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    /** loadConsentForm */
    public static void b(Context context, final OnConsentFormLoadSuccessListener onSuccess,
            final OnConsentFormLoadFailureListener onFailure) {
        final ConsentInformation info = a(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!info.c()) {
                    if (onFailure != null) {
                        onFailure.c(new FormError(3, "No consent form available"));
                    }
                    return;
                }
                if (onSuccess != null) {
                    onSuccess.e(new ConsentForm(info));
                }
            }
        });
    }
}
