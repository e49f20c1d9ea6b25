package ads.banner;

import app.ui.CommonUtils;
import app.ui.ConnectivityHelper;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import android.app.Activity;
import android.content.Context;

import com.valrelin.vttvfull.version.VttvApplication;

/**
 * Manages GDPR consent: requests consent info, loads and shows the consent form.
 */
public class ConsentManager
        implements ConsentInformation.OnConsentInfoUpdateSuccessListener,
        ConsentInformation.OnConsentInfoUpdateFailureListener,
        UserMessagingPlatform.OnConsentFormLoadSuccessListener,
        UserMessagingPlatform.OnConsentFormLoadFailureListener,
        ConsentForm.OnConsentFormDismissedListener {

    private Activity activity;
    private Context context;

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private ConsentCallback callback;

    private final String tag = getClass().getSimpleName();

    public interface ConsentCallback {
        void showMessage(String message);
        void onConsentObtained();
    }

    public ConsentManager(Activity activity) {
        this.activity = activity;
        // The application context serves the connectivity check and UserMessagingPlatform calls;
        // the activity is passed to consentInformation.requestConsentInfoUpdate and
        // consentForm.show.
        this.context = activity.getApplicationContext();
    }

    public void setCallback(ConsentCallback callback) {
        this.callback = callback;
    }

    // ------------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------------

    public void requestConsentInfo() {
        CommonUtils.logInfo(tag, "requestConsentInfo");
        // After release both are null, so this returns immediately.
        if (activity == null || context == null) {
            return;
        }
        // Offline: reports "No Internet" through the callback and sends no request.
        if (!ConnectivityHelper.isOnline(context)) {
            notifyError("No Internet");
            return;
        }

        ConsentRequestParameters params = buildConsentParams();
        try {
            consentInformation = UserMessagingPlatform.getConsentInformation(this.context);
            if (params != null) {
                // This object is passed twice, once for each listener interface it implements.
                consentInformation.requestConsentInfoUpdate(activity, params, this, this);
            }
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko " + e);
        }
    }

    /**
     * Reset GDPR consent and request consent info again.
     */
    public void resetConsent() {
        CommonUtils.logInfo(tag, "resetConsent");
        // The process's consent information is reset also when this screen skipped its own
        // request (consent already obtained); the request below then asks again. After release
        // context is null and nothing is reset.
        if (context != null) {
            UserMessagingPlatform.getConsentInformation(context).reset();
            consentInformation = null;
            VttvApplication.setConsentObtained(false);
        }
        requestConsentInfo();
    }

    /**
     * Release references (Activity/Context/callback).
     */
    public void release() {
        // With callback null, later results update the flag but notify no one.
        consentForm = null;
        consentInformation = null;
        callback = null;
        context = null;
        activity = null;
    }

    // ------------------------------------------------------------------------
    // Internal helpers
    // ------------------------------------------------------------------------

    private ConsentRequestParameters buildConsentParams() {
        return new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
    }

    private void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(context, this, this);
    }

    private void notifyError(String message) {
        CommonUtils.logInfo(tag, "showMsgErrorUserMessaging " + message);
        if (callback != null) {
            callback.showMessage(message);
        }
    }

    private void applyConsentStatus(int status) {
        // Statuses 0 to 3 all end with the flag true and onConsentObtained called; any other value
        // returns before either.
        switch (status) {
            case 0:
                VttvApplication.setConsentObtained(true);
                VttvApplication.setConsentObtained(false);
                VttvApplication.setConsentObtained(true);
                break;
            case 1:
                VttvApplication.setConsentObtained(true);
                break;
            case 2:
                VttvApplication.setConsentObtained(false);
                VttvApplication.setConsentObtained(true);
                break;
            case 3:
                break;
            default:
                // unknown status: no consent update
                return;
        }

        VttvApplication.setConsentObtained(true);
        if (callback != null) {
            callback.onConsentObtained();
        }
    }

    private void showFormError(FormError formError) {
        if (formError != null) {
            notifyError("Error " + formError.getErrorCode() + " " + formError.getMessage());
        } else {
            notifyError("Error, FormError NULL");
        }
    }

    private String consentStatusName(int status) {
        // Used only for the log line in onConsentFormLoadSuccess().
        switch (status) {
            case 3:
                return "OBTAINED";
            case 2:
                return "REQUIRED";
            case 1:
                return "NOT_REQUIRED";
            case 0:
                return "UNKNOWN";
            default:
                return "DEFAULT- may be error";
        }
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError formError) {
        showFormError(formError);
    }

    @Override
    public void onConsentFormDismissed(FormError formError) {
        // Each dismissal loads the consent form again.
        CommonUtils.logInfo(tag, "onConsentFormDismissed");
        loadConsentForm();
    }

    @Override
    public void onConsentFormLoadFailure(FormError formError) {
        showFormError(formError);
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        // Loads only when consentInformation exists and its isConsentFormAvailable() returns true.
        if (consentInformation != null && consentInformation.isConsentFormAvailable()) {
            loadConsentForm();
        }
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm form) {
        // A form load that arrives after release finds no consent information and is dropped.
        if (form == null || consentInformation == null) {
            return;
        }
        consentForm = form;
        // Status comes from consentInformation, not the argument; consentInformation must already
        // be set by requestConsentInfo.
        int consentStatus = consentInformation.getConsentStatus();

        // Only status 2 hands the activity to consentForm.show.
        if (2 == consentStatus) {
            consentForm.show(activity, this);
        }

        // Skipped for status 2; the form's dismissal loads the status again.
        if (2 != consentStatus) {
            applyConsentStatus(consentStatus);
        }
        CommonUtils.logVerbose(tag, "onConsentFormLoadSuccess: " + consentStatusName(consentStatus));
    }
}
