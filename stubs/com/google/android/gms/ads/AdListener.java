/*
 * Stand-in (stubs/, not the real SDK): the Mobile Ads SDK's AdListener, which the code names
 * B0.d_2. k = onAdLoaded, f = onAdFailedToLoad. Both do nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** onAdLoaded: the placeholder banner is ready. */
    public void k() {
    }

    /** onAdFailedToLoad. */
    public void f(LoadAdError error) {
    }
}
