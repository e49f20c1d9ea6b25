/*
 * Settings screen for file options. It inflates its own preferences XML and, when resources were
 * cached, attaches listeners by key. Most listeners toast the new value and accept it. The reset
 * preference zeroes two stored sizes and toasts the value with an optional notice, the storage
 * entry opens a separate activity on click, and the permission switch shows a dialog when turned
 * on. A key missing from the XML just leaves that preference unbound.
 */
package ui.settings;

import app.dialogs.PermissionDialogs;
import app.resources.FragmentTypes;
import app.resources.ResourceIds;
import app.ui.TtsPreferences;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.valrelin.vttvfull.gral.ui_gral.FileStorageActivity;

public class FileSettingsFragment extends BaseSettingsFragment {

    @Override
    int getPreferencesXml() {
        return FragmentTypes.prefsFile;
    }

    @Override
    protected void bindPreferences() {
        // resources is set in initActivity only when an activity is attached; without it no
        // listener is bound at all.
        if (null != resources) {
            // Keys are string resources, so each lookup resolves the key text first, and
            // findPreference returns null when the XML has no such entry.
            Preference preference = findPreference(resources.getString(ResourceIds.keyPrefFileFirst));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        // Returning true lets the preference library store the new value; false
                        // would reject it.
                        return true;
                    }
                });
            }
            // The same variable is reused for each lookup, and every block checks it for null on
            // its own, so one missing key does not affect the others.
            preference = findPreference(resources.getString(ResourceIds.keyPrefFileSecond));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
            preference = findPreference(resources.getString(ResourceIds.keyPrefFileReset));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Rechecks both cached fields before building TtsPreferences; if either is
                        // null the change is still accepted but nothing is reset or shown.
                        if (null != activity && null != resources) {
                            TtsPreferences ttsPreferences = new TtsPreferences(activity.getApplicationContext(),
                                    resources); 
                            // The reset happens on any change to this preference, whatever
                            // newValue is.
                            ttsPreferences.setStepSize(0);
                            ttsPreferences.setBlockSize(0);
                            String append = "";
                            if (ttsPreferences.shouldShowNotice()) {
                                // The notice text is appended with no separator, so the toast
                                // reads the value immediately followed by the notice; with no
                                // notice it shows the value alone.
                                append = resources.getString(ResourceIds.textFileNotice);
                            }
                            String newValueStr = valueToString(newValue) + append;
                            // Shown as a long toast, unlike the short one showValueToast uses for
                            // the other entries.
                            Toast.makeText(activity, newValueStr, Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                });
            }
            preference = findPreference(resources.getString(ResourceIds.keyPrefFileThird));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
            preference = findPreference(resources.getString(ResourceIds.keyPrefFileFourth));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
            preference = findPreference(resources.getString(ResourceIds.keyPrefFileFifth));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
            preference = findPreference(resources.getString(ResourceIds.keyPrefFileSixth));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
            preference = findPreference(resources.getString(ResourceIds.keyPrefFileSeventh));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
            preference = findPreference(resources.getString(ResourceIds.keyPrefFileEighth));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        showValueToast(newValue);
                        return true;
                    }
                });
            }
            preference = findPreference(resources.getString(ResourceIds.keyPrefFileStorage));
            if (null != preference) {
                // This entry reacts to clicks rather than value changes; returning true marks the
                // click as handled.
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference prefs) {
                        FileStorageActivity.launch(activity);
                        return true;
                    }
                });
            }
            preference = findPreference(resources.getString(ResourceIds.keyPrefFilePermission));
            if (null != preference) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        // The cast assumes the preference reports a Boolean, as a two-state
                        // preference does; any other type throws ClassCastException and null
                        // throws NullPointerException.
                        if ((Boolean) newValue) {
                            // Only switching on shows the dialog, and switching off stores false
                            // silently. The cast requires the host to be an AppCompatActivity.
                            PermissionDialogs.show((AppCompatActivity) activity);
                        }
                        // Returns true in both cases, so the switch state is saved regardless of
                        // what happens in the dialog.
                        return true;
                    }
                });
            }
        }
    }
}
