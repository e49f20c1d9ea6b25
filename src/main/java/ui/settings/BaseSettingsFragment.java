/*
 * Base for the settings screens. onCreatePreferences inflates the XML a subclass names, caches the
 * host activity and its resources, then calls bindPreferences, so subclasses attach listeners only
 * after those fields are set. The helpers turn a changed value into text and show it as a short
 * toast, skipping the toast when no activity is attached.
 */
package ui.settings;

import app.colors.ui.ColorListFragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

abstract class BaseSettingsFragment extends PreferenceFragmentCompat {

    final String logTag = getClass().getSimpleName();
    Activity activity;
    Resources resources;

    private void initActivity() {
        activity = getActivity();
        if (null != activity) {
            resources = activity.getResources();
        }
    }

    abstract int getPreferencesXml();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(getPreferencesXml());
        initActivity();
        bindPreferences();
    }

    protected abstract void bindPreferences();

    String valueToString(Object newValue) {
        if (null != newValue) {
            return newValue.toString();
        }
        // null becomes an empty string, so toasts and comparisons never receive null.
        return "";
    }

    void launchDialog() {
        ColorListFragment.show((AppCompatActivity) activity);
    }

    void showValueToast(Object newValue) {
        showToast(valueToString(newValue));
    }

    protected void showToast(String message) {
        if (null != activity) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
