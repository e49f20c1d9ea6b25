/*
 * Exposes array resources as static int fields, each copied from its R.array id once when the
 * class initializes. The fields are not final, so they are not constant expressions and cannot be
 * switch case labels.
 */
package app.resources;

import com.valrelin.vttvfull.R;

/**
 * Holds array resource ids.
 **/
public final class ArrayIds {

    public static int format_entries = R.array.format_entries;
    public static int MENU_ICONS = R.array.MENU_ICONS;
    public static int MENU_TITLES = R.array.MENU_TITLES;
    public static int option_values = R.array.option_values;
    public static int order_modes = R.array.order_modes;
    public static int rate_entries = R.array.rate_entries;
    public static int select_items = R.array.select_items;
    public static int sort_modes = R.array.sort_modes;
    public static int timeFormats = R.array.timeFormats;
    public static int view_modes = R.array.view_modes;
}
