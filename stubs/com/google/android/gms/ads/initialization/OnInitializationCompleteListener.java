/*
 * Stand-in (stubs/, not the real SDK): the Mobile Ads SDK's OnInitializationCompleteListener,
 * the callback of MobileAds.a (initialize).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
