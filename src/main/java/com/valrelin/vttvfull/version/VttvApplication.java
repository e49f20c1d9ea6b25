package com.valrelin.vttvfull.version;

import app.base.BaseApplication;

public class VttvApplication extends BaseApplication {

    /**
     * Process-wide static flags (ads SDK initialized, ad consent obtained). Both start false in
     * every new process and are never persisted.
     */
    private static boolean admobInitialized = false;
    private static boolean consentObtained = false;

    public static boolean isAdmobInitialized() {
        return admobInitialized;
    }

    public static void setAdmobInitialized(boolean state) {
        admobInitialized = state;
    }

    public static boolean isConsentObtained() {
        return consentObtained;
    }

    public static void setConsentObtained(boolean state) {
        consentObtained = state;
    }

}
