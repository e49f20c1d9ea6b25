/*
 * Exposes the three menu resources as static int fields copied from R.menu at class
 * initialization.
 */
package app.resources;

import com.valrelin.vttvfull.R;

/**
 * Holds menu resource ids.
 **/
public final class MenuRes {

    public static int explorer = R.menu.explorer;
    public static int menu_top_right = R.menu.menu_top_right;
    public static int navigation_menu = R.menu.navigation_menu;
}
