/*
 * Help screen fragment in which each of its buttons opens an informational dialog through the
 * Listener, built from localized resource strings. bindViews sets the fragment as the click
 * handler for every button and sets captions on those whose text combines a shared title with a
 * label; the other buttons keep their layout text. onClick maps the clicked id to a title and
 * message and hands both to showDialog, so for captioned buttons the dialog title repeats the
 * caption. Dialog text is composed at click time, so it follows the resources present then.
 */
package app.voice.ui;

import com.valrelin.vttvfull.R;

import android.view.View;
import android.widget.Button;

public class TtsHelpFragment extends BaseFragment {

    /**
     * English fallbacks used when loadStrings has no resources.
     */
    private String notWorkingLabel = "Not working";
    private String bestResultsLabel = "Best results";

    private String languageLabel = "Language";
    private String genderLabel = "Male/Female";
    private String speedLabel = "Speed-Rate";

    private String synthesizeLabel = "Synthesize";
    private String timerLabel = "Timer";

    @Override
    public void onClick(View view) {

        // Declared final and left unassigned so the compiler checks that each branch sets both
        // exactly once before showDialog.
        final String title;
        final String message;

        if(view == null) {
            return;
        }
        // The branches read resources and speechHelper directly, so they rely on initResources
        // having loaded them.
        final int id = view.getId();

        // Ids are compared in turn and the first match returns; an id with no branch shows
        // nothing.
        if(id == R.id.button_inverse) {
            title = resources.getString(R.string.switch_cancel);
            // Paragraphs are joined with two newlines, so the three resource strings appear as
            // three separate paragraphs in the dialog.
            message = resources.getString(R.string.tap) + "\n\n" +
                    resources.getString(R.string.inverse) + "\n\n" +
                    resources.getString(R.string.recommended);
            showDialog(title, message);
            return;
        }
        // This entry and the one below take their title and message straight from resources with
        // no shared-title prefix, matching buttons to which bindViews gives no caption.
        if(id == R.id.button_device_usefill) {
            title = resources.getString(R.string.use_device_fill);
            message = resources.getString(R.string.use);
            showDialog(title, message);
            return;
        }
        if(id == R.id.button_autostrategy) {
            title = resources.getString(R.string.auto_strategy);
            message = resources.getString(R.string.auto);
            showDialog(title, message);
            return;
        }

        // Uses voiceToTextTitle plus the label, matching the caption bindViews gave this button.
        // After loadStrings the title ends in a line break, so it shows on its own line.
        if(id == R.id.button_tts_notworks) {
            title = voiceToTextTitle + notWorkingLabel;
            // The first two strings are separated by a single newline and the rest by blank lines.
            message = resources.getString(R.string.on_device) + "\n" +
                    resources.getString(R.string.accept) + "\n\n" +
                    resources.getString(R.string.on_device_solution) + "\n\n" +
                    resources.getString(R.string.network_solution);
            showDialog(title, message);
            return;
        }
        if(id == R.id.button_tts_bestresult) {
            title = voiceToTextTitle + bestResultsLabel;
            // A single newline puts the two strings on adjacent lines with no blank line between
            // them.
            message = resources.getString(R.string.using_best_tts) + "\n" +
                    resources.getString(R.string.test_various);
            showDialog(title, message);
            return;
        }

        // Uses the same label as the voice-to-text not-working entry, but under the text-to-voice
        // title, which tells the two dialogs apart.
        if(id == R.id.button_enable_tts) {
            title = textToVoiceTitle + notWorkingLabel;
            message = resources.getString(R.string.in_preferences) + "\n\n" +
                    resources.getString(R.string.use_tts_engine);
            showDialog(title, message);
            return;
        }

        // This title reads select_tts_engine from resources at click time rather than from a label
        // field.
        if(id == R.id.button_select_tts) {
            title = textToVoiceTitle + resources.getString(R.string.select_tts_engine);
            // Three newlines put two empty lines before the last two paragraphs, which are the
            // same pair shown by the enable-TTS dialog.
            message = resources.getString(R.string.available_engines) + "\n\n" +
                    resources.getString(R.string.tts_language) + "\n\n\n" +
                    resources.getString(R.string.in_preferences) + "\n\n" +
                    resources.getString(R.string.use_tts_engine);
            showDialog(title, message);
            return;
        }
        if(id == R.id.button_language_tts) {
            title = textToVoiceTitle + languageLabel;
            // The language and gender dialogs differ only in their second paragraph; both end with
            // the language_device and tts_language paragraphs.
            message = resources.getString(R.string.in_preferences) + "\n\n" +
                    resources.getString(R.string.tts_language_tts) + "\n\n" +
                    resources.getString(R.string.language_device) + "\n\n" +
                    resources.getString(R.string.tts_language);
            showDialog(title, message);
            return;
        }
        if(id == R.id.button_gender_tts) {
            title = textToVoiceTitle + genderLabel;
            message = resources.getString(R.string.in_preferences) + "\n\n" +
                    resources.getString(R.string.tts_gender_tts) + "\n\n" +
                    resources.getString(R.string.language_device) + "\n\n" +
                    resources.getString(R.string.tts_language);
            showDialog(title, message);
            return;
        }
        // Speed, synthesize and timer each show a single resource string as the message under a
        // prefixed title.
        if(id == R.id.button_speed_tts) {
            title = textToVoiceTitle + speedLabel;
            message = resources.getString(R.string.tts_speed_fill);
            showDialog(title, message);
            return;
        }
        if(id == R.id.button_synthesize) {
            title = textToVoiceTitle + synthesizeLabel;
            message = resources.getString(R.string.synthesize_info);
            showDialog(title, message);
            return;
        }
        if(id == R.id.button_timer) {
            title = textToVoiceTitle + timerLabel;
            message = resources.getString(R.string.timer_info);
            showDialog(title, message);
            return;
        }

        if(id == R.id.button_privacy) {
            title = resources.getString(R.string.title_mic);
            // The privacy text comes from the MessageBuilder made in initResources, not from a
            // single resource string.
            message = speechHelper.getPrivacyText();
            showDialog(title, message);
            return;
        }

        // From here on, each entry shows a one-string message; only the small-keyboard title is
        // composed.
        if(id == R.id.button_keyboard) {
            title = resources.getString(R.string.keyboard_info);
            message = resources.getString(R.string.keyboard_info2);
            showDialog(title, message);
            return;
        }
        if(id == R.id.button_android_keyboard) {
            // The title is keyboard_name and small joined by a space, the same text bindViews puts
            // on this button when resources exist.
            title = resources.getString(R.string.keyboard_name) + " " +
                    resources.getString(R.string.small);
            message = resources.getString(R.string.keyboard_auto_2);
            showDialog(title, message);
            return;
        }

        if(id == R.id.button_auto_keyboard) {
            title = resources.getString(R.string.mic_usage);
            message = resources.getString(R.string.mic_usage_2);
            showDialog(title, message);
            return;
        }
        if(id == R.id.button_full_keyboard) {
            title = resources.getString(R.string.open_full_keyboard);
            message = resources.getString(R.string.keyboard_full);
            showDialog(title, message);
            return;
        }

        if(id == R.id.button_oem_keyboard) {
            title = resources.getString(R.string.use_oem_keyboard);
            message = resources.getString(R.string.auto_keyboard_broken);
            showDialog(title, message);
            return;
        }

        if(id == R.id.button_download_languages) {
            title = resources.getString(R.string.download_language);
            // Four strings form two paragraphs, each made of two strings joined by a single space.
            message = resources.getString(R.string.download_in_setup) + " " +
                    resources.getString(R.string.miscrosoft) + "\n\n" +
                    resources.getString(R.string.select_languages_on_demand) + " " +
                    resources.getString(R.string.languages);
            showDialog(title, message);
            return;
        }

        if(id == R.id.button_battery) {
            title = resources.getString(R.string.superwhisper);
            message = resources.getString(R.string.battery_info);
            showDialog(title, message);
            return;
        }

        if(id == R.id.button_privacy_link) {
            title = resources.getString(R.string.privacy_policy);
            // This entry only passes the show_online string to showDialog; nothing here opens a
            // link.
            message = resources.getString(R.string.show_online);
            showDialog(title, message);
        }
    }

    @Override
    int getLayoutId() {
        // Returns the layout whose ids bindViews and onClick look up.
        return R.layout.fragment2;
    }

    @Override
    void bindViews(View view) {

        // Buttons without setText keep the caption from the layout; they are only wired to onClick
        // and registered.
        final Button buttonAutoStrategy = view.findViewById(R.id.button_autostrategy);
        if(buttonAutoStrategy != null) {
            buttonAutoStrategy.setOnClickListener(this);
        }
        registerButton(buttonAutoStrategy);

        final Button buttonInverse = view.findViewById(R.id.button_inverse);
        if(buttonInverse != null) {
            buttonInverse.setOnClickListener(this);
        }
        registerButton(buttonInverse);

        final Button buttonFill = view.findViewById(R.id.button_device_usefill);
        if(buttonFill != null) {
            buttonFill.setOnClickListener(this);
        }
        registerButton(buttonFill);

        // This caption and the next one use the voice-to-text title; the remaining prefixed
        // captions use the text-to-voice title.
        final Button buttonNotWorks = view.findViewById(R.id.button_tts_notworks);
        if(buttonNotWorks != null) {
            String buttonText = voiceToTextTitle + notWorkingLabel;
            buttonNotWorks.setText(buttonText);
            buttonNotWorks.setOnClickListener(this);
        }
        registerButton(buttonNotWorks);

        final Button buttonBest = view.findViewById(R.id.button_tts_bestresult);
        if(buttonBest != null) {
            String buttonText = voiceToTextTitle + bestResultsLabel;
            buttonBest.setText(buttonText);
            buttonBest.setOnClickListener(this);
        }
        registerButton(buttonBest);

        final Button button0 = view.findViewById(R.id.button_enable_tts);
        if(button0 != null) {
            String buttonText = textToVoiceTitle + notWorkingLabel;
            button0.setText(buttonText);
            button0.setOnClickListener(this);
        }
        registerButton(button0);

        final Button button1 = view.findViewById(R.id.button_select_tts);
        if(button1 != null) {
            // Unlike the other captions, this one reads resources directly rather than a field
            // filled by loadStrings.
            String buttonText = textToVoiceTitle + resources.getString(R.string.select_tts_engine);
            button1.setText(buttonText);
            button1.setOnClickListener(this);
        }
        registerButton(button1);

        final Button button2 = view.findViewById(R.id.button_language_tts);
        if(button2 != null) {
            String buttonText = textToVoiceTitle + languageLabel;
            button2.setText(buttonText);
            button2.setOnClickListener(this);
        }
        registerButton(button2);

        final Button button3 = view.findViewById(R.id.button_gender_tts);
        if(button3 != null) {
            String buttonText = textToVoiceTitle + genderLabel;
            button3.setText(buttonText);
            button3.setOnClickListener(this);
        }
        registerButton(button3);

        final Button button4 = view.findViewById(R.id.button_speed_tts);
        if(button4 != null) {
            String buttonText = textToVoiceTitle + speedLabel;
            button4.setText(buttonText);
            button4.setOnClickListener(this);
        }
        registerButton(button4);

        final Button buttonSynthesize = view.findViewById(R.id.button_synthesize);
        if(buttonSynthesize != null) {
            String buttonText = textToVoiceTitle + synthesizeLabel;
            buttonSynthesize.setText(buttonText);
            buttonSynthesize.setOnClickListener(this);
        }
        registerButton(buttonSynthesize);

        final Button buttonPrivacy = view.findViewById(R.id.button_privacy);
        if(buttonPrivacy != null) {
            buttonPrivacy.setOnClickListener(this);
        }
        registerButton(buttonPrivacy);

        final Button buttonKeyboard = view.findViewById(R.id.button_keyboard);
        if(buttonKeyboard != null) {
            buttonKeyboard.setOnClickListener(this);
        }
        registerButton(buttonKeyboard);

        final Button buttonTimer = view.findViewById(R.id.button_timer);
        if(buttonTimer != null) {
            final String buttonText = textToVoiceTitle + timerLabel;
            buttonTimer.setText(buttonText);
            buttonTimer.setOnClickListener(this);
        }
        registerButton(buttonTimer);

        final Button buttonAndroidKeyboard = view.findViewById(R.id.button_android_keyboard);
        if(buttonAndroidKeyboard != null) {
            // Falls back to a fixed English caption when resources were not loaded; otherwise it
            // matches the dialog title that onClick builds from the same two strings.
            String buttonText = (resources != null) ?
                    resources.getString(R.string.keyboard_name) + " " +
                            resources.getString(R.string.small) : "Small Keyboard";
            buttonAndroidKeyboard.setText(buttonText);
            buttonAndroidKeyboard.setOnClickListener(this);
        }
        registerButton(buttonAndroidKeyboard);

        final Button buttonAutoKeyboard = view.findViewById(R.id.button_auto_keyboard);
        if(buttonAutoKeyboard != null) {
            buttonAutoKeyboard.setOnClickListener(this);
        }
        registerButton(buttonAutoKeyboard);

        final Button buttonFullKeyboard = view.findViewById(R.id.button_full_keyboard);
        if(buttonFullKeyboard != null) {
            buttonFullKeyboard.setOnClickListener(this);
        }
        registerButton(buttonFullKeyboard);

        final Button buttonOEM = view.findViewById(R.id.button_oem_keyboard);
        if(buttonOEM != null) {
            buttonOEM.setOnClickListener(this);
        }
        registerButton(buttonOEM);

        final Button buttonDowloadLanguages = view.findViewById(R.id.button_download_languages);
        if(buttonDowloadLanguages != null) {
            buttonDowloadLanguages.setOnClickListener(this);
        }
        registerButton(buttonDowloadLanguages);

        final Button buttonBatery = view.findViewById(R.id.button_battery);
        if(buttonBatery != null) {
            buttonBatery.setOnClickListener(this);
        }
        registerButton(buttonBatery);

        final Button buttonPrivacyOnline = view.findViewById(R.id.button_privacy_link);
        if(buttonPrivacyOnline != null) {
            buttonPrivacyOnline.setOnClickListener(this);
        }
        registerButton(buttonPrivacyOnline);
    }

    @Override
    void loadStrings() {
        super.loadStrings();

        if(resources != null) {
            // Both shared titles get a trailing line break once per load, after super.loadStrings
            // has reset them, so every caption built from a title and a label spans two lines.
            this.voiceToTextTitle += "\n";
            this.textToVoiceTitle += "\n";

            // A single not-working label serves both the voice-to-text and the text-to-voice
            // entries.
            this.notWorkingLabel = resources.getString(R.string.not_works);
            this.bestResultsLabel = resources.getString(R.string.best);

            this.languageLabel = resources.getString(R.string.language);
            this.genderLabel = resources.getString(R.string.gender);
            // Each label here is paired with a title in both bindViews and onClick, so changing
            // one label changes a caption and its dialog title together.
            this.speedLabel = resources.getString(R.string.rate);

            this.synthesizeLabel = resources.getString(R.string.synth);
            this.timerLabel = resources.getString(R.string.timer);
        }
    }

}
