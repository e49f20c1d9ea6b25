/*
 * Shows offline voice setup info and three buttons that open system voice recognition, voice input
 * and device language settings through a TtsSettingsHelper. After content is set, labels are read
 * from resources, the info text is built and the buttons are labelled and wired to this activity's
 * click handler. Only then is the helper created. Clicks that arrive before it exists, or after
 * onDestroy clears it, are ignored.
 */
package com.valrelin.vttvfull.gral.ui_gral;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.FileNameUtils;
import app.ui.ShareIntents;
import app.ui.base.VttvBaseActivity;

import com.valrelin.vttvfull.gral.ui_gral.tabs.info_tabs.TtsSettingsHelper;

/**
 * Shows setup information and shortcuts to system OFFLINE voice settings.
 */
public class InfoOffLineActivity extends VttvBaseActivity implements TtsSettingsHelper.TtsCallback,
        View.OnClickListener {

    private TtsSettingsHelper infoTabs;
    /**
     * English defaults used when resources is null; otherwise loadLabels replaces all four.
     */
    private String voiceTitle = "VOICE TO TEXT";
    private String preferencesLabel = "Preferences";
    private String languagesLabel = "Check downloaded languages";
    private String preferencesOldLabel = "Preferences old";

    @Override
    protected int getTitleResId() {
        return ResourceIds.info_offline_title;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_info_offline;
    }

    @Override
    protected boolean hasSidePanel() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == null || infoTabs == null)
            return;

        int id = v.getId();
        // Maps each button id to a settings screen. The preferences_old button opens device
        // language settings.
        if (id == ViewIds.voice_preferences_button) {
            infoTabs.openVoiceRecognitionSettings(activity);
        } else if (id == ViewIds.downloaded_languages_button) {
            infoTabs.openVoiceInputSettings(activity);
        } else if (id == ViewIds.preferences_old_button) {
            infoTabs.openDeviceLanguageSettings(activity);
        }
    }

    public static void launch(Activity activity, boolean fFromTPlus) {
        // The boolean is forwarded to the launch helper; nothing in this class reads it.
        ShareIntents.startActivityWithHms(activity, InfoOffLineActivity.class, fFromTPlus);
    }

    @Override
    protected void onDestroy() {
        if (infoTabs != null) {
            infoTabs.destroy();
        }
        infoTabs = null;
        super.onDestroy();
    }

    @Override
    protected void afterContentSet(Bundle savedInstanceState) {
        super.afterContentSet(savedInstanceState);
        // Labels must load before bindButtons, which joins them into the button texts.
        loadLabels();

        TextView textView = findViewById(ViewIds.info_offline_text);
        if (textView != null) {
            textView.setText(buildInfoText());
        }

        bindButtons();

        if (infoTabs != null) {
            infoTabs = null;
        }
        // A fresh helper is created with this activity as callback, whose onTtsReady does nothing.
        infoTabs = new TtsSettingsHelper(activity, this);
    }

    @Override
    public void onTtsReady() {
    }

    private String buildInfoText() {
        if (null == resources)
            return "";

        // Joins four strings and an outro. For example, intro, p1, p2, p3 and outro give
        // "intro\n\np1\np2 p3.\n\n\noutro".
        String infoText = resources.getString(ResourceIds.info_offline_intro) + "\n\n";
        infoText += resources.getString(ResourceIds.info_offline_part1) + "\n";
        infoText += resources.getString(ResourceIds.info_offline_part2)+ " "+ resources.getString(ResourceIds.info_offline_part3) + ".\n\n\n";
        infoText += resources.getString(ResourceIds.info_offline_outro);
        return infoText;
    }

    private void loadLabels() {
        if (resources == null) {
            return;
        }

        // The title is upper-cased and given a trailing newline, so it sits on its own line above
        // each button's label.
        voiceTitle = FileNameUtils.toUpperSafe(resources.getString(ResourceIds.voice_to_text)) + "\n";
        preferencesLabel = resources.getString(ResourceIds.preferences);
        languagesLabel = resources.getString(ResourceIds.check_downloaded_languages);
        preferencesOldLabel = resources.getString(ResourceIds.preferences_old);
    }

    private void bindButtons() {
        Button buttonRecognition = findViewById(ViewIds.voice_preferences_button);
        if (buttonRecognition != null) {
            buttonRecognition.setText(voiceTitle + preferencesLabel);
            buttonRecognition.setOnClickListener(this);
        }
        // onButtonBound is called even when the lookup returned null, so it sees the result of
        // each of the three lookups.
        onButtonBound(buttonRecognition);

        Button buttonInput = findViewById(ViewIds.downloaded_languages_button);
        if (buttonInput != null) {
            buttonInput.setText(voiceTitle + languagesLabel);
            buttonInput.setOnClickListener(this);
        }
        onButtonBound(buttonInput);

        Button buttonLanguage = findViewById(ViewIds.preferences_old_button);
        if (buttonLanguage != null) {
            buttonLanguage.setText(voiceTitle + preferencesOldLabel);
            buttonLanguage.setOnClickListener(this);
        }
        onButtonBound(buttonLanguage);
    }

}
