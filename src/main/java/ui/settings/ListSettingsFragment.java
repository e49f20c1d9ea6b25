/*
 * List settings screen. When resources are cached it binds three list preferences by key. The
 * option list toasts one of two fixed labels depending on the chosen value, and the other two
 * toast the value itself; every change is accepted.
 */
package ui.settings;

import app.resources.FragmentTypes;
import app.resources.ResourceIds;

import androidx.preference.Preference;

public class ListSettingsFragment extends BaseSettingsFragment {

    @Override
    int getPreferencesXml() {
        return FragmentTypes.prefsList;
    }

    @Override
    protected void bindPreferences() {
        // Nothing is bound when no activity was attached at creation, since resources then stays
        // null.
        if (null != resources) {
            Preference listPreference = findPreference(resources.getString(ResourceIds.keyPrefListOption));
            if (null != listPreference) {
                listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Exact, case-sensitive match on the string form. "CUSTOM_OPTION" gives
                        // "Custom option", while "custom_option", any other value, or null (which
                        // becomes an empty string) gives "Simple option".
                        if ("CUSTOM_OPTION".equals(valueToString(newValue))) {
                            showToast("Custom option");
                        } else {
                            showToast("Simple option");
                        }
                        return true;
                    }
                });
            }
            // A key missing from the XML skips only that listener.
            listPreference = findPreference(resources.getString(ResourceIds.keyPrefListFirst));
            if (null != listPreference) {
                listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
            listPreference = findPreference(resources.getString(ResourceIds.keyPrefListSecond));
            if (null != listPreference) {
                listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
        }
    }
}
