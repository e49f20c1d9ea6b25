/*
 * Stand-in (stubs/, not the real SDK): the Mobile Ads SDK's AdSize, which the code names B0.h_2.
 * a(Context, width) = the anchored adaptive banner size for a width in dp: the height is 15% of
 * the screen height, kept between 50 and 90 dp.
 */
package B0;

import android.content.Context;
import android.util.DisplayMetrics;

public class h_2 {

    private final int width;
    private final int height;

    h_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getCurrentOrientationAnchoredAdaptiveBannerAdSize */
    public static h_2 a(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = (int) (metrics.heightPixels / metrics.density);
        int height = Math.max(50, Math.min(90, screenHeight * 15 / 100));
        return new h_2(width, height);
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
