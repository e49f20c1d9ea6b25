/*
 * Stand-in (stubs/, not the real SDK) for the Mobile Ads SDK's AdListener. onAdLoaded and
 * onAdFailedToLoad both do nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** onAdLoaded: the placeholder banner is ready. */
    public void onAdLoaded() {
    }

    /** onAdFailedToLoad. */
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
