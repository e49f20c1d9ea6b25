package app.drawer;

import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui2.MessageBuilder;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/** 
 * Presenter for the main menu interface, managing menu item visibility and states.
 * Extends OptionsMenuHandler to handle toolbar menu interactions for the app.
 *
 */
public class MainMenuPresenter extends OptionsMenuHandler {

    // Menu items for the main menu
    private MenuItem lockItem;
    private MenuItem refreshItem;
    private MenuItem searchItem;
    private MenuItem filterItem;
    private MenuItem listItem;
    private MenuItem shareItem;
    private MenuItem starItem;
    private MenuItem previewItem;
    private MenuItem gridItem;

    /** 
     * Constructs a MainMenuPresenter with the given activity, context, and message builder.
     *
     */
    public MainMenuPresenter(Activity activity,
                             Context context,
                             MessageBuilder builder) {
        super(activity, context, builder);
    }

    // Initialize menu items

    /** 
     * Looks up the menu items, assigns them to their respective fields
     * and applies their initial checked states.
     *
     */
    @Override
    protected void customizeMenu(
            Menu menu,
            boolean isGridVisible,
            boolean isListVisible,
            boolean isPreviewVisible,
            boolean isLockVisible,
            boolean isStarVisible) {
        // Despite the is...Visible names, the flags only set checked states; visibility is
        // untouched. Items absent from the menu stay null, and every later update skips them.
        searchItem     = menu.findItem(ViewIds.menu_search);

        refreshItem = menu.findItem(ViewIds.menu_refresh);
        filterItem = menu.findItem(ViewIds.menu_filter);

        starItem = menu.findItem(ViewIds.menu_star);
        if (starItem != null) {
            starItem.setChecked(isStarVisible);
        }

        shareItem  = menu.findItem(ViewIds.menu_share);

        previewItem    = menu.findItem(ViewIds.menu_preview);
        if (previewItem != null) {
            previewItem.setChecked(isPreviewVisible);
        }

        lockItem    = menu.findItem(ViewIds.menu_lock);
        if (lockItem != null) {
            lockItem.setChecked(isLockVisible);
        }

        gridItem  = menu.findItem(ViewIds.menu_grid);
        if (gridItem != null) {
            gridItem.setChecked(isGridVisible);
        }

        listItem  = menu.findItem(ViewIds.menu_list);
        // isListVisible becomes the list item's checked state.
        setSixthItemChecked(isListVisible);

        // In the reader the close item ends edit mode.
        MenuItem closeItem = menu.findItem(ViewIds.action_close);
        if (closeItem != null) closeItem.setTitle(ResourceIds.close_edit_mode);
    }

    // Update menu item states

    /** 
     * Updates the state of a menu item based on enablement status.
     * Hides and disables the item if the message builder is enabled, otherwise shows and enables it.
     *
     */
    private void updateItemState(MenuItem item) {
        if (item == null) return;
        // callbacks comes from OptionsMenuHandler. When it is null the item is shown and enabled.
        // Visibility and enabled state always change together.
        if (callbacks != null && callbacks.isEnabled()) {
            item.setVisible(false);
            item.setEnabled(false);
        } else {
            item.setVisible(true);
            item.setEnabled(true);
        }
    }

    // Helper methods for menu visibility

    /** 
     * Hides the search menu item and removes its action view display.
     * Ensures the search item is not shown in the toolbar.
     *
     */
    private void hideSearchItem() {
        if (searchItem != null) {
            searchItem.setVisible(false);
            // SHOW_AS_ACTION_NEVER keeps it out of the toolbar even if something makes it visible
            // again.
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /** 
     * Hides the filter menu item and removes its action view display.
     * Ensures the filter item is not shown in the toolbar.
     *
     */
    private void hideFilterItem() {
        if (filterItem != null) {
            filterItem.setVisible(false);
            filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /** 
     * Displays the search menu item as an action.
     * Ensures the search item is always shown in the toolbar.
     *
     */
    private void showSearchItem() {
        if (searchItem != null) {
            searchItem.setVisible(true);
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /** 
     * Displays the filter menu item as an action.
     * Ensures the filter item is always shown in the toolbar.
     *
     */
    private void showFilterItem() {
        if (filterItem != null) {
            filterItem.setVisible(true);
            filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /** 
     * Sets the visibility of a group of menu items (share, preview, lock).
     * Applies the specified visibility to all items in the group if they exist.
     *
     */
    private void setGroupVisible(boolean visible) {
        if (shareItem != null) shareItem.setVisible(visible);
        if (previewItem != null) previewItem.setVisible(visible);
        if (lockItem != null) lockItem.setVisible(visible);
    }

    // Menu state overrides

    /** 
     * Applies the experimental options state to the toolbar menu.
     * Hides the search, filter, refresh, star, share, preview, lock, grid and list items.
     *
     */
    @Override
    public void applyExperimentalState(
            boolean singleMode,
            boolean updateMode) {

        // The base handling runs first, so the hides below are applied last.
        super.applyExperimentalState(singleMode, updateMode);
        hideSearchItem();
        hideFilterItem();

        if (refreshItem != null) {
            refreshItem.setVisible(false);
        }
        if (starItem != null) {
            starItem.setVisible(false);
        }
        setGroupVisible(false);

        if (gridItem != null) {
            gridItem.setVisible(false);
        }
        if (listItem != null) {
            listItem.setVisible(false);
        }
    }

    /** 
     * Applies the state of applyOptionsStateE to the toolbar menu
     * and additionally hides the grid and list items.
     *
     */
    @Override
    public void applyOptionsStateD(
            boolean updateMode,
            boolean onLoading) {
        // Delegating hides search, filter, refresh, star and list as well, so the grid item is the
        // only addition here.
        applyOptionsStateE(updateMode, onLoading);

        // These are hidden regardless of the parameters
        if (gridItem != null) {
            gridItem.setVisible(false);
        }
        if (listItem != null) {
            listItem.setVisible(false);
        }
    }

    /** 
     * Applies the default options state to the toolbar menu.
     * Hides the search, filter, refresh, star and list items after the base handling.
     *
     */
    @Override
    public void applyOptionsStateE(
            boolean hasFilter,
            boolean isModalOpen) {
        // The base handling runs first, so these hides are applied last.
        super.applyOptionsStateE(hasFilter, isModalOpen);

        hideSearchItem();
        hideFilterItem();
        if (refreshItem != null) refreshItem.setVisible(false);
        if (starItem != null) starItem.setVisible(false);
        if (listItem != null) listItem.setVisible(false);
    }

    // ToolbarPresenter overrides

    /** 
     * Sets the checked state of the grid menu item.
     * Updates the checked state if the grid item is not null.
     *
     */
    @Override
    public void setFirstItemChecked(boolean checked) {
        if (gridItem != null) {
            gridItem.setChecked(checked);
        }
    }

    /** 
     * Sets the visibility of the preview menu item.
     * Updates the visibility if the preview item is not null.
     *
     */
    @Override
    public void setSecondItemVisible(boolean visible) {
        if (previewItem != null) {
            previewItem.setVisible(visible);
        }
    }

    /** 
     * Sets the checked states of the star, preview and lock menu items,
     * then calls onSearchHidden().
     *
     */
    @Override
    public void setItemsChecked(boolean showStar, boolean showPreview, boolean showLock) {
        if (starItem != null) {
            starItem.setChecked(showStar);
        }
        if (previewItem != null) {
            previewItem.setChecked(showPreview);
        }
        if (lockItem != null) {
            lockItem.setChecked(showLock);
        }
        // onSearchHidden runs on every call, after all three checked states are applied.
        onSearchHidden();
    }

    /** 
     * Sets the visibility of the lock menu item.
     * Updates the visibility if the lock item is not null.
     *
     */
    @Override
    public void setFourthItemChecked(boolean visible) {
        if (lockItem != null) {
            lockItem.setVisible(visible);
        }
    }

    /** 
     * Shows the main menu: the search, refresh, share, preview, grid and list items
     * are shown, the lock item depends on the message builder state,
     * and the filter and star items are hidden.
     */
    @Override
    public void showMenu() {
        // The base handling runs first, so the item changes below are applied last.
        super.showMenu();

        showSearchItem();
        hideFilterItem();

        if (refreshItem != null) refreshItem.setVisible(true);
        if (starItem != null) starItem.setVisible(false);

        setGroupVisible(true);
        // Order matters here. setGroupVisible just showed the lock item, and updateItemState may
        // hide and disable it again.
        updateItemState(lockItem);

        if (gridItem != null) gridItem.setVisible(true);
        if (listItem != null) listItem.setVisible(true);
    }

    /** 
     * Sets the checked state of the list view menu item.
     * Updates the checked state if the list item is not null.
     *
     */
    @Override
    public void setSixthItemChecked(boolean checked) {
        if (listItem != null) {
            listItem.setChecked(checked);
        }
    }

    /** 
     * Hides the main menu and adjusts item visibility:
     * the search, refresh, share, preview, lock and grid items are hidden,
     * and the filter, star and list items are shown.
     */
    @Override
    public void hideMenu() {
        super.hideMenu();

        hideSearchItem();
        // While hidden, filter and star take the place of search and refresh. The list item stays
        // visible in both states.
        showFilterItem();

        if (refreshItem != null) refreshItem.setVisible(false);
        if (starItem != null) starItem.setVisible(true);
        // Only visibility changes; the checked states of share, preview and lock are kept.
        setGroupVisible(false);

        if (gridItem != null) gridItem.setVisible(false);
        if (listItem != null) listItem.setVisible(true);
    }
}
