/*
 * Exposes color resources and color theme attributes as static int fields, copied from R when the
 * class initializes. Being non-final, they are not constant expressions, so switch case labels
 * cannot use them.
 */
package app.resources;

import com.valrelin.vttvfull.R;

/**
 * Holds color resource ids, and the theme attributes that point at colors.
 **/
public final class ColorRes2 {

    public static int button_click_pressed = R.color.button_click_pressed;
    /**
     * button_color, pressed_color, pressed_end_color and theme_color are R.attr ids, not colors.
     * Resolve them against the current theme before use, since Resources.getColor expects an
     * R.color id.
     */
    public static int button_color = R.attr.button_color;
    public static int color_accent = R.color.color_accent;
    public static int color_primary_dark = R.color.color_primary_dark;
    public static int colorActive = R.color.colorActive;
    public static int colorDefault = R.color.colorDefault;
    public static int colorItemText = R.color.colorItemText;
    public static int colorPlay = R.color.colorPlay;
    public static int colorStop = R.color.colorStop;
    public static int copy_move_highlight = R.color.copy_move_highlight;
    public static int editorText = R.color.editorText;
    public static int editorTextAlt = R.color.editorTextAlt;
    public static int editorTextHighlight = R.color.editorTextHighlight;
    public static int highlight = R.color.highlight;
    public static int pressed_color = R.attr.pressed_color;
    public static int pressed_end_color = R.attr.pressed_end_color;
    public static int spanBlue = R.color.spanBlue;
    public static int spanBlueYellow = R.color.spanBlueYellow;
    public static int spanGreen = R.color.spanGreen;
    public static int spanGreenYellow = R.color.spanGreenYellow;
    public static int spanYellow = R.color.spanYellow;
    public static int theme_color = R.attr.theme_color;
}
