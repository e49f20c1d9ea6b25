/*
 * Builds and drives a toolbar options menu. Each bind or inflate entry point inflates
 * MenuRes.menu_top_right, stores the items it finds in fields, creates a SearchMenuHelper and then
 * applies one of several visibility presets. Later presenter calls act only on those stored items,
 * and each change is null-guarded, so it does nothing before inflation or when an id is missing
 * from the resource. Clicks are routed by item id to the ToolbarListener. Checkable items are
 * flipped before the listener is called, so the listener receives the new state. After destroy,
 * inflation does nothing and no listener callbacks are made.
 */
package app.drawer;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import app.editor2.OptionsListFragment;
import app.intents.SearchMenuHelper;
import app.resources.MenuRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui2.MessageBuilder;
import checklist.ChecklistFragment;

public class OptionsMenuHandler implements ToolbarPresenter, SearchMenuHelper.SearchListener {
    /**
     * Supplies the menu inflater, hosts the checklist and options fragments, and has its options
     * menu invalidated. The context is passed only to SearchMenuHelper.
     */
    protected Activity activity;
    protected Context context;
    protected MessageBuilder callbacks;
    /**
     * Stays null until setListener is called. While it is null, clicks return false and search
     * callbacks are dropped.
     */
    private ToolbarListener listener;

    /**
     * Each item field is filled by bindMenuItems through findItem and may be null. The field names
     * do not match the ids: primaryItem is action_new, queryItem is action_search, secondaryItem
     * is action_share, titleItem is action_home and tvItem is action_help.
     */
    private MenuItem primaryItem;
    private MenuItem queryItem;
    private MenuItem secondaryItem;
    private MenuItem firstActionItem;
    private MenuItem secondActionItem;
    private MenuItem checkedItemOne;
    private MenuItem titleItem;
    private MenuItem tvItem;
    private MenuItem thirdItem;
    private MenuItem checkedItemTwo;
    private MenuItem lastItem;
    private MenuItem gridItem;
    private MenuItem lockItem;

    /**
     * A new helper replaces the old one on every inflation that has an activity.
     */
    private SearchMenuHelper searchHelper;

    public OptionsMenuHandler(Activity activity, Context context, MessageBuilder callbacks) {
        this.activity = activity;
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public void bindCompactMenu(Menu menu, boolean isPublic, boolean isEncrypted, boolean isPinned, boolean isListMode, boolean isGridMode) {
        trace("onCreateOptionsMenuGrabVttv");
        // The three flags set the checked state, in order, of the list toggle, the loop toggle and
        // the pin toggle. The standard preset is then applied, and after it the filter item is
        // shown and the title becomes title_grab.
        inflateMenu(menu, isPinned, isListMode, isGridMode);
        applyOptionsStateD(isPublic, isEncrypted);
    }

    @Override
    public void bindMenu(Menu menu, boolean isReadOnly, boolean isWritable, boolean isSafe, boolean isLocked, boolean isSnackbarMode) {
        trace("onCreateOptionsMenuVttv");
        // The flags map by position as in bindCompactMenu: isSafe checks the list toggle, isLocked
        // checks the loop toggle and isSnackbarMode checks the pin toggle.
        inflateMenu(menu, isSafe, isLocked, isSnackbarMode);
        applyOptionsStateE(isReadOnly, isWritable);
    }

    @Override
    public void inflateMenu(Menu menu, boolean isGrid, boolean isList, boolean isSafe, boolean isLocked, boolean isSnackbarMode) {
        trace("onCreateOptionsMenuExperimental");
        // This call has four arguments, so it goes to the private overload and not back into this
        // method. isGrid and isList then only decide the new and share placement in
        // updateMenuState.
        inflateMenu(menu, isSafe, isLocked, isSnackbarMode);
        applyExperimentalState(isGrid, isList);
    }

    @Override
    public void bindFullMenu(Menu menu, boolean isReadOnly, boolean isWritable, boolean isSafe, boolean isEncrypted, boolean isLocked, boolean isSnackbarMode, boolean isTextField, boolean isDarkTheme, boolean isPinned) {
        trace("onCreateOptionsMenuTvPlus");
        // isReadOnly, isWritable and isSafe check the list, loop and pin toggles. The next five
        // flags go only to the customizeMenu hook, and isEncrypted chooses between hideMenu and
        // showMenu.
        inflateMenu(menu, isReadOnly, isWritable, isSafe);
        customizeMenu(menu, isLocked, isSnackbarMode, isTextField, isDarkTheme, isPinned);

        if (isEncrypted) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    /**
     * The loop flag changed elsewhere: the list toggle, which sets it, shows it again.
     */
    @Override
    public void setBackVisible(boolean isVisible) {
        setFirstItemChecked(isVisible);
    }

    @Override
    public void setSecondItemVisible(boolean isEnabled) {
        // Only the lock toggle's checked state changes; its visibility is left as it is.
        if (lockItem != null) lockItem.setChecked(isEnabled);
    }

    /**
     * The grid and lock toggles show the full-layout and editable flags they set.
     */
    @Override
    public void setItemsChecked(boolean isSafe, boolean isEditMode, boolean isLocked) {
        // The grid toggle receives the first flag and the lock toggle receives the second.
        if (gridItem != null) gridItem.setChecked(isSafe);
        if (lockItem != null) lockItem.setChecked(isEditMode);
    }

    @Override
    public void setFourthItemChecked(boolean isVisible) {

    }

    @Override
    public void setSixthItemChecked(boolean isChecked) {

    }

    /**
     * Typing only edits the search field; the document is searched when the query is submitted.
     */
    @Override
    public void onQueryChanged(String query) {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        trace("onClickMenuTopRight");
        // Returns true for each id it handles. It returns false for a null item, a missing
        // listener or an unknown id, so the caller can handle the click instead.
        if (item != null  && listener != null) {
            int id =  item.getItemId();
            if (id == ViewIds.action_new) {
                listener.onNewRequested();
                return true;
            } else if (id ==  ViewIds.action_search) {
                // The search id is reported as onAcceptPressed and does not start a search here.
                listener.onAcceptPressed();
                return true;
            } else if (id ==  ViewIds.action_share) {
                listener.onShareRequested();
                return true;
            } else  if (id == ViewIds.action_submit) {
                listener.onSubmitRequested();
                return true;
            } else  if (id == ViewIds.action_checklist) {
                // The activity must be an AppCompatActivity here, otherwise the cast throws ClassCastException.
                ChecklistFragment.attachTo((androidx.appcompat.app.AppCompatActivity) activity);
                return true;
            } else  if (id == ViewIds.action_options_list) {
                // This cast has the same AppCompatActivity requirement as the checklist branch.
                OptionsListFragment.show((androidx.appcompat.app.AppCompatActivity) activity);
                return true;
            }  else if (id ==  ViewIds.action_list_toggle) {
                // The flip happens first, so an unchecked toggle reports true to the listener, and
                // a checked one reports false.
                toggleItem(item);
                listener.onListToggled(item.isChecked());
                return true;
            } else if (id ==  ViewIds.action_edit) {
                listener.onEditRequested();
                return true;
            } else if (id ==  ViewIds.action_grid_toggle) {
                toggleItem(item);
                listener.onGridToggled(item.isChecked());
                return true;
            } else if (id ==  ViewIds.action_close) {
                listener.onCloseRequested();
                return true;
            } else if (id ==  ViewIds.action_sync) {
                listener.onSyncRequested();
                return true;
            } else if (id ==  ViewIds.action_preview_toggle) {
                toggleItem(item);
                listener.onPreviewToggled(item.isChecked());
                return true;
            } else if (id ==  ViewIds.action_lock_toggle) {
                toggleItem(item);
                listener.onLockToggled(item.isChecked());
                return true;
            } else if (id ==  ViewIds.action_star_toggle) {
                toggleItem(item);
                listener.onStarToggled(item.isChecked());
                return true;
            } else if (id ==  ViewIds.action_filter) {
                listener.onFilterRequested();
                return true;
            } else if (id ==  ViewIds.action_home) {
                listener.onHomeRequested();
                return true;
            } else if (id ==  ViewIds.action_help) {
                listener.openHelp();
                return true;
            } else if (id ==  ViewIds.action_login) {
                listener.openLogin();
                return true;
            } else if (id ==  ViewIds.action_pin_toggle) {
                toggleItem(item);
                listener.onPinToggled(item.isChecked());
                return true;
            } else if (id ==  ViewIds.action_loop_toggle) {
                toggleItem(item);
                listener.onLoopToggled(item.isChecked());
                return true;
            } else if (id ==  ViewIds.action_shuffle_toggle) {
                toggleItem(item);
                listener.onShuffleToggled(item.isChecked());
                return true;
            }
        }
        return false;
    }

    private void toggleItem(MenuItem item) {
        // Checkable items are not flipped by the platform on their own, so each toggle branch
        // inverts the state here.
        item.setChecked(!item.isChecked());
    }

    /**
     * An empty hook; since it is protected, a subclass can override it to receive each entry-point
     * label.
     */
    protected void trace(String message) {
    }
    /**
     * With a null activity, for example after destroy, nothing is inflated and the item fields
     * keep their previous values. Items are bound before the search helper is created from the
     * same menu.
     */
    private void inflateMenu(Menu menu, boolean isLocked, boolean isListMode, boolean isGridMode) {
        trace("inflateMenuTR");
        if (activity != null) {
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(MenuRes.menu_top_right, menu);
            bindMenuItems(menu, isLocked, isListMode, isGridMode);
            initSearchHelper(menu);
        }
    }
    /**
     * An empty hook that only bindFullMenu calls, after the items are bound and before the hide or
     * show preset.
     */
    protected void customizeMenu(Menu menu, boolean isZoomEnabled, boolean isPrivate, boolean isTextMode, boolean isDarkMode, boolean isPinned) {

    }
    void applyOptionsStateD(boolean isPublic, boolean isEncrypted) {
        // Runs the standard preset first and then overrides two of its choices: the filter item
        // becomes visible and the title changes.
        applyOptionsStateE(isPublic, isEncrypted);
        if (thirdItem != null) thirdItem.setVisible(true);
        setActionTitle(ResourceIds.title_grab);
    }

    /**
     * The standard preset: submit, options list, list toggle, pin toggle and help are shown,
     * filter is hidden, and the title is title_standard.
     */
    public void applyOptionsStateE(boolean isPublic, boolean isEncrypted) {
        updateMenuState(isPublic, isEncrypted);
        if (firstActionItem != null) firstActionItem.setVisible(true);
        if (secondActionItem != null) secondActionItem.setVisible(true);
        if (checkedItemOne != null) checkedItemOne.setVisible(true);
        if (thirdItem != null) thirdItem.setVisible(false);
        if (checkedItemTwo != null) checkedItemTwo.setVisible(true);
        if (tvItem != null) tvItem.setVisible(true);
        setActionTitle(ResourceIds.title_standard);
    }

    /**
     * The experimental preset shows only options list and filter among the preset items and hides
     * submit, list toggle, pin toggle and help.
     */
    void applyExperimentalState(boolean isGrid, boolean isList) {
        updateMenuState(isGrid, isList);
        if (firstActionItem != null) firstActionItem.setVisible(false);
        if (secondActionItem != null) secondActionItem.setVisible(true);
        if (checkedItemOne != null) checkedItemOne.setVisible(false);
        if (thirdItem != null) thirdItem.setVisible(true);
        if (checkedItemTwo != null) checkedItemTwo.setVisible(false);
        if (tvItem != null) tvItem.setVisible(false);
        setActionTitle(ResourceIds.title_experimental);
    }

    // The query item is always pinned; only grid mode without list mode moves the primary item out.
    void updateMenuState(boolean isGridMode, boolean isListMode) {
        if (queryItem != null) {
            queryItem.setVisible(true);
            queryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Only grid mode without list mode takes the other path. For example, (true, false) hides
        // new with NEVER and pins share with ALWAYS, while (true, true), (false, true) and (false,
        // false) show new as ALWAYS and share as IF_ROOM.
        if  (isGridMode) {
            if (isListMode) {
                showActionItem();
                showControlItem();
            } else {
                hideActionItem();
                showControlAlwaysItem();
            }
        }
        else {
            showActionItem();
            showControlItem();
        }
    }

    public void setActionTitle(int resId) {
        // The title is set on the home item, which all presets use as the title holder.
        if (titleItem != null) titleItem.setTitle(resId);
    }

    protected void bindMenuItems(Menu menu, boolean isReadOnly, boolean isWritable, boolean isSafe) {
        primaryItem = menu.findItem(ViewIds.action_new);
        queryItem = menu.findItem(ViewIds.action_search);
        secondaryItem = menu.findItem(ViewIds.action_share);

        firstActionItem = menu.findItem(ViewIds.action_submit);
        secondActionItem =  menu.findItem(ViewIds.action_options_list);

        checkedItemOne =  menu.findItem(ViewIds.action_list_toggle);
        // The first flag checks the list toggle, the third flag checks the pin toggle, and the
        // second flag checks the loop toggle through setFifthItemVisible.
        if (checkedItemOne != null) checkedItemOne.setChecked(isReadOnly);
        titleItem =  menu.findItem(ViewIds.action_home);
        tvItem =  menu.findItem(ViewIds.action_help);

        thirdItem =  menu.findItem(ViewIds.action_filter);
        checkedItemTwo =  menu.findItem(ViewIds.action_pin_toggle);
        if (checkedItemTwo != null) checkedItemTwo.setChecked(isSafe);
        lastItem =  menu.findItem(ViewIds.action_loop_toggle);
        gridItem = menu.findItem(ViewIds.action_grid_toggle);
        lockItem = menu.findItem(ViewIds.action_lock_toggle);
        setFifthItemVisible(isWritable);
    }

    void initSearchHelper(Menu menu) {
        // This object is passed as the SearchMenuHelper.SearchListener, so the helper's callbacks
        // arrive in onQuerySubmitted, onSearchClosed, onSearchHidden and getSavedQuery.
        searchHelper = new SearchMenuHelper(activity, context, menu, this);
        searchHelper.initSearchMenu();
    }

    @Override
    public void setFirstItemChecked(boolean checked) {
        if (checkedItemOne != null) checkedItemOne.setChecked(checked);
    }

    @Override
    public void setSearchVisible(boolean isVisible) {
        // Sets the visibility of the new item, not the search item, and then asks the activity to
        // recreate its options menu.
        if (primaryItem != null) primaryItem.setVisible(isVisible);
        onSearchHidden();
    }

    @Override
    public void setThirdItemVisible(boolean isVisible) {
        // Changes only the pin toggle's checked state, not its visibility.
        if (checkedItemTwo != null) checkedItemTwo.setChecked(isVisible);
    }

    @Override
    public void setFifthItemVisible(boolean isVisible) {
        // Changes only the loop toggle's checked state, not its visibility.
        if (lastItem != null) lastItem.setChecked(isVisible);
    }

    @Override
    public void onSearchClosed() {
        if (listener != null) {
            // Closing search is reported to the listener as a delete request.
            listener.onDeleteRequested();
        }
    }

    @Override
    public String getSavedQuery() {
        if (listener != null) {
            // The listener's current path is returned as the saved query. Without a listener, the
            // literal fallback string is returned.
            return listener.getCurrentPath();
        }
        return "mQueryTyped";
    }

    @Override
    public void onQuerySubmitted(String query) {
        if (listener != null) {
            listener.onQuerySubmitted(query);
        }
    }

    @Override
    public void onSearchHidden() {
        if (activity != null) {
            // invalidateOptionsMenu makes Android build the options menu again, so a bind entry
            // point can re-inflate it.
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void destroy() {
        listener = null;
        callbacks = null;
        context = null;
        activity = null;
    }
    @Override
    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    void hideSecondaryItem() {
        // Hidden items also get NEVER, so they do not keep an action-bar slot.
        if (secondaryItem != null) {
            secondaryItem.setVisible(false);
            secondaryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    void showControlAlwaysItem() {
        if (secondaryItem != null) {
            secondaryItem.setVisible(true);
            secondaryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    void showControlItem() {
        if (secondaryItem != null) {
            secondaryItem.setVisible(true);
            secondaryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    void hideActionItem() {
        if (primaryItem != null) {
            primaryItem.setVisible(false);
            primaryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private void hideSearchItem() {
        if (queryItem != null) {
            queryItem.setVisible(false);
            queryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    void showActionItem() {
        if (primaryItem != null) {
            primaryItem.setVisible(true);
            primaryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void hideMenu() {
        // The hidden preset shows new as ALWAYS, hides search, share and the search helper's menu,
        // keeps only options list visible among the preset items, and sets title_hidden.
        showActionItem();
        hideSearchItem();
        hideSecondaryItem();
        if (searchHelper != null) searchHelper.setSearchMenuVisible(false);
        if (firstActionItem != null) firstActionItem.setVisible(false);
        if (secondActionItem != null) secondActionItem.setVisible(true);
        if (checkedItemOne != null) checkedItemOne.setVisible(false);
        if (thirdItem != null) thirdItem.setVisible(false);
        if (checkedItemTwo != null) checkedItemTwo.setVisible(false);
        if (tvItem != null) tvItem.setVisible(false);
        setActionTitle(ResourceIds.title_hidden);
    }

    @Override
    public void showMenu() {
        // The shown preset hides new and search, pins share as ALWAYS, shows the search helper's
        // menu, submit and the list toggle, hides options list, filter, pin toggle and help, and
        // sets title_shown.
        hideActionItem();
        hideSearchItem();
        showControlAlwaysItem();
        if (searchHelper != null) searchHelper.setSearchMenuVisible(true);
        if (firstActionItem != null) firstActionItem.setVisible(true);
        if (secondActionItem != null) secondActionItem.setVisible(false);
        if (checkedItemOne != null) checkedItemOne.setVisible(true);
        if (thirdItem != null) thirdItem.setVisible(false);
        if (checkedItemTwo != null) checkedItemTwo.setVisible(false);
        if (tvItem != null) tvItem.setVisible(false);
        setActionTitle(ResourceIds.title_shown);
    }

}
