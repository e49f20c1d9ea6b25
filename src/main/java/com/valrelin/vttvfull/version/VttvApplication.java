package com.valrelin.vttvfull.version;

import app.base.BaseApplication;

public class VttvApplication extends BaseApplication {

    /**
     * Process-wide static flags. Both start false in every new process and are never persisted.
     */
    private static boolean enabled = false;
    private static boolean pending = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean state) {
        enabled = state;
    }

    public static boolean isPending() {
        return pending;
    }

    public static void setPending(boolean state) {
        pending = state;
    }

}
