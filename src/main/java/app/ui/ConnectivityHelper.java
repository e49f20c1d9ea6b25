/*
 * Checks through ConnectivityManager whether the device has a connected, available network. When
 * it has none and the search preference is on, OfflineNotice is shown on the activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

import offline.OfflineNotice;

public class ConnectivityHelper {
    public static void redirectIfOffline(Activity activity, Context context, TtsPreferences preferences) {
        // preferences is read only when offline and must then be non-null. activity must be an
        // AppCompatActivity, or the cast throws ClassCastException.
        if (!isOnline(context) && preferences.isSearchEnabled()) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            OfflineNotice.show(appCompatActivity);
        }
    }

    public static boolean isOnline(Context context) {
        try {
            return hasActiveNetwork(context);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasActiveNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        if (!networkInfo.isConnected()) {
            return false;
        }
        if (!networkInfo.isAvailable()) {
            return false;
        }
        return networkInfo.isConnectedOrConnecting();
    }
}
