/*
 * Screen fragment with three voice-to-text buttons, each captioned with the shared voice-to-text
 * title over its own label and routed to a different Listener action; one text view carries the
 * same title over a label.
 */
package app.voice.ui;

import com.valrelin.vttvfull.R;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LanguageDownloadFragment extends BaseFragment {

    private final String simpleName = getClass().getSimpleName();

    private String redMicroLabel = "Red Micro";
    private String downloadedLanguagesLabel = "Check downloaded languages";
    private String oldPreferencesLabel = "Preferences old";

    @Override
    public void onClick(View view) {
        // Clicks that arrive after onDestroyView find a null listener and are ignored.
        if(view == null || listener == null) {
            return;
        }
        final int id = view.getId();

        if(id == R.id.button_megaphone_preferences) {
            listener.openPreferencesPanel();
            return;
        }

        if(id == R.id.button_megaphone_see_downloaded_languages) {
            listener.checkDownloadedLanguages();
            return;
        }

        // Any other id falls through and does nothing.
        if(id == R.id.button_megaphone_show_old_preferences) {
            listener.openOldPreferences();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment5;
    }

    /**
     * Captions are built once per view. When loadStrings ran with resources, the title already
     * ends in a line break, so each caption reads as a title line followed by a label line.
     */
    @Override
    void bindViews(View view) {
        final TextView redMicroView = view.findViewById(R.id.textview_megaphone_red_micro);
        if(redMicroView != null) {
            redMicroView.setText(voiceToTextTitle + redMicroLabel);
        }

        final Button buttonPreferences = view.findViewById(R.id.button_megaphone_preferences);
        if(buttonPreferences != null) {
            final String buttonText = voiceToTextTitle + preferencesLabel;
            buttonPreferences.setText(buttonText);
            buttonPreferences.setOnClickListener(this);
        }
        registerButton(buttonPreferences);

        final Button buttonDownload = view.findViewById(R.id.button_megaphone_see_downloaded_languages);
        if(buttonDownload != null) {
            final String buttonText = voiceToTextTitle + downloadedLanguagesLabel;
            buttonDownload.setText(buttonText);
            buttonDownload.setOnClickListener(this);
        }
        registerButton(buttonDownload);

        final Button buttonOldPreferences = view.findViewById(R.id.button_megaphone_show_old_preferences);
        if(buttonOldPreferences != null) {
            final String buttonText = voiceToTextTitle + oldPreferencesLabel;
            buttonOldPreferences.setText(buttonText);
            buttonOldPreferences.setOnClickListener(this);
        }
        registerButton(buttonOldPreferences);
    }

    @Override
    void loadStrings() {
        // super.loadStrings must run first because it resets voiceToTextTitle, so the appended
        // line break is added exactly once per load.
        super.loadStrings();

        if(resources != null) {
            this.voiceToTextTitle += "\n";

            // Without resources the English defaults stay, and the captions join title and label
            // with no break between them.
            redMicroLabel = resources.getString(R.string.red_micro);
            downloadedLanguagesLabel = resources.getString(R.string.download_languages);
            oldPreferencesLabel= resources.getString(R.string.old_preferences2);
        }
    }
}
