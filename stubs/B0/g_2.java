/*
 * Stand-in (stubs/, not the real SDK): the Mobile Ads SDK's AdRequest, which the code names
 * B0.g_2, with its Builder g_2.a_2 (g = build). a = isTestDevice: no test device is registered
 * here, so it is false.
 */
package B0;

import android.content.Context;

public class g_2 {

    g_2() {
    }

    /** isTestDevice */
    public boolean a(Context context) {
        return false;
    }

    /** AdRequest.Builder */
    public static class a_2 {

        /** build */
        public g_2 g() {
            return new g_2();
        }
    }
}
