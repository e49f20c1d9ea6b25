/*
 * Stand-in (stubs/, not the real SDK): the Mobile Ads SDK's InitializationStatus, handed to
 * OnInitializationCompleteListener. The stand-in has no adapters, so it carries nothing.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
