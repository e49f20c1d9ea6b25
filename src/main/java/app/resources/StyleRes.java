/*
 * Exposes style resources as static int fields copied from R.style at class initialization, for
 * use as theme ids.
 */
package app.resources;

import com.valrelin.vttvfull.R;

/**
 * Holds style (theme) resource ids.
 **/
public final class StyleRes {

    /**
     * base_theme and theme_default are two separate styles, apart from the eighteen numbered ones.
     */
    public static int base_theme = R.style.base_theme;
    /**
     * theme_color_1 to theme_color_18 are eighteen fields listed in text order, so theme_color_10
     * follows theme_color_1. The order of the lines says nothing about the numbers.
     */
    public static int theme_color_1 = R.style.theme_color_1;
    public static int theme_color_10 = R.style.theme_color_10;
    public static int theme_color_11 = R.style.theme_color_11;
    public static int theme_color_12 = R.style.theme_color_12;
    public static int theme_color_13 = R.style.theme_color_13;
    public static int theme_color_14 = R.style.theme_color_14;
    public static int theme_color_15 = R.style.theme_color_15;
    public static int theme_color_16 = R.style.theme_color_16;
    public static int theme_color_17 = R.style.theme_color_17;
    public static int theme_color_18 = R.style.theme_color_18;
    public static int theme_color_2 = R.style.theme_color_2;
    public static int theme_color_3 = R.style.theme_color_3;
    public static int theme_color_4 = R.style.theme_color_4;
    public static int theme_color_5 = R.style.theme_color_5;
    public static int theme_color_6 = R.style.theme_color_6;
    public static int theme_color_7 = R.style.theme_color_7;
    public static int theme_color_8 = R.style.theme_color_8;
    public static int theme_color_9 = R.style.theme_color_9;
    public static int theme_default = R.style.theme_default;
}
