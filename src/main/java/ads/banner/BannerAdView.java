package ads.banner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.ui.CommonUtils;
import app.ui.DialogWindowHelper;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.valrelin.vttvfull.version.VttvApplication;

/**
 * Shows an adaptive banner ad with GDPR consent handling.
 *
 * Responsible for:
 * - Initializing Mobile Ads
 * - Requesting/handling consent via ConsentManager
 * - Creating, loading, showing, pausing, resuming and destroying AdView
 * - Handling failures and updating an error label
 */
public class BannerAdView extends AdListener {
    protected Activity activity;
    protected LinearLayout container;
    protected Context context;
    protected Resources resources;

    private ConsentManager consentManager;
    private AdView adView = null;
    private TextView errorLabel;

    private int retryCount = 0;
    private final String infoMessage;

    /**
     * Uses the runtime class name, so subclasses log under their own tag.
     */
    private final String tag = getClass().getSimpleName();
    private boolean initialized;

    public BannerAdView(Activity activity, String infoMessage, ConsentManager consentManager) {
        this.activity = activity;
        // The ad view and error label are built from the application context; only the info dialog
        // uses the activity.
        this.context = this.activity.getApplicationContext();
        this.resources = this.activity.getResources();
        this.infoMessage = infoMessage;
        this.consentManager = consentManager;

        if (this.activity != null) {
            // findViewById returns null when the layout has no such view, so every use of
            // container checks for null.
            this.container = this.activity.findViewById(ViewIds.adContainer);
        }
        // Seeded from the process-wide flag, so a second instance skips initializeAds work.
        this.initialized = VttvApplication.isAdmobInitialized();
    }

    // Initializes consent-related callbacks so
    // that when consent is obtained we will show ads.
    private void bindConsentCallback() {
        ConsentManager cm = consentManager;
        if (cm != null) {
            // Each obtained consent calls showAd, which always builds a fresh banner.
            cm.setCallback(new ConsentManager.ConsentCallback() {
                @Override
                public void showMessage(String message) {
                    // errorLabel stays null until start or ensureErrorLabel has run.
                    if (errorLabel != null) {
                        errorLabel.setText(message);
                    }
                }

                @Override
                public void onConsentObtained() { showAd(); }
            });
        }
    }

    // Creates the error label if needed and binds the consent callback.
    public void start() {
        // The label must exist before the callback is bound, or early consent messages have
        // nowhere to show.
        ensureErrorLabel();
        bindConsentCallback();
    }

    // Basic lifecycle helpers
    // Forward Activity.onPause to pause the ad.
    public void onPause() { pauseAd();}

    // Forward Activity.onResume to resume the ad.
    public void onResume() { resumeAd();}

    // Pause and release this view's ad when the view is destroyed.
    public void destroyView() {
        // Pause first: release nulls adView, after which pauseAd does nothing.
        onPause();
        release();
    }

    // Initialize Mobile Ads SDK once.
    protected void initializeAds() {
        // The flag is set only when the call returns normally; after an exception the next call
        // tries again.
        if (!initialized) {
            logInfo("initlzAdmobOrNot FIRST TIME initialize...");
            if (context != null) {
                try {
                    // The completion callback is empty; the flag below is set when this call
                    // returns, not when initialization completes.
                    MobileAds.initialize(context, initializationStatus -> {});
                    initialized = true;
                    VttvApplication.setAdmobInitialized(true);
                } catch (Exception e) {
                    logError("ko "+  e);
                }
            }
        } else {
            logInfo("initlzAdmobOrNot ALREADY INIT, nothing");
        }
    }

    // Create and add the AdView to the container, then request an ad.
    private  void loadBanner() {
        logDebug("initBannerYAddToContainerYLoadAdd");
        if (context == null) {
            return;
        }

        try {
            adView = new AdView(context);
            setAdUnitId(adView);

            AdSize adSize = buildAdSize();
            adView.setAdSize(adSize);

            attachAdListener();

            // Starts hidden; it becomes visible only through onAdLoaded(), which calls
            // hideErrorLabel and then showAdView.
            adView.setVisibility(View.GONE);
            if (container != null) {
                // Index 0 places the banner before the error label added earlier at index 0.
                container.addView(adView, 0);
            }

            AdRequest adRequest = buildAdRequest();
            if (adRequest != null) {
                logDebug("loadAd...");
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            logError("ko " + e);
            handleAdError(-1, e.toString());
        }
    }

    // Clear the listener and destroy the AdView.
    protected void destroyAdView() {
        try {
            // Listener is cleared before adView.destroy(), so nothing reaches this object
            // afterwards. Unlike destroyAd, the view is not removed from the container.
            if (adView != null) {
                adView.setAdListener(null);
                adView.destroy();
            }
        } catch (Exception e) {
            logError("ko " + e);
        }
        adView = null;
    }

    // Request consent info if it has not been obtained yet.
    public void initialize() {
        // Initialize Mobile Ads SDK
        initializeAds();
        // Request consent info (dialog)
        requestConsentInfoOrNot();
    }

    // Resets GDPR consent and re-requests consent info dialog.
    public void showPrivacyOptions() {
        if (consentManager != null) {
            // resetConsent already ends with requestConsentInfo, so this path requests consent
            // info twice.
            consentManager.resetConsent();
            consentManager.requestConsentInfo();
        }
    }

    // Request consent only if not already obtained.
    private void requestConsentInfoOrNot() {
        // Only the stored flag decides; when it is true no consent request is made at all.
        boolean isObtainedConsent33 = VttvApplication.isConsentObtained();

        logInfo("requestConsentInfoOrNot, isObtainedConsent33: "
                + isObtainedConsent33);

        if (!isObtainedConsent33) {
            logInfo("requestConsentInfoOrNot, isObtainedConsent33 FALSE we requestConsentInfo..." );
            // Requires a non-null consentManager.
            consentManager.requestConsentInfo();
        } else {
            logInfo("requestConsentInfoOrNot, isObtainedConsent33 TRUE, we NOT requestConsentInfo");
        }
    }

    // Show the error label and reload the ad.
    public void showFallbackLabel() {
        // The new banner stays hidden behind the label until onAdLoaded() reports it loaded.
        showErrorLabel();
        showAd();
    }

    // Show the AdView if it exists.
    protected void showAdView() {
        if (adView != null) { adView.setVisibility(View.VISIBLE);}
    }

    // Hide the AdView if it exists.
    protected void hideAdView() {
        if (adView != null) { adView.setVisibility(View.GONE); }
    }

    // Pause (not destroy) the current banner: used by onPause.
    public void pauseAd() {
        try {
            if (adView != null) { adView.pause(); }
        } catch (Exception e) {
            logError("ko " + e);
        }
    }

    // Resume the current banner: used by onResume.
    public void resumeAd() {
        try {
            if (adView != null) { adView.resume(); }
        } catch (Exception e) {
            logError("ko " + e);
        }
    }

    // Hide the error label.
    private void hideErrorLabel() {
        if (errorLabel != null) {
            errorLabel.setVisibility(View.GONE);
            // Clears any consent message left by showMessage.
            errorLabel.setText("");
        }
        showAdView();
    }

    // Ad listener callback: the ad is ready, so show it.
    @Override
    public void onAdLoaded() {
        hideErrorLabel();
    }

    // Called when a banner fails to load.
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        int errorCode = error.getCode();
        // For example, message "No fill" with code 3 gives "No fill\n3"; handleAdFailed then
        // prefixes " CODE_NO_FILL".
        String reason = error.getMessage() + "\n" + errorCode;
        handleAdFailed(reason, errorCode);
    }

    // Public method to reset the banner.
    public void resetAd() { destroyAd(); }

    // Destroy the banner and ensure all resources are released/nullified.
    public void destroyAd() {
        logDebug("pauseListenerNullRemoveDestroyAd");
        try {
            // Order: pause, clear listener, hide, detach, then adView.destroy(). An exception
            // midway leaves adView non-null, so the next showAd runs destroyAd again.
            if (adView != null) {
                adView.pause();
                adView.setAdListener(null);
                adView.setVisibility(View.GONE);
                if (container != null)  container.removeView(adView);
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
            logError("ko " + e);
        }
    }

    // Create an error label view if it does not exist yet.
    public void ensureErrorLabel() {
        if (errorLabel == null) {
            try {
                addErrorLabel();
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
    }

    // Create a small error label with an info drawable and
    // attach it above the banner container.
    private void addErrorLabel() {
        if (context != null) {
            errorLabel = new TextView(context);
            errorLabel.setVisibility(View.VISIBLE);
            errorLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            errorLabel.setPadding(0, 1, 0, 1);
            errorLabel.setBackgroundResource(DrawableIds.adInfoBackground);
            errorLabel.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.adInfoIcon, 0, 0, 0);
            errorLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInfoDialog();
                }
            });
            if (container != null) {
                // Index 0; a banner added later at index 0 goes in front of this label.
                container.addView(errorLabel, 0);
            }
        }
    }

    // Log helpers
    protected void logDebug(String msg) {
        CommonUtils.logInfo(tag, msg);
    }

    // Log helpers
    protected void logError(String msg) {
        CommonUtils.logDebug(tag, msg);
    }

    // Log helpers
    protected void logInfo(String msg) {
        CommonUtils.logVerbose(tag, msg);
    }

    // Placeholder called before the AdRequest is built.
    private void onBeforeAdRequest() { }

    // Set the ad unit ID on the AdView.
    private void setAdUnitId(AdView adView) { adView.setAdUnitId(resources.getString(ResourceIds.adUnitId)); }

    // Build the AdRequest.
    private AdRequest buildAdRequest() {
        logDebug("getAdRequestWithConsent");
        AdRequest.Builder builder = new AdRequest.Builder();
        onBeforeAdRequest();
        AdRequest adRequest = builder.build();
        if (adRequest != null) {
            logInfo("isTestDevice " + adRequest.isTestDevice(activity));
            return adRequest;
        }
        return null;
    }

    // Adaptive banner size based on screen width.
    private AdSize buildAdSize() {
        // Determine the screen width in dp to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Pixels divided by density, truncated: 1080 px at density 2.625 gives 411 dp.
        int adWidth =  (int) (outMetrics.widthPixels / outMetrics.density);
        // Get adaptive banner size for that width
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    // Register this as the AdView's listener.
    private void attachAdListener() { adView.setAdListener(this); }

    // Show the error label, hide the ad view and report the failure.
    private void handleAdError(int errorCode, String errorMsg) {
        showErrorLabel();
        onAdFailedHook(errorCode, errorMsg);
    }

    // Placeholder called on ad failure.
    private void onAdFailedHook(int errorCode, String errorMsg) { }

    // Show the error label and prepare it for a new ad load attempt.
    private void showErrorLabel() {
        if (errorLabel != null) {
            errorLabel.setVisibility(View.VISIBLE);
            // Empty text leaves only the info icon; tapping it opens the info dialog.
            errorLabel.setText(""); // NO error message (shows info icon)
        }
        hideAdView();
    }

    // Convert AdMob error code to a readable reason string.
    protected String adErrorReason(int errorCode) {
        // Codes 0 to 3 map to names, each with a leading space; any other code, including -1,
        // gives "default Adm".
        if (errorCode != 0) {
            if (errorCode != 1) {
                if (errorCode != 2) {
                    return (errorCode != 3) ? "default Adm" : " CODE_NO_FILL";
                }
                return " NETWORK_ERROR";
            }
            return " INVALID_REQUEST id?";
        }
        return " INTERNAL_ERROR";
    }

    // Compose an error message and call handleAdError.
    protected void handleAdFailed(String msg, int errorCode) {
        String errorReason = adErrorReason(errorCode);
        String errorMsg = errorReason + msg;
        logDebug("handleAdFailed " + errorCode + " " + errorMsg);

        handleAdError(errorCode, errorMsg);
        hideAdView();

        // After a failure the banner is destroyed, so nothing shows until showAd runs again.
        destroyAd();
    }

    // Show an info dialog explaining the error label.
    private void showInfoDialog() {
        if (this.activity != null) {
            // Dialogs need an activity context, not the application context held in context.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setIcon(android.R.drawable.ic_menu_info_details);
            builder.setMessage(infoMessage);
            builder.setPositiveButton(ResourceIds.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            if (dialog != null) {
                dialog.show();
                DialogWindowHelper.applyFullWidth(dialog);
            }
        }
    }

    // Clean up all resources and references held by this view.
    public void release() {
        // After this, context is null, so loadBanner and addErrorLabel return without doing
        // anything.
        releaseConsent();
        destroyAdView();
        errorLabel = null;
        container = null;
        resources = null;
        context = null;
        activity = null;
    }

    // Release the consent manager and clear its reference.
    private void releaseConsent() {
        // ConsentManager.release also drops its callback, so later consent results no longer reach
        // this view.
        if (consentManager != null) { consentManager.release();}
        consentManager = null;
    }

    // Reload the ad (destroy and load again).
    public void showAd() {
        logDebug("showAd");
        try {
            // Any existing banner is destroyed first, so the container never holds two.
            if (adView == null) {
                loadBanner();
            } else {
                logInfo("showAd NOT NULL (destroy&init)");
                destroyAd();
                loadBanner();
            }
        } catch (Exception e) {
            logError("ko " + e);
            handleAdError(-1, e.toString());
        }
    }
}
