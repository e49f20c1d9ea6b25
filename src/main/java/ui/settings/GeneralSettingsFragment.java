/*
 * General settings screen. onAttach requires the host to implement ConsentListener and stores it.
 * onCreatePreferences then inflates the XML and calls bindPreferences, which returns at once
 * without resources. Otherwise it wires the theme choice, the color list dialog, three value
 * toasts, the permissions info activity and finally the consent entry. The consent click is
 * forwarded to the host through the stored listener.
 */
package ui.settings;

import app.resources.FragmentTypes;
import app.resources.ResourceIds;
import app.ui.CommonUtils;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.valrelin.vttvfull.gral.ui_gral.PermissionsInfoActivity;

public class GeneralSettingsFragment extends BaseSettingsFragment {

    /**
     * Callback the host activity must implement; the fragment calls it when the consent entry is
     * clicked.
     */
    public interface ConsentListener {
        void showConsentDialog();
    }

    private ConsentListener consentListener;

    @Override
    int getPreferencesXml() {
        return FragmentTypes.prefsGeneral;
    }

    @Override
    protected void bindPreferences() {
        // Without resources no key can be resolved, so nothing is bound.
        if (null == resources) {
            return;
        }

        initThemePref();

        Preference preference = findPreference(resources.getString(ResourceIds.keyPrefColorList));
        if (null != preference) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    launchDialog();
                    return true;
                }
            });
        }

        preference = findPreference(resources.getString(ResourceIds.keyPrefGeneralFirst));
        if (null != preference) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    showValueToast(newValue);
                    return true;
                }
            });
        }

        preference = findPreference(resources.getString(ResourceIds.keyPrefGeneralSecond));
        if (null != preference) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    showValueToast(newValue);
                    return true;
                }
            });
        }

        preference = findPreference(resources.getString(ResourceIds.keyPrefGeneralThird));
        if (null != preference) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    showValueToast(newValue);
                    return true;
                }
            });
        }

        preference = findPreference(resources.getString(ResourceIds.keyPrefPermissionsInfo));
        if (null != preference) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning false without an activity leaves the click unhandled, so the
                    // library may fall back to the preference's own click behavior.
                    if (null != activity) {
                        PermissionsInfoActivity.launch(activity);
                        return true;
                    }
                    return false;
                }
            });
        }

        initPreferences();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    private void attachListener(Context context) {
        // A host that does not implement ConsentListener fails fast with a RuntimeException naming
        // the host and the interface.
        if (!(context instanceof ConsentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement " + ConsentListener.class.getSimpleName());
        }
        consentListener = (ConsentListener) context;
    }

    private void initPreferences() {
        initConsentPref();
    }

    private void initConsentPref() {
        CommonUtils.logVerbose(logTag, "initPrefConsent");

        PreferenceCategory preferenceCategory = findPreference(resources.getString(ResourceIds.keyPrefCategoryConsent));
        if (null != preferenceCategory) {
            // The category is explicitly enabled and shown, whatever its XML defaults are.
            preferenceCategory.setEnabled(true);
            preferenceCategory.setVisible(true);

            Preference preference = findPreference(resources.getString(ResourceIds.keyPrefConsent));
            if (null != preference) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference prefs) {
                        // With an activity attached the click counts as handled even if no
                        // listener is stored; without one it returns false.
                        if (null != activity) {
                            if (null != consentListener) {
                                consentListener.showConsentDialog();
                            }
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    private void initThemePref() {
        Preference preference = findPreference(resources.getString(ResourceIds.keyPrefTheme));
        if (null != preference) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    // Rejecting the change when no activity is attached leaves the stored theme as
                    // it was.
                    if (null == activity) return false;

                    CommonUtils.logInfo(logTag, "newValue " + newValue.toString());

                    // The stored value must be the decimal text of a theme number. For example,
                    // "1" becomes 1 and selects forced night mode, while text that is not an
                    // integer makes Integer.parseInt throw NumberFormatException.
                    String slectedColor = valueToString(newValue);
                    applyTheme(Integer.parseInt(slectedColor));
                    // The library saves the accepted value after applyTheme has already switched
                    // the mode.
                    return true;
                }
            });
        }
    }


    // 0 follows the system where supported, 1 forces night mode, 2 forces day mode
    private void applyTheme(int theme) {
        CommonUtils.logInfo(logTag, "setThemeWithPrefs " + theme);
        // Numbers other than 0, 1 and 2 match no case and leave the night mode unchanged.
        switch (theme) {
            case 0:
                // Following the system is used only on API level 28 (Android P) and above; older
                // versions get day mode for choice 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {                
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
    }

}
