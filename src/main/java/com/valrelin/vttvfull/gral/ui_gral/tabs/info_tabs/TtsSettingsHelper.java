/*
 * Owns one TextToSpeech engine for a caller and opens system screens for TTS, voice input and
 * language settings. initTts builds a new engine. Its init listener reports only while it is still
 * the current listener, then sets the ready flag and calls onTtsReady. The getters read the engine
 * through TtsUtils, and getLanguage and isEngineReady also need the ready flag. Most settings
 * screens start through startIntentSafely, which reports failures as messages to the callback.
 * checkTtsData expects a result, so the caller has to pass it back to onActivityResultHandled.
 */
package com.valrelin.vttvfull.gral.ui_gral.tabs.info_tabs;

import app.ui.CommonUtils;
import app.ui.ShareIntents;

import app.resources.ResourceIds;

import app.results.SettingsLauncher;

import app.speech.TtsUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.app.AlertDialog;

/**
 * Holds the engine, its listener, the callback and the activity until destroy. After destroy,
 * every message from notifyMessageRes or notifyMessageText is dropped.
 */
@SuppressWarnings("SpellCheckingInspection")
public class TtsSettingsHelper {

    //*** REQUEST CODES
    // request code of checkTtsData
    private static final int TTS_ACTION_CHECK_TTS_DATA_RESULT_CODE_ACTION_CODE_BASE = 3456;

    // TTS RESULT CALLBACK

    public interface TtsCallback {
         /**
          * Implemented by the screen that owns the helper. The two show methods receive the
          * messages raised through notifyMessageRes and notifyMessageText, and onTtsReady receives
          * a successful engine start.
          */
         void showErrorRes(int resId);
         void showError(String message);
         void onTtsReady();
    }

    //***VARS UI
    private TextToSpeech tts;
    /**
     * The listener handed to the current engine. onInit compares against it by identity, so
     * reports from a replaced or released engine are ignored.
     */
    private TextToSpeech.OnInitListener initListener;

    // INTERFACE
    private TtsCallback callback;
    //CONTEXT
    private Activity activity;
    //DATA
    private boolean ready;

    /**
     * Log tag, the simple class name.
     */
    private final String tag = getClass().getSimpleName();

    public TtsSettingsHelper(Activity activity, TtsCallback callback) {
        // Only stores the references. No engine exists until initTts runs.
        this.activity = activity;
        this.callback = callback;
    }

    //** DATA INIT

    void initTts(Context context){
        // inicializarlo
        ready = false;
        // The new listener is stored before the old engine is shut down, so a late onInit from the
        // old engine fails the identity check and never reaches onInitResult. Because ready is
        // cleared first, getLanguage returns null and isEngineReady returns false until the new
        // engine reports success.
        initListener = new TextToSpeech.OnInitListener(){
            @Override
            public void onInit(int status) {
                if (initListener == this) {
                    onInitResult(status);
                }
            }
        };
        if (tts!=null) {//can not reuse
            TtsUtils.shutdown(tts);
            tts = null;
        }
        // The application context ties the engine to the app rather than to the activity. Each
        // call shuts down the old engine and builds a new one.
        tts = new TextToSpeech(context.getApplicationContext(), initListener);
    }

    /**
     * Passes tts unchanged to TtsUtils. tts is null before initTts and after destroy, as it is for
     * getEngineName, getVoiceName and getAvailableLanguages.
     */
    boolean isAvailable(){
        // Is Android TTS engine available ( installed/activada )?
        return TtsUtils.isAvailable(tts);
    }

    boolean isEngineReady(){
        // All three checks must hold. The null check comes first, so TtsUtils is never given a
        // null engine here.
        return tts != null && ready && TtsUtils.isEngineReady(tts);
    }

    String getEngineName() {
        return TtsUtils.getEngineName(tts);
    }

    String getVoiceName() {
        return TtsUtils.getVoiceName(tts);
    }

    String getLanguage(){
        // Returns null while there is no engine or its init has not succeeded, so callers must
        // allow for null.
        return (tts!=null && ready)? TtsUtils.getLanguage(tts):null;
    }

    String getAvailableLanguages(){
        return TtsUtils.getAvailableLanguages(tts);
    }

    // Callback for TTS engine after initialization
    private void onInitResult(final int status) {
        // Only TextToSpeech.SUCCESS (0) sets ready and notifies. Any other status clears ready and
        // hands the failure to TtsUtils.
        if (status == TextToSpeech.SUCCESS) {
            CommonUtils.logVerbose(tag, "onInit ok");
            ready = true;
            // The callback runs on the thread that delivered onInit. InfoTabsActivity moves its
            // own work to the UI thread.
            if (callback != null) {
                callback.onTtsReady();
            }
        }
        else {
            CommonUtils.logVerbose(tag, "onInit ko");
            ready = false;
            TtsUtils.onInitError(activity);
        }
    }

    /**
     * After destroy, callback is null and the message is dropped, as in notifyMessageText.
     */
    private void notifyMessageRes(int messageRes) {
        if (callback != null) {
            callback.showErrorRes(messageRes);
        }
    }

    private void notifyMessageText(String message) {
        if (callback != null) {
            callback.showError(message);
        }
    }

    /**
     * Afterwards, reports from the old engine are ignored because initListener is null. initTts
     * could still build an engine, but onTtsReady would reach no one because the callback is gone.
     */
    public void destroy(){
        release();
        callback = null;
        activity = null;
    }

    private void release(){
        // The listener is cleared before shutdown so that any init report still pending fails the
        // identity check.
        initListener = null;
        TtsUtils.shutdown(tts);
        tts = null;
        ready = false;
    }

    //***************************************************
    //**OPEN SETTINGS

    public void openDeviceLanguageSettings(Activity activity) {
        CommonUtils.logVerbose(tag, "goDeviceLanguageSettingsGral");
        // Lauch the Activity
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            openLanguageSettings(activity);
        } else {
            openSettingsFallback(activity);
        }
    }

    void openLocaleSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
        startIntentSafely(activity, intent);
    }

    public void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startIntentSafely(activity, intent);
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    void checkTtsData(Activity activity) {
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // Starts the check for a result with request code 3456, the only code
        // onActivityResultHandled reacts to. Failing to resolve gives the not-supported message,
        // while an ActivityNotFoundException at start gives the start-failure message.
        if (ShareIntents.canResolveIntent(activity, checkIntent)) {
            try {
                activity.startActivityForResult(
                        checkIntent,
                        TTS_ACTION_CHECK_TTS_DATA_RESULT_CODE_ACTION_CODE_BASE);
            } catch (final ActivityNotFoundException ex) {
                notifyMessageRes(ResourceIds.app_start_activity_fail_msg);
            }
        } else {
            final int errorStringResValue =  ResourceIds.open_settigns_check_tts_not_supported;
            notifyMessageRes(errorStringResValue);
        }
    }

    void openTtsSettings(Activity activity) {
        // OPEN: Android Engines List
        Intent i = new Intent();
        // An action string for the system list of TTS engines, started in a new task.
        i.setAction("com.android.settings.TTS_SETTINGS");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntentSafely(activity, i);
    }

    public void openVoiceInputSettings(Activity activity) {
        SettingsLauncher.openSettings(activity);
    }

    public void openVoiceRecognitionSettings(Activity activity) {
        try {
            // A false return and an exception both end in the same text message.
            if (!tryOpenVoiceSettings(activity)) {
                notifyMessageText("Opps! Voice Recognition settings not founded");
            }
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko2 " + e);
            notifyMessageText("Opps! Voice Recognition settings not founded");
        }
    }

    private ComponentName[] getVoiceSettingsComponents() {
        // Candidates in the order they are tried. The system VoiceInputOutputSettings screen comes
        // last.
        return new ComponentName[]{
                new ComponentName("com.google.android.googlequicksearchbox",
                        "com.google.android.apps.gsa.settingsui.VoiceSearchPreferences"),
                new ComponentName("com.google.android.googlequicksearchbox",
                        "com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences"),
                new ComponentName("com.google.android.voicesearch",
                        "com.google.android.voicesearch.VoiceSearchPreferences"),
                new ComponentName("com.google.android.googlequicksearchbox",
                        "com.google.android.voicesearch.VoiceSearchPreferences"),
                new ComponentName("com.google.android.googlequicksearchbox",
                        "com.google.android.voicesearch.VoiceSearchPreferences"),
                new ComponentName("com.android.settings",
                        "com.android.settings.VoiceInputOutputSettings")
        };
    }

    // tries each known settings screen until one starts
    private boolean tryOpenVoiceSettings(Activity activity) {
        boolean started = false;
        // One intent is reused and each pass only swaps the component. The first startActivity
        // that does not throw ends the loop, and false is returned when every candidate throws.
        final Intent intent = createMainIntent();

        for (ComponentName componentName : getVoiceSettingsComponents()) {
            try {
                intent.setComponent(componentName);
                activity.startActivity(intent);
                started = true;
                break;
            } catch (Exception e) {
                CommonUtils.logDebug(tag, "ko " + e);
            }
        }
        return started;
    }

    private Intent createMainIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        // Every voice settings candidate is started with ACTION_MAIN in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void openLanguageSettings(Activity activity) {
        Intent settingsIntent = new Intent(Intent.ACTION_MAIN);
        settingsIntent.setClassName("com.android.settings",
                "com.android.settings.LanguageSettings");
        startIntentSafely(activity, settingsIntent);
    }

    private void openSettingsFallback(Activity activity) {
        openSettings(activity);
    }

    /**
     * Also reached from the install button of the missing-data dialog and from the no-TTS text in
     * InfoTabsActivity.
     */
    void installTtsData(Activity activity) {
        Intent i = new Intent();
        i.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        startIntentSafely(activity, i);
    }

    //*****************************************************
    //*RESULT ACTIVITY

    /**
     *      if resultCode ==1 = CHECK_VOICE_DATA_PASS
     *      result of:
     *          checkTtsData
     */
    void onActivityResultHandled(Activity activity, int requestCode, int resultCode) {
        // Other request codes are ignored. CHECK_VOICE_DATA_PASS (1) reports success.
        // CHECK_VOICE_DATA_FAIL (0), also the value of RESULT_CANCELED, reports failure and offers
        // installing. RESULT_OK (-1) gives the generic success text. Any other value, such as -2,
        // reports failure and offers installing.
        if (requestCode == TTS_ACTION_CHECK_TTS_DATA_RESULT_CODE_ACTION_CODE_BASE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                notifyMessageRes(ResourceIds.tts_check_voice_data_pass);
            } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL) {
                notifyMessageRes(ResourceIds.tts_failed_setting_tts);
                showMissingDataDialog(activity);
            } else if (isSuccessResult(resultCode)) {
                notifyMessageRes(ResourceIds.app_resultAcivitySuccess);
            } else if (isSuccessCode(resultCode)) {
                notifyMessageRes(ResourceIds.general_ok0);
            } else {
                // missing data, install it
                notifyMessageRes(ResourceIds.tts_failed_setting_tts);
                showMissingDataDialog(activity);
            }
        }
    }

    private boolean isSuccessCode(int resultCode) {
        return isSuccess(resultCode);
    }

    private boolean isSuccessResult(int resultCode) {
        return isSuccess(resultCode);
    }

    /**
     * isSuccessResult and isSuccessCode both end here and test for Activity.RESULT_OK, which is
     * -1.
     */
    private boolean isSuccess(int resultCode) {
        return resultCode == Activity.RESULT_OK;
    }
    //*******************************************
    //**Util
        private void showMissingDataDialog(final Activity activity) {
            // The activity must not be null, and without resources no dialog is shown.
            Resources res = activity.getResources();
            if (res != null) {
                String title = res.getString(ResourceIds.ttsMissingDataTitle);
                String msg = res.getString(ResourceIds.ttsMissingDataMsg);
                showDialog(activity, title, msg );
            }
        }
        private void showDialog(final Activity activity, String title, String msg) {
            // Cancel only dismisses. Install starts the data install through startIntentSafely,
            // then dismisses. The dialog is attached to the given activity.
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(
                    ResourceIds.cancel,
                    new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                 }
            });
            builder.setPositiveButton(
                    ResourceIds.general_install,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            installTtsData(activity);
                            arg0.dismiss();
                        }
                    });
            final AlertDialog dlg = builder.create();
            dlg.show();
        }


    private void startIntentSafely(Activity activity, Intent intent) {
        // If nothing resolves the intent, the not-installed message is shown. The catch handles a
        // start that fails even though the check passed.
        if (ShareIntents.canResolveIntent(activity, intent)) {
            try {
                activity.startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                notifyMessageRes(ResourceIds.app_start_activity_fail_msg);
            }
        } else {
            notifyMessageRes(ResourceIds.app_check_activity_not_installed_msg);
        }
    }

}
