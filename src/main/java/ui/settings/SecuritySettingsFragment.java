/*
 * Security settings screen. It inflates its own preferences XML and, when resources are cached,
 * attaches the same handler to four preferences looked up by key. Each handler shows the new value
 * as a short toast and returns true so the value is saved. A key missing from the XML leaves that
 * preference without a handler.
 */
package ui.settings;

import app.resources.FragmentTypes;
import app.resources.ResourceIds;

import androidx.preference.Preference;

public class SecuritySettingsFragment extends BaseSettingsFragment {

    @Override
    int getPreferencesXml() {
        return FragmentTypes.prefsSecurity;
    }

    @Override
    protected void bindPreferences() {
        // resources is null when no activity was attached during onCreatePreferences, and then no
        // handler is bound.
        if (null != resources) {
            Preference preference = findPreference(resources.getString(ResourceIds.keyPrefSecurityFirst));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // A null value shows an empty toast rather than failing, since
                        // valueToString maps null to an empty string.
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
            // The variable is reused, and each lookup is checked for null independently.
            preference = findPreference(resources.getString(ResourceIds.keyPrefSecuritySecond));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
            preference = findPreference(resources.getString(ResourceIds.keyPrefSecurityThird));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
            preference = findPreference(resources.getString(ResourceIds.keyPrefSecurityFourth));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
        }
    }
}
