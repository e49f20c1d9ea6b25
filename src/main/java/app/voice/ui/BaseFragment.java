/*
 * Base for the app's screen fragments: it holds the activity, its Resources, a MessageBuilder and
 * a Listener, and loads shared title strings that subclasses combine with their own labels. The
 * host becomes the Listener at attach, onCreate loads resources and strings, and onCreateView
 * inflates getLayoutId() and then calls bindViews, so subclasses bind with strings already loaded.
 * onDestroyView clears all four references, and the next onCreateView reloads them; listener calls
 * are skipped in between.
 */
package app.voice.ui;

import app.ui2.MessageBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.valrelin.vttvfull.R;
import app.ui.FileNameUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    Activity activity;
    Resources resources;
    MessageBuilder speechHelper;

    Listener listener;

    /**
     * Fallback titles used until loadStrings replaces them from resources; subclasses may append a
     * line break after that.
     */
    String voiceToTextTitle = "VOICE TO TEXT";
    String textToVoiceTitle = "TEXT TO VOICE";
    String preferencesLabel = "Preferences";

    @Override
    public void onClick(View view) {

    }

    abstract int getLayoutId();

    void bindViews(View view) {

    }

    /**
     * Runs loadStrings only when an activity is present. If its Resources are null, the strings
     * keep their defaults and no MessageBuilder is made.
     */
    private void initResources() {
        activity = getActivity();
        if(activity != null) {
            resources = activity.getResources();
            if(resources != null) {
                speechHelper = new MessageBuilder(resources);
            }
            loadStrings();
        }
    }

    /**
     * Subclasses pass the result of findViewById straight in, so the listener may receive null for
     * a button missing from the layout.
     */
    void registerButton(Button button) {
        if(listener != null) {
            listener.onButtonBound(button);
        }
    }

    /**
     * Reassigns all three shared strings from resources on each call. Subclasses can therefore
     * append to the titles after super.loadStrings without the additions piling up when the view
     * is recreated.
     */
    void loadStrings() {
        final Resources resources = this.resources;
        if(resources == null) {
            return;
        }
        voiceToTextTitle = FileNameUtils.toUpperSafe(resources.getString(R.string.title_voice_to_text));
        textToVoiceTitle = FileNameUtils.toUpperSafe(this.resources.getString(R.string.title_text_to_voice));

        preferencesLabel = this.resources.getString(R.string.settings);
    }

    void showDialog(String title, String message) {
        if(listener != null) {
            listener.showDialogStrings(title, message);
        }
    }

    public interface Listener {
        void onButtonBound(Button button);

        void showDialogStrings(String title, String message);

        void openSettings();

        void openPreferences();

        void openOldPreferences();

        void openPreferencesPanel();

        void openTextList();

        void openLanguageList();

        void openDetails();

        void checkDownloadedLanguages();

        void checkInstalled();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener fails when the fragment is attached.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            throw new RuntimeException(context.toString() +
                    " must implement " + Listener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(getLayoutId(), container, false);

        // Resources are released in onDestroyView, so reload them when the view is recreated
        if(activity == null) {
            initResources();
        }
        if(listener == null && getContext() instanceof Listener) {
            listener = (Listener) getContext();
        }

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // listener is assigned in onAttach and restored in onCreateView. After this, every listener
        // call is skipped until the view is created again.
        speechHelper = null;
        resources = null;
        activity = null;
        listener = null;

        super.onDestroyView();
    }
}
