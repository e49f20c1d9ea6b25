/*
 * Stand-in (stubs/, not the real SDK) for the Mobile Ads SDK's LoadAdError. Codes as the SDK's:
 * 0 internal, 1 invalid request, 2 network, 3 no fill.
 */
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** getCode */
    public int getCode() {
        return code;
    }

    /** getMessage */
    public String getMessage() {
        return message;
    }
}
