package bootstrap;

import app.ui.CommonUtils;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.valrelin.vttvfull.version.VttvApplication;

/**
 * Process start work of the launcher screen, run before its base classes' onCreate: the Mobile
 * Ads SDK is initialized once per process, so the banner that the base builds (BannerAdView reads
 * VttvApplication's flag) finds it initialized.
 */
public class AppBootstrap {

	private static final String TAG = "AppBootstrap";

	public static void init(Activity activity) {
		if (activity == null || VttvApplication.isAdmobInitialized())
			return;
		try {
			MobileAds.initialize(activity.getApplicationContext(), initializationStatus -> {});
			VttvApplication.setAdmobInitialized(true);
		} catch (Exception e) {
			CommonUtils.logDebug(TAG, "ko " + e);
		}
	}
}
