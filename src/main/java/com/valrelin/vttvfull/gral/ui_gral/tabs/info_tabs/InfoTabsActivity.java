/*
 * Hosts a four-tab screen that shows text-to-speech and voice recognition status and opens the
 * matching system settings screens. Once the content is set, it creates a TtsSettingsHelper with
 * itself as the callback, starts the engine, and sends an ordered broadcast asking the recognizer
 * for its language details. Engine readiness arrives through onTtsReady and the recognizer's
 * answer through languageDetailsCallback. Both are moved to the UI thread before they write into
 * the tab fragments. Taps in the fragments arrive through the BaseFragment.Listener methods and
 * are passed to the helper, and activity results are forwarded so the helper can answer its own
 * TTS data check.
 */
package com.valrelin.vttvfull.gral.ui_gral.tabs.info_tabs;

import app.tabs.BaseActivity;
import app.tabs.TabBuilder;

import app.voice.ui.BaseFragment;
import app.voice.ui.LanguageDownloadFragment;
import app.voice.ui.MegaphoneFragment;
import app.voice.ui.TtsHelpFragment;
import app.voice.ui.VoiceStatusFragment;

import app.ui.CommonUtils;
import app.ui.ShareIntents;

import app.resources.ColorRes2;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import app.results.LanguageDetailsReceiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Keeps the helper and the four fragments for the lifetime of the screen. Every UI write first
 * checks the target fragment, view or the activity field for null, and every listener method
 * checks ttsHelper, so calls that arrive after onDestroy do nothing.
 */
@SuppressWarnings("SpellCheckingInspection")
public class InfoTabsActivity extends BaseActivity
        implements
        BaseFragment.Listener,
        TtsSettingsHelper.TtsCallback {

    //***@UI
    private VoiceStatusFragment generalTab;
    /**
     * Fragments are paired with tab titles by their order in registerTabs, not by field name, so
     * languagesTab is the fourth page, index 3.
     */
    private LanguageDownloadFragment helpTab;
    private MegaphoneFragment voiceInfoTab;
    private TtsHelpFragment languagesTab;

    //****@VARS UI
    private TtsSettingsHelper ttsHelper;
    /**
     * A new receiver is created on each queryLanguageDetails call and dropped by releaseReceiver
     * in onDestroy.
     */
    private LanguageDetailsReceiver languageReceiver;
    /**
     * Forwards the recognizer's answer to showOnUi. releaseReceiver sets it to null, so
     * queryLanguageDetails has to run before that, as afterContentSet does.
     */
    private LanguageDetailsReceiver.LanguageDetailsCallback languageDetailsCallback
            = new LanguageDetailsReceiver.LanguageDetailsCallback(){
        @Override
        public void onLanguageDetails(String selectedLanguage) {
            showOnUi(selectedLanguage);
        }
    };

    //*******@DATA
    private String selectedLanguage = "";
    /**
     * Cache for openLanguageList, where null means not fetched yet.
     */
    private String availableLanguages = null;

     //********************************************************
    // OTHER

        public static void start(
                Activity activity,
                boolean isToDetailsScreen){
            // Starts this screen from the given activity through ShareIntents, passing the flag
            // along with this class as the target.
            ShareIntents.startActivityWithHms(activity, InfoTabsActivity.class, isToDetailsScreen);
        }

        @Override
        protected void afterContentSet(Bundle savedInstanceState) {
            super.afterContentSet(savedInstanceState);
            // Voice TTS
            if (ttsHelper!=null)  {
                ttsHelper = null;
            }
            // The helper gets this activity as its callback, so readiness and error messages come
            // back through onTtsReady, showErrorRes and showError.
            ttsHelper = new TtsSettingsHelper(activity, this);
            // TextToSpeech starts asynchronously, so the info texts are filled only when
            // onTtsReady arrives, not when this call returns.
            ttsHelper.initTts(context.getApplicationContext());
            // ask the recognizer for its language details
            queryLanguageDetails();
        }

        @Override
        protected int getTitleResId() {
            return ResourceIds.open_settigns_title;
        }

        @Override
        protected void registerTabs(TabBuilder tabs) {
            // registerTabs adds whatever the four fields hold, so createTabFragments has to have
            // run first. With a null builder, no tab is registered.
            if (tabs!=null) {
                tabs.addTab(generalTab, resources.getString(ResourceIds.open_settigns_tab_status_general));
                tabs.addTab(helpTab, resources.getString(ResourceIds.open_settigns_tab_help));
                tabs.addTab(voiceInfoTab, resources.getString(ResourceIds.open_settigns_tab_info));
                tabs.addTab(languagesTab, resources.getString(ResourceIds.open_settigns_tab_languages));
            }
        }

        @Override
        protected void createTabFragments() {
            // Each call makes new fragment instances, and all later UI updates write into
            // whichever instances these fields hold.
            generalTab = new VoiceStatusFragment();
            helpTab = new LanguageDownloadFragment();
            voiceInfoTab = new MegaphoneFragment();
            languagesTab = new TtsHelpFragment();
        }

        @Override
        protected int getStartTabIndex() {
            // start(activity, true) asks for the last tab registered (languagesTab, 3); otherwise 0
            // selects generalTab, the first one.
            return (intent != null && intent.getBooleanExtra("PARAM_HAS_ONLY_HMS", false)) ? 3 : 0;
        }

        @Override
        protected void configurePager(ViewPager2 pager) {
            if (pager!=null) {
                // ViewPager2 keeps this many pages alive on each side of the current one. With
                // four tabs, the farthest page is three away, so every fragment stays created and
                // can take setFirstValue and setSecondValue calls while off screen.
                pager.setOffscreenPageLimit(4);
            }
        }

        @Override
        protected void onRestart() {
            super.onRestart();
            // When the user comes back to this activity, for example from a settings screen opened
            // by a listener method, this flags an engine language that changed meanwhile.
            updateLanguageHighlight();
        }

        @Override
        public void onDestroy(){
            // The receiver and its callback are dropped first, then the engine is shut down.
            // ttsHelper is set to null so later callbacks and listener taps fall through their
            // null checks.
            releaseReceiver();
            if (ttsHelper!=null){
                ttsHelper.destroy();
            }
            ttsHelper = null;
            super.onDestroy();
        }

        //***********************************************
        //* TTS

            @Override
            public void onTtsReady() {
                // The helper calls this from the engine's init listener. The refresh is posted to
                // the UI thread because it writes views and fragments, and it is skipped when
                // there is no activity.
                if (activity!=null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAfterInit();
                        }
                    });
                }
            }

            private void refreshAfterInit(){
                if (ttsHelper !=null){
                    // Saved once, when the engine is ready. updateLanguageHighlight compares later
                    // values against this one.
                    selectedLanguage = ttsHelper.getLanguage();
                    updateInfoTexts();
                }
                // Runs even without a helper, but then does nothing, because it checks ttsHelper
                // itself.
                updateStateMessage();
            }

        //***********************************************
        //** LANGUAGE DETAILS:

            private void queryLanguageDetails(){
                // Any exception while building or sending the broadcast is only logged, and the
                // first value of generalTab then stays unset.
                try {
                    // Each query gets a fresh receiver wired to languageDetailsCallback, which
                    // passes the answer on to showOnUi.
                    languageReceiver = new LanguageDetailsReceiver();
                    languageReceiver.setCallback(languageDetailsCallback);
                    Intent intent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        // From Android 8.0, setPackage limits delivery to receivers in that one
                        // package. On older versions, any receiver of the action can answer.
                        intent.setPackage("com.google.android.googlequicksearchbox");
                    }
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
                    if (context!=null) {
                        // In an ordered broadcast, languageReceiver is the final result receiver
                        // and runs after every other receiver. The null scheduler puts it on the
                        // main thread, and the initial result is RESULT_OK with no data or extras.
                        context.sendOrderedBroadcast(intent,
                                null,
                                languageReceiver,
                                null,
                                Activity.RESULT_OK,
                                null,
                                null);
                    }
                } catch (Exception e) {
                    logDebug("ko "+e);
                }
            }

            /**
             * Posts the write to the UI thread. Nothing is shown if the activity is null when
             * called or generalTab is null when the post runs.
             */
            private void showOnUi(final String text){
                if (activity!=null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (generalTab!=null) {
                                generalTab.setFirstValue(text);
                            }
                        }
                    });
                }
            }

        //****************************************************
        //** UI UPDATE

            @SuppressLint("ObsoleteSdkInt")
            private void updateInfoTexts(){
                // Only when a helper exists and reports no engine does the no-TTS text view become
                // a red tap target that installs engine data. This method never resets it if an
                // engine appears later.
                if (ttsHelper!=null && !ttsHelper.isAvailable()){
                    TextView textView = findViewById(ViewIds.generalNoTtsAvailableTxv);
                    if (textView!=null){
                        String txtValue = resources.getString(ResourceIds.open_settigns_tts_not_installed)+"\n";
                        txtValue += resources.getString(ResourceIds.open_settigns_tap_for_install);
                        textView.setText(txtValue);
                        textView.setBackground(CommonUtils.getDrawableCompat(context, DrawableIds.error2_ripple));
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // onDestroy sets ttsHelper to null, so it is checked again when
                                // the user taps.
                                if (ttsHelper != null) ttsHelper.installTtsData(activity);
                            }
                        });
                    }
                }
                // Every shown value begins with a space, and when there is no helper this fallback
                // text fills all three values.
                String notAvailable = " "+getResources().getString(ResourceIds.not_availible);
                //setup
                String optionsTxv = "";
                if (ttsHelper!= null){
                    // Java string concatenation adds selectedLanguage as is, so a null language
                    // shows as the text null after the space.
                    optionsTxv += " " + selectedLanguage;
                }
                else {
                    optionsTxv += notAvailable;
                }
                if (generalTab!=null) {generalTab.setSecondValue(optionsTxv);}

                String defaultEngineTxv = notAvailable;
                if (ttsHelper!= null){
                    // The engine name goes to the first value of voiceInfoTab and the voice name
                    // to its second.
                    defaultEngineTxv = " " + ttsHelper.getEngineName();
                }
                if (voiceInfoTab!=null){voiceInfoTab.setFirstValue(defaultEngineTxv);}

                String enginesInstalledTxv = notAvailable;
                if (ttsHelper!= null){
                    enginesInstalledTxv = " " + ttsHelper.getVoiceName();
                }
                if (voiceInfoTab!=null){voiceInfoTab.setSecondValue(enginesInstalledTxv);}

            }

            /**
             * TextUtils.equals treats two nulls as equal and a null against a value as different.
             * So any change, including to or from null, between the saved language and the current
             * one shows the error and tints the processing message view.
             */
            private void updateLanguageHighlight(){
                // 1-Highlight:
                if (ttsHelper!= null && !TextUtils.equals(selectedLanguage, ttsHelper.getLanguage()))
                {
                    showErrorRes(ResourceIds.tts_language_not_available);
                    TextView textView = findViewById(ViewIds.llProcessingMsgCtv);
                    if (textView!=null) {
                        textView.setBackgroundColor(
                                CommonUtils.getColorCompat(context, ColorRes2.button_click_pressed));
                    }
                }
            }

            private void updateStateMessage(){
                // When the engine is not ready, the panel on generalTab is opened before the error
                // shows. Without a helper, nothing is reported.
                if (ttsHelper!=null && !ttsHelper.isEngineReady()){
                    if (generalTab!=null) generalTab.showPanel();
                    showErrorRes(ResourceIds.open_settigns_init_issue);
                }
            }

        //******************************************************
        //*Clean

            private void releaseReceiver(){
                // clear runs only on an existing receiver. Both fields are set to null either way,
                // so a second call only clears them again.
                if (languageReceiver!=null) {
                    languageReceiver.clear();
                }
                languageDetailsCallback = null;
                languageReceiver = null;
            }

        //******************************************************************
        // BASE FRRAGMENT

            @Override
            public void openLanguageList() {
                // The list is fetched once and reused. A null answer leaves the cache unset, so
                // the next tap asks again. An empty string is cached, so every later tap shows the
                // error without asking again.
                if (availableLanguages == null) {
                    if (ttsHelper != null) {
                        availableLanguages = ttsHelper.getAvailableLanguages();
                    }
                }
                if (availableLanguages != null && availableLanguages.length() > 0) {
                    showDialogMessage(ResourceIds.open_settigns_list_title, availableLanguages);
                } else {
                    showError("Error getting languages available");
                }
            }

            @Override
            public void openPreferencesPanel() {
                if (ttsHelper != null) {
                    ttsHelper.openVoiceRecognitionSettings(activity);
                }
            }

            @Override
            public void openDetails() {
                if (ttsHelper != null) {
                    ttsHelper.openSettings(activity);
                }
            }

            @Override
            public void openOldPreferences() {
                // openOldPreferences and openPreferences both lead to the same device language
                // settings call.
                if (ttsHelper != null) {
                    ttsHelper.openDeviceLanguageSettings(activity);
                }
            }

            @Override
            public void openPreferences() {
                if (ttsHelper != null) {
                    ttsHelper.openDeviceLanguageSettings(activity);
                }
            }


            @Override
            public void openTextList() {
                if (ttsHelper != null) {
                    ttsHelper.openLocaleSettings(activity);
                }
            }

            @Override
            public void checkDownloadedLanguages() {
                if (ttsHelper != null) {
                    ttsHelper.openVoiceInputSettings(activity);
                }
            }

            @Override
            public void openSettings() {
                if (ttsHelper != null) {
                    ttsHelper.openTtsSettings(activity);
                }
            }

            @Override
            public void checkInstalled() {
                if (ttsHelper != null) {
                    // The check's result comes back through onActivityResult at the end of this
                    // class.
                    ttsHelper.checkTtsData(activity);
                }
            }

        //*****************************************
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Every result is forwarded, and the helper ignores request codes other than the one
            // from its TTS data check.
            if (activity != null && ttsHelper != null) {
                ttsHelper.onActivityResultHandled(activity, requestCode, resultCode);
            }
        }
}
