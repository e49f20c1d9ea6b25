/*
 * Stand-in (stubs/, not the real SDK): the Mobile Ads SDK's AdRequest, which the code names
 * B0.g_2, with its Builder g_2.a_2 (g = build). a = isTestDevice: no test device is registered
 * here, so it is false.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

    AdRequest() {
    }

    /** isTestDevice */
    public boolean a(Context context) {
        return false;
    }

    /** AdRequest.Builder */
    public static class Builder {

        /** build */
        public AdRequest g() {
            return new AdRequest();
        }
    }
}
