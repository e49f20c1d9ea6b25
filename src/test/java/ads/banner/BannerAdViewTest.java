/*
 * Robolectric tests of the ad banner on a screen built through BaseActivity and PublicityActivity,
 * covering consent, connectivity, load failure, privacy options and a late consent form. The
 * consent and ad SDK flags live in VttvApplication for the whole process, so setUp clears them
 * before each test. The helpers pick the first AdView and the first TextView out of adContainer,
 * or null when there is none. Each test idles the main looper so queued consent and ad callbacks
 * run before it asserts.
 */
package ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.base.BaseActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import com.valrelin.vttvfull.version.VttvApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad banner and its consent on a screen of the base chain, through the stand-ins in
 * stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {

    /** A screen of the base chain (BaseActivity -> PublicityActivity) with an adContainer. */
    public static class Screen extends BaseActivity {
        /**
         * A layout holding the adContainer that the banner fills and the helpers search.
         */
        @Override protected int getLayoutResId() { return LayoutRes.activity_about; }
        @Override protected int getTitleResId() { return ResourceIds.about_title; }
        @Override protected boolean hasSidePanel() { return true; }

        /**
         * Opens the protected showPrivacyOptions to the tests.
         */
        void privacyOptions() { showPrivacyOptions(); }
    }

    @Before
    public void setUp() {
        // Without this reset, a consent left by an earlier test would make initPublicity show the
        // banner at once and skip the request.
        VttvApplication.setAdmobInitialized(false);
        VttvApplication.setConsentObtained(false);
    }

    private static LinearLayout container(android.app.Activity screen) {
        return screen.findViewById(ViewIds.adContainer);
    }

    private static AdView banner(LinearLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AdView) return (AdView) container.getChildAt(i);
        }
        return null;
    }

    private static TextView label(LinearLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextView) return (TextView) container.getChildAt(i);
        }
        return null;
    }

    @Test
    public void screenStartObtainsConsentAndShowsTheBanner() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(VttvApplication.isConsentObtained());
        assertTrue(VttvApplication.isAdmobInitialized());
        LinearLayout container = container(screen);
        AdView adView = banner(container);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // The label is hidden while the banner shows.
        assertEquals(View.GONE, label(container).getVisibility());
    }

    @Test
    public void offlineAsksNoConsentAndShowsTheMessage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the screen starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(VttvApplication.isConsentObtained());
        LinearLayout container = container(screen);
        // Offline, no AdView is added at all; only the label tells why.
        assertNull(banner(container));
        assertEquals("No Internet", label(container).getText().toString());
    }

    @Test
    public void failedLoadShowsTheLabelAndDropsTheBanner() {
        // A plain activity outside the base chain, so no initPublicity runs. The test drives start
        // and showAd by hand, without any consent.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(LayoutRes.activity_about);
        BannerAdView bannerAdView = new BannerAdView(activity, "info", new ConsentManager(activity));
        bannerAdView.start();
        bannerAdView.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout container = activity.findViewById(ViewIds.adContainer);
        assertEquals(View.VISIBLE, banner(container).getVisibility());

        // Calls the banner's failure callback directly with a load error.
        bannerAdView.onAdFailedToLoad(new LoadAdError(3, "No fill"));

        assertNull(banner(container));
        assertEquals(View.VISIBLE, label(container).getVisibility());
    }

    @Test
    public void privacyOptionsAskConsentAgainAndReloadTheBanner() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AdView first = banner(container(screen));

        screen.privacyOptions();
        // The reset takes effect at once, but the new request is answered only when the looper
        // idles.
        assertFalse(VttvApplication.isConsentObtained());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(VttvApplication.isConsentObtained());
        AdView second = banner(container(screen));
        // A new AdView replaces the first rather than reusing it.
        assertNotSame(first, second);
        assertEquals(View.VISIBLE, second.getVisibility());
    }

    /**
     * Has no assertion: it passes when idling after release throws nothing.
     */
    @Test
    public void aConsentFormLoadArrivingAfterTheScreenClosedIsDropped() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Its own manager on the open screen, apart from the one the banner holds, so releasing it
        // touches only this request.
        ConsentManager consent = new ConsentManager(screen);
        consent.requestConsentInfo();
        // The update answers and queues the form load; the screen closes before it arrives.
        shadowOf(Looper.getMainLooper()).runOneTask();
        consent.release();

        // The late load is dropped, not used on the released manager (it threw before).
        shadowOf(Looper.getMainLooper()).idle();
    }
}
