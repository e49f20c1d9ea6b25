/*
 * Tints a color toward a theme tint color by an amount that grows with elevation, then optionally
 * overlays a faint secondary tint, keeping the color's original alpha. applyContrast gates this on
 * the enabled flag and on isOpaque. computeAlphaFactor turns elevation into a blend fraction,
 * which blendColor passes to ColorMath.
 */
package ui.contrast;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import ui.color.ColorMath;
import ui.res.Attrs;
import ui.theme.ThemeUtils;

public class ContrastCalculator {
    
    private final float density;
    
    private final int secondaryTint;
    
    private final int tint;
    
    private final boolean enabled;
    
    
    private final int opaqueAlpha;
    
    /**
     * Math.round of this value gives 5, the alpha used for the secondary tint overlay.
     */
    private static final int MAX_ALPHA_STEP = (int) Math.round(5.1000000000000005);
    

    public ContrastCalculator(Context context) {
        this(
                ThemeUtils.resolveBoolean(context, Attrs.ENABLED, false),
                ColorMath.resolveInt(context, Attrs.TINT, 0),
                ColorMath.resolveInt(context, Attrs.SECONDARY_TINT, 0),
                ColorMath.resolveInt(context, Attrs.OPAQUE_ALPHA, 0),
                context.getResources().getDisplayMetrics().density);
    }
    

    public ContrastCalculator(boolean enabled, int tint, int secondaryTint, int opaqueAlpha, float density) {
        this.enabled = enabled;
        this.tint = tint;
        this.secondaryTint = secondaryTint;
        this.opaqueAlpha = opaqueAlpha;
        this.density = density;
    }
    
    
    /**
     * Forces the color's alpha to 255 before comparing, so only its RGB part and the configured
     * value decide the result.
     */
    private boolean isOpaque(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == opaqueAlpha;
    }
    

    // Logarithmic in the elevation expressed in dp, capped at 1.
    public float computeAlphaFactor(float elevation) {
        // Zero or negative density or elevation gives no tint. For example, elevation 8 at density
        // 2 is 4 dp; log1p(4) is about 1.609, and (2 + 4.5 * 1.609) / 100 gives about 0.092.
        if (density <= 0 || elevation <= 0) {
            return 0;
        }
        float dp = elevation / density;
        return Math.min((2 + 4.5f * (float) Math.log1p(dp)) / 100f, 1);
    }
    

    public int blendColor(int color, float elevation) {
        float percent = computeAlphaFactor(elevation);
        final int desiredAlpha = Color.alpha(color);
        int baseColor = ColorUtils.setAlphaComponent(color, 255);
        int blendedColor = ColorMath.blendColors(baseColor, tint, percent);
        // Applied only when some tint was blended and a secondary tint is configured; a
        // secondaryTint of 0 disables the overlay.
        if (percent > 0 && secondaryTint != 0) {
            blendedColor = ColorMath.overlayColors(blendedColor, ColorUtils.setAlphaComponent(secondaryTint, MAX_ALPHA_STEP));
        }
        return ColorUtils.setAlphaComponent(blendedColor, desiredAlpha);
    }
    

    public int applyContrast(int color, float elevation) {
        return enabled && isOpaque(color) ? blendColor(color, elevation) : color;
    }
    
    
    public boolean isEnabled() {
        return enabled;
    }
}
