/*
 * Wires the search item of an options menu to a SearchListener. initSearchMenu finds the item and
 * sets up its SearchView with searchable info, a hint and this object as its listeners; after
 * that, text changes, submits, expansion and collapse are forwarded to the SearchListener.
 * Expanding restores the listener's saved query, clicking the search button hides the other menu
 * items, and collapsing or closing reports onSearchHidden and then onSearchClosed. searchMenuItem
 * and searchView stay null until initSearchMenu has run on an inflated menu.
 */
package app.intents;

import app.ui.CommonUtils;

import app.resources.ResourceIds;
import app.resources.ViewIds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

/**
 * Registers itself for all four interfaces, so a single instance receives every search event for
 * its menu.
 */
public class SearchMenuHelper implements SearchView.OnQueryTextListener, View.OnClickListener,
        MenuItem.OnActionExpandListener, SearchView.OnCloseListener {

    /// ////////////////////////////////////////////////////////
    //listener
    public interface SearchListener {

        void onQuerySubmitted(String query);

        String getSavedQuery();

        void onQueryChanged(String newText);

        void onSearchHidden();

        void onSearchClosed();

    }

    /// ////////////////////////////////////////////////////////
    //variables

    private final String tag = getClass().getSimpleName();

    private final Activity activity;
    private final Context appContext;
    private final Menu menu;
    /**
     * Set only by initSearchMenu; they stay null if that is not called or if the menu has no
     * search item.
     */
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private final SearchListener listener;


    /// ////////////////////////////////////////////////////////

    public SearchMenuHelper(Activity activity, Context appContext,
                            Menu menu, SearchListener listener) {

        this.activity = activity;
        this.appContext = appContext.getApplicationContext();
        this.menu = menu;
        this.listener = listener;

    }

    /// ////////////////////////////////////////////////////////////////////////////

    private String getLastQuery() {
        // Returns null with no listener, and restoreLastQuery then leaves the view untouched.
        if (listener != null) return listener.getSavedQuery();
        return null;
    }

    private int getMenuSize() {
        int size = 0;
        if (menu != null) size = menu.size();
        return size;
    }

    // configure to actionBar icon
    private void initSearchView() {

        if ((appContext == null) || (activity == null)) return;

        // The item's action view is null when the item has none, and in that case no search
        // listeners are set.
        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView == null)  return;

        final SearchManager searchManager = (SearchManager) appContext.
                getSystemService(Context.SEARCH_SERVICE);

        if (searchManager != null) {
            // A failure while getting searchable info is logged so the hint and the listeners are
            // still set up.
            try {
                final SearchableInfo info = searchManager.
                        getSearchableInfo(activity.getComponentName());
                if (info != null) searchView.setSearchableInfo(info);
            } catch (Exception e) {
                CommonUtils.logInfo(tag, "ERROR initSearchView, Exception " + e);
            }
        }

        final String hint = activity.getResources().getString(ResourceIds.searchHint);
        searchView.setQueryHint(hint);
        // With false, the query field shows expanded inside the action view instead of as an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);

        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(this);
        // Expand and collapse are menu item events, so the listener goes on the item rather than
        // on the view.
        setExpandListener(searchMenuItem, searchView);
    }


    /// ////////////////////////////////////////////////////////////////////////////
    // Clicks | CallBacks

    private void onSearchItemClicked(MenuItem item) {
        hideOtherMenuItems(item);
    }

    /**
     * Reached from both onClose and onMenuItemActionCollapse; onSearchHidden always comes before
     * onSearchClosed.
     */
    private void onSearchCollapsed(final MenuItem item) {
        notifyCollapsing(item);
        if (listener != null) listener.onSearchClosed();
    }

    private void notifyCollapsing(final MenuItem item) {
        if (listener != null) listener.onSearchHidden();
    }

    private void hideOtherMenuItems(MenuItem item) {
        final int sizeMenu = getMenuSize();
        for (int index = 0; index < sizeMenu; index++) {
            MenuItem currentItem = menu.getItem(index);

            // Items are compared by reference, so only the item that was passed in keeps its
            // visibility.
            if ((currentItem != null) && (currentItem != item)) {
                currentItem.setVisible(false);
            }
        }
    }

    private void restoreLastQuery() {

        final CharSequence lastQuery = getLastQuery();

        CommonUtils.logInfo(tag, "lastQuery " + lastQuery);

        // A null or empty saved query leaves the view's current text as it is.
        if ((lastQuery != null) && (lastQuery.length() > 0)) {
            if (searchView == null) return;

            // set lastQuery
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    if (searchView != null) {
                        searchView.setQuery(lastQuery, false);
                    }

                }
            });
        }
    }

    /// ////////////////////////////////////////////////////////////////////////////

    @SuppressLint("ObsoleteSdkInt")
    private void setExpandListener(final MenuItem item, SearchView search) {
        item.setOnActionExpandListener(this);
    }

    /// ////////////////////////////////////////////////////////////////////////////
    //listeners

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit is ignored; true is returned either way, which tells the SearchView the
        // query is handled and it should not take its default action.
        if ((query != null) && (query.length() > 0)) {
            if (listener != null) listener.onQuerySubmitted(query);
        }
        return true;
    }

    @Override
    public boolean onClose() {
        onSearchCollapsed(searchMenuItem);
        // Returning true replaces the SearchView's default close handling.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (listener != null) listener.onQueryChanged(newText);
        // Returning false lets the SearchView keep its default handling of suggestions.
        return false;
    }

    /// ////////////////////////////////////////////////////////////////////////////
    // public

    public void initSearchMenu() {
        if (menu != null) {
            searchMenuItem = menu.findItem(ViewIds.searchItem);
            if (searchMenuItem != null) {
                // Any exception from the view setup is logged, and the item is left without a
                // configured view.
                try {
                    initSearchView();
                } catch (Exception e) {
                    CommonUtils.logDebug(tag, "ko " + e);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        onSearchItemClicked(searchMenuItem);
    }

    /*
     * ACTION EXPAND, COLLAPSE
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        onSearchCollapsed(item);
        // Returning true lets the collapse and the expand go ahead.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        restoreLastQuery();
        return true;
    }

    public void setSearchMenuVisible(boolean visibleGroup) {
        if (searchMenuItem != null) {
            // Visibility and enabled state always change together; before initSearchMenu, the call
            // only logs.
            searchMenuItem.setVisible(visibleGroup);
            searchMenuItem.setEnabled(visibleGroup);
        } else {
            CommonUtils.logDebug(tag, "ko, mMenuItemSearch null");
        }

    }

}
