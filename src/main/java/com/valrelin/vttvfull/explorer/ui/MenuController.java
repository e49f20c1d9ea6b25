/*
 * Drives a file explorer's options menu: it looks up the menu items once, then changes their
 * visibility, show-as-action placement and titles from integer codes for item type, location and
 * the host's file state. Menu clicks go to the MenuActions host, except the info dialog and the
 * show-hidden toggle, which are handled here against the settings object. It is also the search
 * listener for a SearchMenuHelper and passes query changes, submissions and the saved query
 * through to the host. initMenu must run first, because every visibility helper works on items
 * bound there and quietly skips any that are null.
 */
package com.valrelin.vttvfull.explorer.ui;

import app.intents.SearchMenuHelper;
import app.dialogs.DialogHelper;
import app.resources.ViewIds;
import app.resources.ResourceIds;
import app.ui.CommonUtils;
import app.ui.TtsPreferences;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

class MenuController implements SearchMenuHelper.SearchListener {

    /* ============================================================
       Callbacks hacia la Activity
       ============================================================ */
    public interface MenuActions {
        /**
         * Called for the add item, the one whose visibility the pending-result logic toggles.
         */
        void onNewItem();
        void onAbout();
        void onNewFolder();
        void onNewFile();
        void onMove();
        void onCopy();
        void onCut();
        void onSort();
        void onRefresh5();
        void showDeleteOptions();

        /**
         * Read by updateSortVisibility: -1 and 0 keep the sort item visible, 1 to 3 hide it, and
         * any other value leaves it as it was.
         */
        int getFileState();

        /**
         * Receives the submitted search text as the target.
         */
        void navigateTo(String pathAfterSearch);
        void setShowSizes(boolean showSizes);

        String getCurrentPath();
        /**
         * Receives every intermediate search query as the user types.
         */
        void setLastPath(String query);
    }

    /* ============================================================
       Campos principales
       ============================================================ */
    private final String TAG = getClass().getSimpleName();

    /**
     * All four references are set to null by release, and most callers guard against that with
     * null checks.
     */
    private Activity activity;
    private Resources resources;
    private TtsPreferences settings;
    private MenuActions actions;

    /**
     * Created in createOptionsHelper with this object as its listener; it is kept here only as a
     * reference.
     */
    private SearchMenuHelper optionsMenuHelper;

    /**
     * Bound in bindMenuItems; findItem gives null for an id the menu lacks, so every use checks
     * for null.
     */
    private MenuItem addMenuItem;
    private MenuItem sortMenuItem;
    private MenuItem infoMenuItem;
    private MenuItem moveMenuItem;
    private MenuItem cutMenuItem;
    private MenuItem showHiddenMenuItem;
    private MenuItem archiveMenuItem;
    private MenuItem newFolderMenuItem;
    private MenuItem newFileMenuItem;
    private MenuItem deleteMenuItem;
    private MenuItem selectAllMenuItem;
    private MenuItem showSizesMenuItem;
    private MenuItem aboutMenuItem;

    /**
     * Set by showFirstItemPending and cleared by resetSelectionMenu and onPendingResultHandled. It
     * is never used to choose a menu layout.
     */
    private boolean mSelectionResult1 = false;

    /**
     * Seeded from the settings in the constructor and replaced when the matching menu toggle is
     * clicked.
     */
    private boolean mShowHiddenFiles = false;
    private boolean mShowSelect1 = false;

    /* ============================================================
       Constructor
       ============================================================ */
    MenuController(
            Activity activity,
            Resources resources,
            TtsPreferences settings,
            MenuActions actions
    ) {
        this.activity = activity;
        this.resources = resources;
        this.settings = settings;
        this.actions = actions;

        // Without settings, both flags stay false.
        if (this.settings != null) {
            mShowHiddenFiles = this.settings.isFade();
            mShowSelect1 = this.settings.isNotificationEnabled();
        }
    }

    /* ============================================================
       Helpers internos
       ============================================================ */
    private void selectLayout(int typeFile) {
        // 0 sets folder titles, 1 empty titles, 2 only the remote subtitle (the main titles keep
        // their last text), and 3 file titles. Any other code leaves both titles unchanged.
        switch (typeFile) {
            case 0 -> setFolderTitles();
            case 1 -> setEmptyTitles();
            case 2 -> setRemoteTitle();
            case 3 -> setFileTitles();
        }
    }

    private void setFileTitles() {
        setMainTitle(resources.getString(ResourceIds.main_title_default));
        setSubTitle(resources.getString(ResourceIds.subtitle_file));
    }

    private void setRemoteTitle() {
        setSubTitle(resources.getString(ResourceIds.subtitle_remote));
    }

    private void setFolderTitles() {
        setMainTitle(resources.getString(ResourceIds.main_title_folder));
        setSubTitle(resources.getString(ResourceIds.subtitle_folder));
    }

    private void setEmptyTitles() {
        setMainTitle(resources.getString(ResourceIds.main_title_default));
        setSubTitle(resources.getString(ResourceIds.subtitle_empty));
    }

    private void showInfoDialog() {
        if (activity == null || settings == null) return;

        String path = settings.getOutputPath();
        boolean b = settings.isPlaybackEnabled();
        // The cast requires the activity to be an AppCompatActivity. The dialog receives the
        // stored output path and the playback flag.
        DialogHelper.showPathDialog((AppCompatActivity) activity, path, b);
    }

    private void showFirstItem() {
        if (addMenuItem != null) addMenuItem.setVisible(true);
    }

    private void showFirstItemPending() {
        if (!mSelectionResult1) mSelectionResult1 = true;
        if (addMenuItem != null) addMenuItem.setVisible(true);
    }

    /**
     * Resets the add and sort items, pins sort to the action bar, shows every grouped item
     * including select-all, puts info in the bar if there is room, and shows the sizes toggle.
     */
    private void applyFullMenu() {
        resetSelectionMenu();
        setFirstItemAlwaysShow();
        setAllItemsVisible(true);
        showInfoItem();
        setSelectAllVisible(true);
        showSelectItem();
    }
    /**
     * Same as applyFullMenu except that the sizes toggle ends hidden. Each WithBack variant below
     * differs from its partner only in that last call.
     */
    private void applyFullMenuWithBack() {
        resetSelectionMenu();
        setFirstItemAlwaysShow();
        setAllItemsVisible(true);
        showInfoItem();
        setSelectAllVisible(true);
        hideSizesMenuItem();
    }

    /**
     * setAllItemsVisible(false) also hides select-all, so the setSelectAllVisible(true) after it
     * is what brings select-all back. Swapping the two calls would leave it hidden.
     */
    private void applyTrackerMenu() {
        hideSortItem();
        showFirstItem();
        setAllItemsVisible(false);
        showInfoItemAlways();
        setSelectAllVisible(true);
        showSelectItem();
    }
    /**
     * Same as the full menu, but sort is sent to the overflow instead of pinned.
     */
    private void applyCompactMenu() {
        resetSelectionMenu();
        setFirstItemNever();
        setAllItemsVisible(true);
        showInfoItem();
        setSelectAllVisible(true);
        showSelectItem();
    }
    private void applyCompactMenuWithBack() {
        resetSelectionMenu();
        setFirstItemNever();
        setAllItemsVisible(true);
        showInfoItem();
        setSelectAllVisible(true);
        hideSizesMenuItem();
    }

    /**
     * Does no reset, so the add item keeps whatever visibility it had. Cut and about are hidden
     * again after the grouped items are shown.
     */
    private void applyLinkMenu() {
        if (sortMenuItem != null) sortMenuItem.setVisible(true);
        setAllItemsVisible(true);
        if (cutMenuItem != null) cutMenuItem.setVisible(false);
        if (aboutMenuItem != null) aboutMenuItem.setVisible(false);
        showInfoItem();
        setSelectAllVisible(true);
        hideSizesMenuItem();
    }
    private void applyTrackerMenuWithBack() {
        hideSortItem();
        showFirstItem();
        setAllItemsVisible(false);
        showInfoItemAlways();
        setSelectAllVisible(true);
        hideSizesMenuItem();
    }

    /**
     * Clears the bar before the delete options open: sort, add, every grouped item, info and
     * sizes.
     */
    private void hideActionMenu() {
        if (sortMenuItem != null) sortMenuItem.setVisible(false);
        if (addMenuItem != null) addMenuItem.setVisible(false);
        setAllItemsVisible(false);
        if (infoMenuItem != null) infoMenuItem.setVisible(false);
        hideSizesMenuItem();
    }

    /**
     * Shows only info, delete, about and the sizes toggle; add, sort, move, cut, show-hidden, the
     * archive and new-item entries, and select-all are all hidden.
     */
    private void applyRestrictedMenu() {
        if (addMenuItem != null) addMenuItem.setVisible(false);
        if (sortMenuItem != null) sortMenuItem.setVisible(false);
        showInfoItem();
        if (deleteMenuItem != null) deleteMenuItem.setVisible(true);
        if (moveMenuItem != null) moveMenuItem.setVisible(false);
        if (cutMenuItem != null) cutMenuItem.setVisible(false);
        if (showHiddenMenuItem != null) showHiddenMenuItem.setVisible(false);
        setGroupVisible(false);
        setSelectAllVisible(false);
        if (aboutMenuItem != null) aboutMenuItem.setVisible(true);
        if (showSizesMenuItem != null) showSizesMenuItem.setVisible(true);
    }

    /**
     * Leaves the add item untouched; updateMenuForState sets it just before calling this.
     */
    private void applyNarrowMenu() {
        hideSortItem();
        setAllItemsVisible(false);
        showInfoItemAlways();
        setSelectAllVisible(true);
        showSelectItem();
    }
    private void applyNarrowMenuWithBack() {
        hideSortItem();
        setAllItemsVisible(false);
        showInfoItemAlways();
        setSelectAllVisible(true);
        hideSizesMenuItem();
    }
    private void hideSortItem() {
        if (sortMenuItem != null) sortMenuItem.setVisible(false);
    }
    /**
     * Shows the show-sizes toggle item.
     */
    private void showSelectItem() {
        if (showSizesMenuItem != null) showSizesMenuItem.setVisible(true);
    }

    private void bindMenuItems(Menu menu) {
        addMenuItem = menu.findItem(ViewIds.menu_add);
        sortMenuItem = menu.findItem(ViewIds.menu_sort);
        infoMenuItem = menu.findItem(ViewIds.menu_info);

        moveMenuItem = menu.findItem(ViewIds.menu_move);
        cutMenuItem = menu.findItem(ViewIds.menu_cut);
        showHiddenMenuItem = menu.findItem(ViewIds.menu_show_hidden);
        archiveMenuItem = menu.findItem(ViewIds.menu_archive);
        newFolderMenuItem = menu.findItem(ViewIds.menu_new_folder);
        newFileMenuItem = menu.findItem(ViewIds.menu_new_file);
        deleteMenuItem = menu.findItem(ViewIds.menu_delete);
        selectAllMenuItem = menu.findItem(ViewIds.menu_select_all);
        // Select-all is shown right after lookup; the layout that showMenuFor picks next decides
        // its final state.
        setSelectAllVisible(true);
        showSizesMenuItem = menu.findItem(ViewIds.menu_show_sizes);
        aboutMenuItem = menu.findItem(ViewIds.menu_about);
    }

    private boolean isTypeTwo(int typeFile) {
        return typeFile == 2;
    }

    private boolean isTypeZero(int typeFile) { return typeFile == 0; }

    private String buildInfoMessage(boolean enabled) {
        // The result is the base message, a newline, then the enabled or disabled line.
        String msg = resources.getString(ResourceIds.show_hidden_message);
        if (enabled) {
            msg += "\n" + resources.getString(ResourceIds.show_hidden_enabled);
        } else {
            msg += "\n" + resources.getString(ResourceIds.show_hidden_disabled);
        }
        return msg;
    }

    private String prefixedTitle(String title) {
        String prefix = resources.getString(ResourceIds.main_title_prefix);
        return prefix + " " + title;
    }

    private int currentFileState(){
        // Returns -1 once released, which updateSortVisibility treats like state 0 and keeps sort
        // visible.
        return actions != null ? actions.getFileState() : -1;
    }

    private void setLastPath(String path){
        if (actions != null) actions.setLastPath(path);
    }

    private void resetSelectionMenu() {
        // Dropping the pending flag here goes together with hiding add, so the two stay in step.
        mSelectionResult1 = false;
        if (addMenuItem != null) addMenuItem.setVisible(false);
        if (sortMenuItem != null) sortMenuItem.setVisible(true);
    }

    private void hideSizesMenuItem() {
        if (showSizesMenuItem != null) showSizesMenuItem.setVisible(false);
    }

    // =====================================================
// LIFECYCLE
// =====================================================

    private void createOptionsHelper(Menu menu) {
        // With no activity no helper is built, so no search callbacks ever reach this object.
        if (activity == null) return;

        optionsMenuHelper = new SearchMenuHelper(
                activity,
                activity.getApplicationContext(),
                menu,
                this
        );

        optionsMenuHelper.initSearchMenu();
    }


    // =====================================================
// HELPERS SHOW AS ACTION
// =====================================================

    private void setFirstItemAlwaysShow() {
        // Applies to the sort item; setFirstItemNever below sends the same item to the overflow.
        if (sortMenuItem != null) {
            sortMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    private void setFirstItemNever() {
        if (sortMenuItem != null) {
            sortMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    // =====================================================
// HELPERS ESTADOS, GRUPOS Y TITULOS
// =====================================================

    private void syncCheckedStates() {
        // Uses the same settings getters that seed the flags in the constructor, so the check
        // marks match the stored values.
        if (showHiddenMenuItem != null && settings != null) {
            showHiddenMenuItem.setChecked(settings.isFade());
        }

        if (showSizesMenuItem != null && settings != null) {
            showSizesMenuItem.setChecked(settings.isNotificationEnabled());
        }
    }

    private void setGroupVisible(boolean visible) {

        if (archiveMenuItem != null) archiveMenuItem.setVisible(visible);
        if (newFolderMenuItem != null) newFolderMenuItem.setVisible(visible);
        if (newFileMenuItem != null) newFileMenuItem.setVisible(visible);

    }

    private void setSelectAllVisible(boolean visible) {
        if (selectAllMenuItem != null) selectAllMenuItem.setVisible(visible);
    }

    /**
     * Covers delete, move, cut, show-hidden, archive, new folder, new file, about and select-all.
     * Add, sort, info and sizes are not touched.
     */
    private void setAllItemsVisible(boolean visible) {
        // ===== GRUPO ITEMS =====

        if (deleteMenuItem != null) deleteMenuItem.setVisible(visible);
        if (moveMenuItem != null) moveMenuItem.setVisible(visible);
        if (cutMenuItem != null) cutMenuItem.setVisible(visible);
        if (showHiddenMenuItem != null) showHiddenMenuItem.setVisible(visible);

        setGroupVisible(visible);

        // ===== GRUPO ABOUT =====
        if (aboutMenuItem != null) aboutMenuItem.setVisible(visible);

        setSelectAllVisible(visible);
    }

    private void showInfoItem() {
        if (infoMenuItem != null) {
            infoMenuItem.setVisible(true);
            // Visible, and shown in the action bar only if there is room.
            infoMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    private void showInfoItemAlways() {
        if (infoMenuItem != null) {
            infoMenuItem.setVisible(true);
            // Visible, but always placed in the overflow.
            infoMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private void setMainTitle(String title) {

        // The new-folder item gets the prefixed title, and the new-file item gets the same text
        // plus " Android".
        title = prefixedTitle(title);

        if (newFolderMenuItem != null)
            newFolderMenuItem.setTitle(title);

        if (newFileMenuItem != null)
            newFileMenuItem.setTitle(title + " Android");
    }

    private void setSubTitle(String title) {

        String sub = resources.getString(ResourceIds.subtitle_prefix)
                + " "
                + title;

        // The prefixed subtitle becomes the about item's title.
        if (aboutMenuItem != null)
            aboutMenuItem.setTitle(sub);
    }

    void showMenuFor(
            int typeFile,
            int whereIsFileIn,
            boolean isEmptyTracker
    ) {

        CommonUtils.logInfo(TAG,
                "showMenu "
                        + typeFile
                        + " whereIsFileIn "
                        + whereIsFileIn
                        + " emptyTracker "
                        + isEmptyTracker);

        // Titles are set first, even for type 2, which then returns early.
        selectLayout(typeFile);

        // Type 2 always gets the restricted layout, whatever the location and tracker flag.
        if (isTypeTwo(typeFile)) {
            applyRestrictedMenu();
            return;
        }

        // Example: showMenuFor(3, 1, false) sets file titles. Then updateMenuForState(1, false,
        // false) calls showFirstItemPending, which sets the flag and shows add. applyNarrowMenu
        // then hides sort and the grouped items, puts info in the overflow, and shows select-all
        // and sizes.
        updateMenuForState(
                whereIsFileIn,
                isTypeZero(typeFile),
                isEmptyTracker
        );
    }

    void showMenuWithOperation(int typeFile,
                                       int whereIsFileIn,
                                       boolean isEmptyTracker,
                                       boolean isCopyOrMoveOrDelete) {

        CommonUtils.logInfo(TAG,
                "showMenu "
                        + typeFile
                        + " whereIsFileIn "
                        + whereIsFileIn
                        + " emptyTracker "
                        + isEmptyTracker
                        + " isCopyOrMoveOrDelete "
                        + isCopyOrMoveOrDelete);

        // After a copy, move or delete the type code is ignored and the titles are left as they
        // were.
        if (isCopyOrMoveOrDelete) {

            updateMenuAfterFileOp(
                    whereIsFileIn,
                    isEmptyTracker
            );

        } else {

            showMenuFor(
                    typeFile,
                    whereIsFileIn,
                    isEmptyTracker
            );
        }
    }

    void hideAllItems() {
        // Everything ends hidden except sort, which follows the host's file state.
        if (addMenuItem != null) addMenuItem.setVisible(false);
        updateSortVisibility();
        setAllItemsVisible(false);
        if (infoMenuItem != null) infoMenuItem.setVisible(false);
        setSelectAllVisible(false);
        hideSizesMenuItem();
    }



    // =====================================================
// STATE HELPERS
// =====================================================

    private void updateMenuForState(
            int whereIsFileIn,
            boolean isTypeZero,
            boolean isEmptyTracker
    ) {
        // A location outside -1 to 3 leaves the menu as it was. Location 2 changes it only for
        // type 0.
        switch (whereIsFileIn) {
            case -1 -> {
                if (isTypeZero)
                    applyFullMenuWithBack();
                else
                    applyFullMenu();
            }
            case 0 -> {
                if (isTypeZero)
                    applyCompactMenuWithBack();
                else
                    applyCompactMenu();
            }
            case 1 -> {
                // For an empty tracker, add is hidden and the flag cleared; otherwise add is shown
                // and the flag set. The narrow layouts that follow never touch add.
                if (isEmptyTracker)
                    onPendingResultHandled();
                else
                    showFirstItemPending();
                if (isTypeZero)
                    applyNarrowMenuWithBack();
                else
                    applyNarrowMenu();
            }
            case 2 -> {
                if (isTypeZero)
                    applyLinkMenu();
            }
            case 3 -> {
                if (isTypeZero)
                    applyTrackerMenuWithBack();
                else
                    applyTrackerMenu();
                // This runs after the tracker layout because that layout shows add first; an empty
                // tracker then hides it again. Reversing the order would leave add visible.
                if (isEmptyTracker)
                    onPendingResultHandled();
            }
        }
    }

    private void updateMenuAfterFileOp(
            int whereIsFileIn,
            boolean isEmptyTracker
    ) {
        // Hides every item except sort, whose visibility is left to the host's file state.
        updateSortVisibility();
        setAllItemsVisible(false);
        if (infoMenuItem != null) infoMenuItem.setVisible(false);
        setSelectAllVisible(false);
        hideSizesMenuItem();
        if (addMenuItem != null) addMenuItem.setVisible(false);
        switch (whereIsFileIn) {
            // Only locations 1 and 3 can bring the add item back; every other location keeps the
            // menu fully hidden apart from sort.
            case 1, 3 -> {
                if (isEmptyTracker)
                    onPendingResultHandled();
                else
                    showFirstItem();
            }
        }
    }

    private void updateSortVisibility() {
        if (sortMenuItem == null) return;

        // State values outside -1 to 3 leave the sort item as it was.
        switch (currentFileState()) {

            case -1, 0 ->
                    sortMenuItem.setVisible(true);

            case 1, 2, 3 ->
                    sortMenuItem.setVisible(false);
        }
    }

    public void release(){
        // After this, calls into actions and the activity are skipped by their null checks.
        optionsMenuHelper = null;
        actions = null;
        settings = null;
        resources = null;
        activity = null;
    }

    /* ============================================================
       Callbacks del controller -> Activity
       ============================================================ */

    @Override
    public void onSearchClosed() {
    }

    @Override
    public void onQueryChanged(String query) {
        // Every change is stored as the host's last path, not only submitted queries.
        setLastPath(query);
    }

    void onPendingResultHandled() {
        if (mSelectionResult1) mSelectionResult1 = false;
        if (addMenuItem != null) addMenuItem.setVisible(false);
    }

    @Override
    public void onSearchHidden() {
        // invalidateOptionsMenu makes the framework rebuild the menu, which runs the initMenu
        // sequence again through the host.
        if (activity != null) activity.invalidateOptionsMenu();
    }

    /* ============================================================
       Menu: ciclo de vida + click handling
       ============================================================ */

    void initMenu(Menu menu, int typeFile, int whereIsFileIn) {
        // Items must be bound before the sync and layout calls that use them. Passing true as the
        // tracker flag starts add hidden for locations 1 and 3. The search helper is created last.
        bindMenuItems(menu);
        syncCheckedStates();
        showMenuFor(typeFile, whereIsFileIn, true);
        createOptionsHelper(menu);
    }


    // =====================================================
// MAIN MENU
// =====================================================

    boolean handleMenuItem(MenuItem item) {
        // Returns false for null or unknown ids so the caller can pass them on; every id handled
        // here returns true.
        if (item == null) return false;
        int id = item.getItemId();

        if (id == ViewIds.menu_add) {
            if (actions != null) actions.onNewItem();
            return true;
        }

        if (id == ViewIds.menu_sort) {
            if (actions != null) actions.onSort();
            return true;
        }

        if (id == ViewIds.menu_info) {
            showInfoDialog();
            return true;
        }

        if (id == ViewIds.menu_delete) {
            // The action items are hidden before the host opens the delete options.
            hideActionMenu();
            if (actions != null) actions.showDeleteOptions();
            return true;
        }

        if (id == ViewIds.menu_select_all) {
            // Opens the delete selection with every row marked, through its select-all box.
            hideActionMenu();
            if (actions != null) actions.showDeleteOptions();
            // The box is looked up after showDeleteOptions returns. If no view with that id is
            // found, nothing is checked.
            CheckBox selectAllBox = activity != null ? activity.findViewById(ViewIds.select_all_box) : null;
            if (selectAllBox != null) selectAllBox.setChecked(true);
            return true;
        }

        if (id == ViewIds.menu_new_folder) {
            if (actions != null) actions.onNewFolder();
            return true;
        }

        if (id == ViewIds.menu_new_file) {
            if (actions != null) actions.onNewFile();
            return true;
        }

        if (id == ViewIds.menu_refresh) {
            if (actions != null) actions.onRefresh5();
            return true;
        }

        if (id == ViewIds.menu_move) {
            if (actions != null) actions.onMove();
            return true;
        }

        if (id == ViewIds.menu_cut) {
            if (actions != null) actions.onCut();
            return true;
        }

        if (id == ViewIds.menu_copy) {
            if (actions != null) actions.onCopy();
            return true;
        }

        if (id == ViewIds.menu_show_hidden) {
            // Flips the check mark, stores the new value through setFade, and shows a toast that
            // states whether it is now on or off.
            item.setChecked(!item.isChecked());
            mShowHiddenFiles = item.isChecked();
            if (settings != null) settings.setFade(mShowHiddenFiles);
            CommonUtils.showToast(activity, buildInfoMessage(mShowHiddenFiles));
            return true;
        }

        if (id == ViewIds.menu_show_sizes) {
            // The new value goes only to the host; the settings object is not written here.
            item.setChecked(!item.isChecked());
            mShowSelect1 = item.isChecked();
            if (actions != null) actions.setShowSizes(mShowSelect1);
            return true;
        }

        if (id == ViewIds.menu_about) {
            if (actions != null) actions.onAbout();
            return true;
        }

        return false;
    }



    /* ============================================================
       SearchMenuHelper.SearchListener -> delegamos a Activity vía actions
       ============================================================ */

    @Override
    public String getSavedQuery() {
        // Gives the host's current path as the saved query, or null after release.
        return actions != null ? actions.getCurrentPath() : null;
    }

    @Override
    public void onQuerySubmitted(String query) {
        // A submitted query is handed to the host as the place to navigate to.
        if (actions != null) actions.navigateTo(query);
    }
}
