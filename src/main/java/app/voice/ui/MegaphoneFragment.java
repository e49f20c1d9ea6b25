/*
 * Text-to-voice screen fragment with four buttons and two information lines that callers can
 * update at any time. Button captions put the shared text-to-voice title above a per-button label,
 * and clicks go to the Listener's installed check, settings or language list. The two information
 * strings are kept in fields so bindViews can show the latest values whenever the view is built,
 * and the setters push a new value to the bound view at once.
 */
package app.voice.ui;

import com.valrelin.vttvfull.R;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MegaphoneFragment extends BaseFragment {

    private TextView firstTextView;
    private TextView secondTextView;

    private String megaphoneLabel = "Megaphone";
    private String preferencesLabel2 = "Preferences";
    private String checkInstalledLabel = "Check installed";
    private String languageListLabel = "List of available languages";

    //Text to displays on screen
    private String firstValue = "No data";
    private String secondValue = "No data";

    /**
     * Joins four resource strings as check_requires, a space, whisper, a slash, vosk, a colon and
     * a space, then section; with values A, B, C and D the result is "A B/C: D". It reads
     * resources directly, so it needs the resources loaded in initResources.
     */
    private String buildSummary() {
        //Summary
        final StringBuilder builder = new StringBuilder(resources.getString(R.string.check_requires));
        builder.append(" ");
        builder.append(resources.getString(R.string.whisper));
        builder.append("/");
        builder.append(resources.getString(R.string.vosk));
        builder.append(": ");
        builder.append(resources.getString(R.string.section));
        return builder.toString();
    }

    @Override
    public void onClick(View view) {
        if(view == null || listener == null) {
            return;
        }
        final int id = view.getId();
        if(id == R.id.button_show_megaphone_online) {
            listener.checkInstalled();
            return;
        }
        if(id == R.id.button_megaphone_status) {
            listener.openSettings();
            return;
        }
        if(id == R.id.button_show_megaphone_languagelist) {
            listener.openLanguageList();
            return;
        }
        // Both status buttons open settings and share the same caption.
        if(id == R.id.button_megaphone_status2) {
            listener.openSettings();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment4;
    }

    @Override
    void bindViews(View view) {
        // Kept in fields so the setters can update the text after binding.
        firstTextView = view.findViewById(R.id.textview_megaphone_information1);
        if(firstTextView != null) {
            firstTextView.setText(firstValue);
        }
        secondTextView = view.findViewById(R.id.textview_megaphone_information2);
        if(secondTextView != null) {
            secondTextView.setText(secondValue);
        }

        final TextView megaphoneView = view.findViewById(R.id.textview_megaphone);
        if(megaphoneView != null) {
            megaphoneView.setText(this.textToVoiceTitle + megaphoneLabel);
        }

        final Button buttonVersion = view.findViewById(R.id.button_show_megaphone_online);
        if(buttonVersion != null) {
            final String buttonText = this.textToVoiceTitle + checkInstalledLabel;
            buttonVersion.setText(buttonText);
            buttonVersion.setOnClickListener(this);
        }
        registerButton(buttonVersion);

        final Button buttonStatus = view.findViewById(R.id.button_megaphone_status);
        if(buttonStatus != null) {
            final String buttonText = this.textToVoiceTitle + preferencesLabel2;
            buttonStatus.setText(buttonText);
            buttonStatus.setOnClickListener(this);
        }
        registerButton(buttonStatus);

        final Button buttonLanguages = view.findViewById(R.id.button_show_megaphone_languagelist);
        if(buttonLanguages != null) {
            final String buttonText = this.textToVoiceTitle + languageListLabel;
            buttonLanguages.setText(buttonText);
            buttonLanguages.setOnClickListener(this);
        }
        registerButton(buttonLanguages);

        final Button buttonNextVersion = view.findViewById(R.id.button_megaphone_status2);
        if(buttonNextVersion != null) {
            final String buttonText = this.textToVoiceTitle + preferencesLabel2;
            buttonNextVersion.setText(buttonText);
            buttonNextVersion.setOnClickListener(this);
        }
        registerButton(buttonNextVersion);
        // The summary is built only when the layout has this view.
        final TextView textSummary = view.findViewById(R.id.textview_summary);
        if(textSummary != null) {
            final String summary = buildSummary();
            textSummary.setText(summary);
        }
    }

    @Override
    void loadStrings() {
        super.loadStrings();

        if(resources != null) {
            // Added after super.loadStrings resets the title, so each caption's label starts on a
            // second line under the title.
            this.textToVoiceTitle += "\n";

            this.megaphoneLabel = resources.getString(R.string.title_megaphone);
            // Loaded from the same settings string that the base class uses for preferencesLabel.
            this.preferencesLabel2 = resources.getString(R.string.settings);
            this.checkInstalledLabel = resources.getString(R.string.check_installed);
            this.languageListLabel = resources.getString(R.string.list_of_available_languages);
        }
    }

    /**
     * Stores the value even before the view exists; bindViews shows the stored value when it runs.
     */
    public void setFirstValue(String value) {
        firstValue = value;
        final TextView textView = firstTextView;
        if (textView == null) {
            return;
        }
        textView.setText(firstValue);
    }

    /**
     * Same flow as setFirstValue, for the second line.
     */
    public void setSecondValue(String value) {
        secondValue = value;
        final TextView textView = secondTextView;
        if (textView == null) {
            return;
        }
        textView.setText(secondValue);
    }
}
