/*
 * Status screen fragment showing the device's default locale, two information lines that callers
 * can update, and three buttons that open preferences, a text list or details through the
 * Listener. bindViews composes multi-line captions from the language and device labels and the
 * shared titles. It keeps references to the information views and a status panel so that the
 * public setters and showPanel can change them after binding.
 */
package app.voice.ui;

import com.valrelin.vttvfull.R;
import app.ui.FileNameUtils;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class VoiceStatusFragment extends BaseFragment {

    private TextView firstValueView;
    private TextView secondValueView;
    private View panelView;

    private String languageLabel = "Language";
    private String deviceLabel = "Device";
    private String listLabel = "List";

    private String firstValue = "No data";
    private String secondValue = "No data";

    @Override
    public void onClick(View view) {
        // Every branch checks the listener, so clicks after onDestroyView do nothing.
        final int id = view.getId();

        if(id == R.id.button_settings) {
            if(listener != null) {
                listener.openPreferences();
            }
            return;
        }

        if(id == R.id.button_open_list) {
            if(listener != null) {
                listener.openTextList();
            }
            return;
        }

        if(id == R.id.button_open_details) {
            if(listener != null) {
                listener.openDetails();
            }
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment6;
    }

    @Override
    void bindViews(View view) {

        String preferencesLabel;
        String buttonText;

        final TextView textMicro = view.findViewById(R.id.textview_actual_microphone);

        final Locale locale = Locale.getDefault();
        // Shows the default locale's display name, or a fixed text if no locale is returned.
        final String localeName = (locale != null) ? locale.getDisplayName() : "not found";

        if(textMicro != null) {
            textMicro.setText(localeName);
        }

        // The language label, passed through FileNameUtils.toUpperSafe and followed by a line
        // break, heads the devices, voice-to-text and text-to-voice views.
        final String languageUpperCase = FileNameUtils.toUpperSafe(languageLabel);

        final String languageDevice = languageUpperCase + "\n";

        final TextView textDevices = view.findViewById(R.id.textview_devices);
        if(textDevices != null) {
            textDevices.setText(languageDevice + deviceLabel);
        }

        final TextView textVoice2Text = view.findViewById(R.id.textview_voicetotext);
        if(textVoice2Text != null) {
            // This fragment adds no line break to the shared titles, so each title follows the
            // heading line directly, as loaded.
            textVoice2Text.setText(languageDevice + voiceToTextTitle);
        }

        final TextView textText2Voice = view.findViewById(R.id.textview_texttovoice);
        if(textText2Voice != null) {
            textText2Voice.setText(languageDevice + textToVoiceTitle);
        }

        firstValueView = view.findViewById(R.id.textview_information1);
        if(firstValueView != null) {
            firstValueView.setText(firstValue);
        }

        secondValueView = view.findViewById(R.id.textview_information2);
        if(secondValueView != null) {
            secondValueView.setText(secondValue);
        }

        // Kept only for showPanel; it is not made visible here.
        panelView = view.findViewById(R.id.linear_layout_status);

        // This local shadows the base field preferencesLabel. With the defaults it holds Device
        // and Language, each followed by a newline, and the settings button adds the base field to
        // give Device, Language and Preferences on three lines.
        preferencesLabel = deviceLabel + "\n" +
                languageLabel + "\n";

        final Button buttonPreferences = view.findViewById(R.id.button_settings);
        if(buttonPreferences != null) {
            buttonText = preferencesLabel + this.preferencesLabel;
            buttonPreferences.setText(buttonText);
            buttonPreferences.setOnClickListener(this);
        }
        registerButton(buttonPreferences);

        final Button buttonList = view.findViewById(R.id.button_open_list);
        if(buttonList != null) {
            // Same two heading lines followed by the list label, for example Device, Language and
            // List on three lines.
            buttonText = preferencesLabel + listLabel;
            buttonList.setText(buttonText);
            buttonList.setOnClickListener(this);
        }
        registerButton(buttonList);

        final Button buttonDetails = view.findViewById(R.id.button_open_details);
        if(buttonDetails != null) {
            // The details button keeps its caption from the layout.
            buttonDetails.setOnClickListener(this);
        }
        registerButton(buttonDetails);
    }

    @Override
    void loadStrings() {
        super.loadStrings();
        // languageLabel is replaced here, so the heading and captions in bindViews use the
        // localized word when resources exist.
        final Resources resources = this.resources;
        if(resources != null) {
            this.languageLabel = resources.getString(R.string.language);
            deviceLabel = this.resources.getString(R.string.device);
            listLabel = this.resources.getString(R.string.text_list);
        }
    }

    /**
     * Stores the value for the next bindViews and shows it now if a view is bound.
     */
    public void setFirstValue(String value) {
        firstValue = value;
        final TextView textView = firstValueView;
        if (textView == null) {
            return;
        }
        textView.setText(value);
    }

    public void setSecondValue(String value) {
        secondValue = value;
        final TextView textView = secondValueView;
        if (textView == null) {
            return;
        }
        textView.setText(value);
    }

    /**
     * Does nothing until bindViews has found the panel.
     */
    public void showPanel() {
        final View view = panelView;
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }
}
