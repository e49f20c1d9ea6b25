/*
 * Applies the user's night mode and color theme to an activity and reads themed colors for button
 * backgrounds. A color is resolved by looking up an attribute in StyleRes.base_theme to get a
 * color resource id, which CommonUtils.getColorCompat then turns into a color. Three colors are
 * cached per instance, with -1 meaning not yet read, and refreshColors re-reads two of them.
 * applyTheme sets up the theme, while setButtonBackground and setImageButtonBackground each build
 * a fresh pressed/normal gradient selector.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDelegate;

import app.resources.ColorRes2;
import app.resources.StyleRes;

/**
 * Lee colores y recursos del tema activo.
 * Mantiene cachés de colores con ciclo de vida acotado a la instancia.
 */
public class ThemeHelper {

    /**
     * -1 marks a cache entry as not loaded; a color whose int value is -1 (opaque white) looks the
     * same as that mark and is re-read on every call.
     */
    private int colorB = -1;
    private int colorA = -1;

    private int colorC = -1;

    private final Activity activity;

    public ThemeHelper(Activity activity) {
        this.activity = activity;
    }

    protected void logDebug(String s) {
    }

    protected void logError(String s) {
    }

    private int resolveThemeAttr(int pAtrAttColor) {
        // Returns 0 for a null activity, a missing style, a failed read, or an attribute that is
        // not a resource reference.
        if(activity == null) return 0;
        int cachedResId = 0;
        TypedArray a = null;
        try {
            a = activity.getTheme().obtainStyledAttributes(StyleRes.base_theme, new int[]{pAtrAttColor});
        } catch (Resources.NotFoundException e) {
            logError( "Error, e " + e);
        }
        if (a != null) {
            try {
                cachedResId = a.getResourceId(0, 0);
            } catch (Exception e) {
                logError("Error, e " + e);
            }
            try {
                // The TypedArray is recycled once its value is read, even when reading failed.
                a.recycle();
            } catch (Exception e) {
                logError("Error, e " + e);
            }
        }
        return cachedResId;
    }

    private void applyNightMode(int pThemePref) {
        logDebug("setThemeWithPrefsDefaultNightMode " + pThemePref);
        // Values other than 0, 1 and 2 leave the current default night mode untouched.
        switch (pThemePref) {
            case 0: // system
                // Following the system is used only on API 28 and later; older versions fall back
                // to light.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;
            case 1: // dark
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 2: // light
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
    }

    public int getColorA(Context context) {
        if (colorA == -1) {
            // Read on the first call and kept afterwards, so the context of the first call decides
            // the value.
            colorA = CommonUtils.getColorCompat(context, resolveThemeAttr(ColorRes2.theme_color));
        }
        return colorA;
    }

    public int getColorB(Context context) {
        if (colorB == -1) {
            colorB = CommonUtils.getColorCompat(context, resolveThemeAttr(ColorRes2.pressed_color));
        }
        return colorB;
    }

    public int getColorC(final Context cntx) {
        if (colorC == -1) {
            colorC = CommonUtils.getColorCompat(cntx, resolveThemeAttr(ColorRes2.pressed_end_color));
        }
        return colorC;
    }

    public void refreshColors(Context cntx) {
        // Reloads colorB and colorA after a theme change; colorC keeps its cached value.
        colorB = CommonUtils.getColorCompat(cntx, resolveThemeAttr(ColorRes2.pressed_color));
        colorA = CommonUtils.getColorCompat(cntx, resolveThemeAttr(ColorRes2.theme_color));
    }

    public StateListDrawable createPressedSelector(Context cntx) {
        // The arrays first hold resource ids and are then overwritten with resolved colors. The
        // normal gradient repeats the button color three times, giving a flat fill. The pressed
        // gradient runs top to bottom from the button color to the pressed color to the pressed
        // end color.
        int[] gradColors = new int[3];
        gradColors[0] = resolveThemeAttr(ColorRes2.pressed_color); //pressed
        gradColors[1] = resolveThemeAttr(ColorRes2.pressed_end_color); //pressed end
        int[] gradColorsNormal = new int[3];
        gradColorsNormal[0] = resolveThemeAttr(ColorRes2.button_color); //normal
        int colorM = CommonUtils.getColorCompat(cntx, gradColors[0]);
        int colorD = CommonUtils.getColorCompat(cntx, gradColors[1]);
        int colorN = CommonUtils.getColorCompat(cntx, gradColorsNormal[0]);
        gradColorsNormal[0] = colorN;
        gradColorsNormal[1] = colorN;
        gradColorsNormal[2] = colorN;
        gradColors[0] = colorN;
        gradColors[1] = colorM;
        gradColors[2] = colorD;

        // Create the normal GradientDrawable
        GradientDrawable sdGoal = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, gradColorsNormal);
        // The radius is in pixels, so buttons up to 200 px tall get fully rounded ends.
        sdGoal.setCornerRadius(100f);

        // Create the pressed GradientDrawable
        GradientDrawable sdHigh = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, gradColors);
        sdHigh.setCornerRadius(100f);

        StateListDrawable res = new StateListDrawable();
        // Each entry matches only its own pressed or not-pressed state, so exactly one applies at
        // any time.
        res.addState(new int[]{-android.R.attr.state_pressed}, sdGoal);
        res.addState(new int[]{android.R.attr.state_pressed}, sdHigh);
        return res;
    }

    public int getThemeResId(String colorPrimaryStr) {
        // "1" to "18" select the matching color theme; null or any other string, including "0" or
        // " 1", keeps the default.
        int styleTheme = StyleRes.theme_default;
        if(colorPrimaryStr != null) {
            switch (colorPrimaryStr) {
                case "1":
                    styleTheme = StyleRes.theme_color_1;
                    break;
                case "2":
                    styleTheme = StyleRes.theme_color_2;
                    break;
                case "3":
                    styleTheme = StyleRes.theme_color_3;
                    break;
                case "4":
                    styleTheme = StyleRes.theme_color_4;
                    break;
                case "5":
                    styleTheme = StyleRes.theme_color_5;
                    break;
                case "6":
                    styleTheme = StyleRes.theme_color_6;
                    break;
                case "7":
                    styleTheme = StyleRes.theme_color_7;
                    break;
                case "8":
                    styleTheme = StyleRes.theme_color_8;
                    break;
                case "9":
                    styleTheme = StyleRes.theme_color_9;
                    break;
                case "10":
                    styleTheme = StyleRes.theme_color_10;
                    break;
                case "11":
                    styleTheme = StyleRes.theme_color_11;
                    break;
                case "12":
                    styleTheme = StyleRes.theme_color_12;
                    break;
                case "13":
                    styleTheme = StyleRes.theme_color_13;
                    break;
                case "14":
                    styleTheme = StyleRes.theme_color_14;
                    break;
                case "15":
                    styleTheme = StyleRes.theme_color_15;
                    break;
                case "16":
                    styleTheme = StyleRes.theme_color_16;
                    break;
                case "17":
                    styleTheme = StyleRes.theme_color_17;
                    break;
                case "18":
                    styleTheme = StyleRes.theme_color_18;
                    break;
                default:
                    break;
            }
        }
        return styleTheme;
    }

    /**
     * @param pThemePref         0 system, 1 dark, 2 light
     * @param prefColorPrimaryIndex color stored in prefs
     */
    public void applyTheme(int pThemePref, String prefColorPrimaryIndex) {
        logDebug("setMyTheme themePref" + pThemePref + ", prefColorPrimaryIndex " + prefColorPrimaryIndex);
        // Night mode is set before the activity theme; setTheme affects only views inflated
        // afterwards, so this has to run before the content view is set.
        applyNightMode(pThemePref);
        int themeId = getThemeResId(prefColorPrimaryIndex);
        if(activity != null) {
            activity.setTheme(themeId);
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public void setButtonBackground(Button btn, Context cntx) {
        // A null context returns before any drawable is built; a null button still builds the
        // selector but never sets it.
        if(cntx == null) return;
        StateListDrawable res = createPressedSelector(cntx);
        if(btn !=null) {
            btn.setBackground(res);
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public void setImageButtonBackground(ImageButton btn, Context cntx) {
        if(cntx == null) return;
        StateListDrawable res = createPressedSelector(cntx);
        if(btn !=null) {
            btn.setBackground(res);
        }
    }
}
