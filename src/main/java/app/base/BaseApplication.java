package app.base;

import android.app.Application;

/**
 * The application class that the app's own Application extends.
 */
public class BaseApplication extends Application {
}
