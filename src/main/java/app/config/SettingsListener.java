/*
 * Callback told when settings are reset or new settings arrive.
 */
package app.config;

import service.Service.Callback;
import signin.SignInCallbacks;

public interface SettingsListener extends Callback {

    void onReset();

    void onSettingsChanged(SignInCallbacks newSettings);
}
