/*
 * Stand-in (stubs/, not the real SDK) for the Mobile Ads SDK's AdRequest, with its Builder.
 * isTestDevice: no test device is registered here, so it is false.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

    AdRequest() {
    }

    /** isTestDevice */
    public boolean isTestDevice(Context context) {
        return false;
    }

    /** AdRequest.Builder */
    public static class Builder {

        /** build */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
