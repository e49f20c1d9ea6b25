package publicity;

import ads.banner.BannerAdView;
import ads.banner.ConsentManager;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.vttvfull.version.VttvApplication;

/**
 * Base of the screens that show the ad banner (adContainer of their layout) with its consent.
 * BaseActivity calls initPublicity once its layout is set; the banner then follows the screen's
 * pause and resume, and is released when the screen exits or is destroyed.
 */
public abstract class PublicityActivity extends AppCompatActivity {

	private BannerAdView bannerAdView;

	/**
	 * Builds the banner and its consent manager. Consent is requested when it has not been
	 * obtained in this process yet, and the banner is shown once it is; when it already was, the
	 * banner is shown straight away. infoMessage is the text of the banner's info dialog.
	 */
	protected void initPublicity(Activity activity, String infoMessage) {
		if (bannerAdView != null || activity == null)
			return;
		bannerAdView = new BannerAdView(activity, infoMessage, new ConsentManager(activity));
		bannerAdView.start();
		bannerAdView.initialize();
		if (VttvApplication.isConsentObtained())
			bannerAdView.showAd();
	}

	/**
	 * Resets the ad consent and asks for it again (privacy options).
	 */
	protected void showPrivacyOptions() {
		if (bannerAdView != null)
			bannerAdView.showPrivacyOptions();
	}

	/**
	 * Called before the screen finishes: the banner is released.
	 */
	public void onExitConfirmed() {
		releasePublicity();
	}

	private void releasePublicity() {
		if (bannerAdView != null)
			bannerAdView.destroyView();
		bannerAdView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bannerAdView != null)
			bannerAdView.onResume();
	}

	@Override
	protected void onPause() {
		if (bannerAdView != null)
			bannerAdView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releasePublicity();
		super.onDestroy();
	}
}
