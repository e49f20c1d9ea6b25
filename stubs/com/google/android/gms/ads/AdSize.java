/*
 * Stand-in (stubs/, not the real SDK) for the Mobile Ads SDK's AdSize.
 * getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context, width) = the anchored adaptive banner
 * size for a width in dp: the height is 15% of the screen height, kept between 50 and 90 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {

    private final int width;
    private final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getCurrentOrientationAnchoredAdaptiveBannerAdSize */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = (int) (metrics.heightPixels / metrics.density);
        int height = Math.max(50, Math.min(90, screenHeight * 15 / 100));
        return new AdSize(width, height);
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
