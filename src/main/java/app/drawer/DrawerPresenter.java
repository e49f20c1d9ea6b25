/*
 * Wires an activity's navigation drawer to its toolbar and forwards drawer menu choices to a
 * NavigationListener. initialize finds the drawer layout and navigation view in the activity,
 * builds an ActionBarDrawerToggle on the host's toolbar and inflates the menu. After that, each
 * selected item closes the drawer and is sent by id to one listener method. enableBackNavigation
 * and disableBackNavigation switch the toolbar icon between the drawer toggle and an up arrow, and
 * lock or unlock the drawer to match. Each method null-checks the fields it uses, so after destroy
 * the drawer and menu calls do nothing.
 */
package app.drawer;

import app.navigation.ToolbarController;
import app.resources.MenuRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;

import android.app.Activity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/** 
 * Presenter for the navigation drawer, managing its state and interactions.
 * Implements DrawerView and NavigationView.OnNavigationItemSelectedListener to handle drawer operations and menu selections.
 * Coordinates with ToolbarController for back navigation and sidebar toggling.
 *
 */
public class DrawerPresenter implements DrawerView, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Stays null until setListener is called and again after destroy. Every dispatch checks it, so
     * a selection made without a listener still closes the drawer but triggers nothing.
     */
    private DrawerView.NavigationListener listener;
    private ToolbarController host;
    /**
     * Holds the last item chosen in the drawer, so the toggle can uncheck it once the drawer has
     * finished closing.
     */
    private MenuItem checkedItem;
    private ActionBarDrawerToggle toggle;
    private Activity activity;
    private DrawerLayout drawerLayout;

    /** 
     * Constructs a DrawerPresenter with the given activity and toolbar controller.
     * Sets up the activity and host for drawer management.
     *
     */
    public DrawerPresenter(Activity activity, ToolbarController host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void initialize() {
        logDebug("initDrawerAndNavigation");

        // Without an activity or host no view can be found, so the presenter stays uninitialized
        // and later calls find null fields.
        if (activity == null || host == null) {
            return;
        }

        Toolbar toolbar = host.getToolbar();
        DrawerLayout drawer = activity.findViewById(ViewIds.drawer_layout);
        // The layout is stored even when the toolbar is missing, so closing and lock-mode calls
        // still work without a toggle.
        this.drawerLayout = drawer;
        if (drawer != null && toolbar != null) {
            toggle = new ActionBarDrawerToggle(
                    activity,
                    drawer,
                    toolbar,
                    ResourceIds.drawer_open,
                    ResourceIds.drawer_close
            ) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    // Hides the keyboard whenever the drawer opens so it does not cover the menu.
                    CommonUtils.hideKeyboard(activity);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // Clearing the check here means a chosen item shows as selected only while the
                    // drawer animates closed.
                    if (checkedItem != null) {
                        checkedItem.setChecked(false);
                    }
                }
            };
            drawer.addDrawerListener(toggle);
            // Matches the toggle icon to the drawer's current open or closed state right after it
            // is attached.
            toggle.syncState();
        }

        NavigationView navigationView = activity.findViewById(ViewIds.navigation_view);
        if (navigationView != null) {
            // The selection callback is set before the menu is inflated, so items that inflate
            // successfully are already wired.
            navigationView.setNavigationItemSelectedListener(this);

            // An inflation failure is only logged, and the lookups below then run on whatever menu
            // the view already holds.
            try {
                navigationView.inflateMenu(MenuRes.navigation_menu);
            } catch (Exception e) {
                logError("Error, e " + e);
            }

            // Always show the pages menu item
            Menu navigationMenu = navigationView.getMenu();
            if (navigationMenu != null) {
                // The pages entry is made visible no matter how the menu resource declares it.
                MenuItem pagesItem = navigationMenu.findItem(ViewIds.nav_pages);
                if (pagesItem != null) {
                    pagesItem.setVisible(true);
                }
            }
        }
    }

    // Menu item handling

    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem item) {
        // The item is stored before the drawer closes so that onDrawerClosed can uncheck it.
        checkedItem = item;
        forceCloseDrawer();
        int id = item.getItemId();
        dispatchMenuItem(id);
        // Returning true tells NavigationView to show the item as selected, and the close callback
        // later clears that state.
        return true;
    }

    /**
     * Each known menu id leads to exactly one listener call and then returns. An id that matches
     * nothing is ignored, and logout is the only entry that calls something other than an open
     * method.
     */
    private void dispatchMenuItem(int id) {
        if (id == ViewIds.nav_home) {
            if (listener != null) listener.openHome();
            return;
        }
        if (id == ViewIds.nav_pages) {
            if (listener != null) listener.openPages();
            return;
        }
        if (id == ViewIds.nav_feedback) {
            if (listener != null) listener.openFeedback();
            return;
        }
        if (id == ViewIds.nav_theme) {
            if (listener != null) listener.openTheme();
            return;
        }
        if (id == ViewIds.nav_downloads) {
            if (listener != null) listener.openDownloads();
            return;
        }
        if (id == ViewIds.nav_search) {
            if (listener != null) listener.openSearch();
            return;
        }
        if (id == ViewIds.nav_categories) {
            if (listener != null) listener.openCategories();
            return;
        }
        if (id == ViewIds.nav_favorites) {
            if (listener != null) listener.openFavorites();
            return;
        }
        if (id == ViewIds.nav_about) {
            if (listener != null) listener.openAbout();
            return;
        }
        if (id == ViewIds.nav_library) {
            if (listener != null) listener.openLibrary();
            return;
        }
        if (id == ViewIds.nav_history) {
            if (listener != null) listener.openHistory();
            return;
        }
        if (id == ViewIds.nav_settings) {
            if (listener != null) listener.openSettings();
            return;
        }
        if (id == ViewIds.nav_profile) {
            if (listener != null) listener.openProfile();
            return;
        }
        if (id == ViewIds.nav_messages) {
            if (listener != null) listener.openMessages();
            return;
        }
        if (id == ViewIds.nav_support) {
            if (listener != null) listener.openSupport();
            return;
        }
        if (id == ViewIds.nav_sync) {
            if (listener != null) listener.openSync();
            return;
        }
        if (id == ViewIds.nav_help) {
            if (listener != null) listener.openHelp();
            return;
        }
        if (id == ViewIds.nav_login) {
            if (listener != null) listener.openLogin();
            return;
        }
        if (id == ViewIds.nav_logout) {
            if (listener != null) listener.logout();
        }
    }

    /**
     * Unlike closeDrawerIfOpen, this closes without first checking whether the drawer is open.
     */
    private void forceCloseDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    // Drawer mode (open/back nav)

    @Override
    public void enableBackNavigation() {
        // Locking the drawer closed stops a swipe from opening it while the up arrow is shown.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        if (toggle != null) {
            toggle.setDrawerIndicatorEnabled(false);
        }
        setToolbarBackEnabled(true);
        if (toggle != null) {
            // With the drawer indicator turned off, ActionBarDrawerToggle sends navigation icon
            // taps here, and they reach the listener as onDrawerIconClick.
            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDrawerIconClick();
                    }
                }
            });
        }
    }

    @Override
    public void disableBackNavigation() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        setToolbarBackEnabled(false);
        // Turning the indicator back on and removing the click listener lets the toggle handle
        // icon taps by opening the drawer again.
        if (toggle != null) {
            toggle.setDrawerIndicatorEnabled(true);
            toggle.setToolbarNavigationClickListener(null);
        }
    }

    // Toolbar back button control

    private void setToolbarBackEnabled(boolean enabled) {
        if (host != null) {
            host.setHomeUp(enabled);
        }
    }

    @Override
    public void closeDrawerIfOpen() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    // Listener registration

    @Override
    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Drops every reference, including the activity, so later drawer and menu calls fall
        // through their null checks.
        this.listener = null;
        this.host = null;
        this.toggle = null;
        this.drawerLayout = null;
        this.checkedItem = null;
        this.activity = null;
    }

    // Placeholder logging

    protected void logDebug(String message) {
    }

    /**
     * Both logging hooks have empty bodies, so messages are discarded unless a subclass overrides
     * them.
     */
    protected void logError(String message) {
    }
}
