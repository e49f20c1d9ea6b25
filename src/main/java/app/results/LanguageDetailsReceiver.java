package app.results;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

/**
 * Final receiver of the recognizer's ACTION_GET_LANGUAGE_DETAILS ordered broadcast: passes the
 * recognizer's language preference to the callback. clear drops the callback.
 */
public class LanguageDetailsReceiver extends BroadcastReceiver {

    public interface LanguageDetailsCallback {
        void onLanguageDetails(String selectedLanguage);
    }

    private LanguageDetailsCallback callback;

    public void setCallback(LanguageDetailsCallback callback) {
        this.callback = callback;
    }

    public void clear() {
        callback = null;
    }

    /**
     * Without a preference in the result extras (no recognizer answered), nothing is reported.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle results = getResultExtras(true);
        String language = results != null
                ? results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE) : null;
        if (language != null && callback != null) {
            callback.onLanguageDetails(language);
        }
    }
}
