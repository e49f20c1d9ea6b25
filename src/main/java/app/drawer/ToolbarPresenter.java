/*
 * Declares the contract for a toolbar menu presenter: a callback interface for menu events,
 * several ways to bind a Menu with visibility flags, item selection handling, setters for
 * individual item slots, show and hide of the whole menu, and teardown.
 */
package app.drawer;

import android.view.Menu;
import android.view.MenuItem;

/** 
 * Interface for managing the toolbar and its menu items in the app.
 * Provides methods to configure, update, and interact with toolbar menu items,
 * including visibility, checked states, and event listeners.
 *
 */
public interface ToolbarPresenter {
    /**
     * Events go out through these callbacks, while getCurrentPath and isSearchOpen are queries
     * whose answers the presenter reads back.
     */
    interface ToolbarListener {
        void onQuerySubmitted(String query);
        void onNewRequested();
        void onSyncRequested();
        void onCloseRequested();
        void onEditRequested();
        void onDeleteRequested();
        String getCurrentPath();
        void onLoopToggled(boolean checked);
        void onShuffleToggled(boolean checked);
        void onShareRequested();
        void navigateTo(String target);
        void onHomeRequested();
        void onPreviewToggled(boolean checked);
        void onAcceptPressed();
        void onStarToggled(boolean checked);
        void onSubmitRequested();
        void onFilterRequested();
        void onPinToggled(boolean checked);
        void onGridToggled(boolean checked);
        void onListToggled(boolean checked);
        boolean isSearchOpen();
        void onLockToggled(boolean checked);
        void openLogin();
        void openHelp();
    }

    void setListener(ToolbarListener listener);
    /**
     * The bind and inflate variants all take the Menu plus a set of visibility flags and differ
     * only in which flags they accept.
     */
    void bindMenu(Menu menu, boolean isSearchOpen, boolean isSyncItemVisible, boolean isPinVisible, boolean isTestVisible, boolean isGridVisible);
    void bindFullMenu(Menu menu, boolean isSearchOpen, boolean isSyncItemVisible, boolean isPinVisible, boolean isTestVisible, boolean isRefreshVisible, boolean isPlaylistVisible, boolean isLocationVisible, boolean isFullscreenVisible, boolean isGridVisible);
    void bindCompactMenu(Menu menu, boolean isSearchOpen, boolean isCloseVisible, boolean isSyncItemVisible, boolean isPinVisible, boolean isListVisible);
    /**
     * Follows the Android menu convention, where true means the selection was handled.
     */
    boolean onMenuItemSelected(MenuItem item);
    void inflateMenu(Menu menu, boolean isSearchOpen, boolean isSyncItemVisible, boolean isPinVisible, boolean isTestVisible, boolean isGridVisible);
    void setSearchVisible(boolean visible);
    /**
     * MainMenuPresenter applies these three flags to its star, preview and lock items and then
     * calls onSearchHidden.
     */
    void setItemsChecked(boolean isLocalChecked, boolean isSyncChecked, boolean isLockChecked);
    void setBackVisible(boolean visible);
    /**
     * In MainMenuPresenter, first checks the grid item, second shows the preview item, fourth
     * shows the lock item and sixth checks the list item.
     */
    void setFirstItemChecked(boolean checked);
    void setSecondItemVisible(boolean visible);
    void setThirdItemVisible(boolean visible);
    void setFourthItemChecked(boolean checked);
    void setFifthItemVisible(boolean visible);
    void setSixthItemChecked(boolean checked);
    void showMenu();
    void hideMenu();
    void destroy();

}
