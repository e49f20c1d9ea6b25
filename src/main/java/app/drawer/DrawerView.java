package app.drawer;

/** 
 * Interface for managing navigation drawer and back navigation functionality.
 * Provides methods for initializing, configuring, and handling drawer navigation,
 * including back navigation and listener management.
 *
 */
public interface DrawerView {
    /**
     * Listener interface for navigation events.
     * Defines callbacks for various navigation actions in the drawer.
     */
    public interface NavigationListener {
        void onDrawerIconClick();
        void openDownloads();
        void openSync();
        void openAbout();
        void openLogin();
        void logout();
        void openProfile();
        void openSettings();
        void openHelp();
        void openFeedback();
        void openMessages();
        void openSupport();
        void openHome();
        void openPages();
        void openSearch();
        void openFavorites();
        void openLibrary();
        void openTheme();
        void openCategories();
        void openHistory();
    }
    void initialize();
    void enableBackNavigation();
    void disableBackNavigation();
    /**
     * Replaces any earlier listener. In DrawerPresenter a null listener turns menu selections and
     * navigation icon clicks into no-ops, though the drawer still closes.
     */
    void setListener(DrawerView.NavigationListener listener);
    void closeDrawerIfOpen();
    /**
     * After destroy, DrawerPresenter.initialize returns at once because the activity is cleared.
     */
    void destroy();
}
