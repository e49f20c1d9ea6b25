/*
 * Stand-in (stubs/, not the real SDK): the User Messaging Platform's ConsentInformation, which
 * the code names X1.c_2 (one per process, from f_2.a). a = getConsentStatus, b =
 * requestConsentInfoUpdate, c = isConsentFormAvailable, reset. Listeners: c_2.b_2 (d = success),
 * c_2.a_2 (a = failure). Decided locally, no network: an update needs a live activity (else
 * failure 3, invalid operation); it makes an unknown status NOT_REQUIRED (1) and the local form
 * available. Statuses as the SDK's: 0 unknown, 1 not required, 2 required, 3 obtained.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    /** OnConsentInfoUpdateFailureListener */
    public interface OnConsentInfoUpdateFailureListener {
        void a(FormError formError);
    }

    /** OnConsentInfoUpdateSuccessListener */
    public interface OnConsentInfoUpdateSuccessListener {
        void d();
    }

    private int consentStatus = 0;
    private boolean formAvailable;

    ConsentInformation() {
    }

    /** getConsentStatus */
    public int a() {
        return consentStatus;
    }

    /** requestConsentInfoUpdate */
    public void b(final Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onSuccess,
            final OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    if (onFailure != null) {
                        onFailure.a(new FormError(3, "No activity to request consent for"));
                    }
                    return;
                }
                if (consentStatus == 0) {
                    consentStatus = 1;
                }
                formAvailable = true;
                if (onSuccess != null) {
                    onSuccess.d();
                }
            }
        });
    }

    /** isConsentFormAvailable */
    public boolean c() {
        return formAvailable;
    }

    public void reset() {
        consentStatus = 0;
        formAvailable = false;
    }

    /** Set by the local form (b_2) once it is shown. */
    void setObtained() {
        consentStatus = 3;
    }
}
