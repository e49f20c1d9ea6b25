/*
 * Stand-in (stubs/, not the real SDK) for the User Messaging Platform's ConsentInformation (one
 * per process, from UserMessagingPlatform.getConsentInformation). Decided locally, no network:
 * requestConsentInfoUpdate needs a live activity (else failure 3, invalid operation); it makes an
 * unknown status NOT_REQUIRED (1) and the local form available. Statuses as the SDK's: 0 unknown,
 * 1 not required, 2 required, 3 obtained.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    /** OnConsentInfoUpdateFailureListener */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** OnConsentInfoUpdateSuccessListener */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    private int consentStatus = 0;
    private boolean formAvailable;

    ConsentInformation() {
    }

    /** getConsentStatus */
    public int getConsentStatus() {
        return consentStatus;
    }

    /** requestConsentInfoUpdate */
    public void requestConsentInfoUpdate(final Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onSuccess,
            final OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    if (onFailure != null) {
                        onFailure.onConsentInfoUpdateFailure(new FormError(3, "No activity to request consent for"));
                    }
                    return;
                }
                if (consentStatus == 0) {
                    consentStatus = 1;
                }
                formAvailable = true;
                if (onSuccess != null) {
                    onSuccess.onConsentInfoUpdateSuccess();
                }
            }
        });
    }

    /** isConsentFormAvailable */
    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public void reset() {
        consentStatus = 0;
        formAvailable = false;
    }

    /** Set by the local form (ConsentForm) once it is shown. */
    void setObtained() {
        consentStatus = 3;
    }
}
