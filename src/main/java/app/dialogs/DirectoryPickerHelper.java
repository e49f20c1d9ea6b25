/*
 * Builds a radio-button list of directory names inside a dialog view or an activity window, plus a
 * hint and button strip that appears once the user checks an entry. setData stores the name to
 * preselect and the list, and attach then fills the header, adds the radios, and wires the two
 * strip buttons. setData must come first, or no radios are added. selectedIndex follows the user's
 * check and pendingIndex holds the last committed position. Committing hands that position to
 * listener.setStorageMode, and reverting re-checks pendingIndex. release drops every reference.
 */
package app.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;
import app.ui.TtsPreferences;

public class DirectoryPickerHelper {

    /**
     * Receives every strip button as it is bound, possibly null, and the text of both the saved
     * and the reverted message.
     */
    public interface PickerCallback {
        void onButtonBound(Button button);
        void showError(String message);
    }

    private final String TAG = getClass().getSimpleName();
    private Activity activity;
    private Resources resources;
    private TtsPreferences listener;
    private PickerCallback callback;

    /**
     * Compared with equals against each entry, so only an exact match is pre-checked.
     */
    private String selectedName = "";
    private RadioGroup radioGroup;
    private TextView titleView;
    private LinearLayout container;
    private ArrayList<String> dirNames;
    /**
     * Like selectedIndex and pendingIndex, this starts at 0. If no entry matches selectedName, a
     * revert re-checks the button with id 0.
     */
    private int checkedIndex;
    private int selectedIndex;
    private int pendingIndex;
    /**
     * Set only around programmatic checks. The change listener skips one event and clears the flag
     * itself.
     */
    private boolean suppressListener;

    public DirectoryPickerHelper(Activity activity, Resources resources, TtsPreferences listener, PickerCallback callback) {
        this.activity = activity;
        this.resources = resources;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * The hint is shown only together with the container, and only when the container is not yet
     * visible. With no container bound, neither appears.
     */
    private void showContainer() {
        if (container != null && container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs after a revert. Like the saved message, this text goes through showError.
     */
    private void reportEmptySelection() {
        if (resources != null) {
            if (callback != null) {
                callback.showError(resources.getString(ResourceIds.directory_selection_reverted));
            }
        }
    }

    private void reportMessage() {
        if (resources != null) {
            String message = resources.getString(ResourceIds.directory_selection_saved);
            if (callback != null) {
                callback.showError(message);
            }
        }
    }

    /**
     * The value passed is a list position, which equals the radio id and tag, not a count of
     * visible buttons.
     */
    private void notifyIndexChanged(int checkedId) {
        if (listener != null) {
            listener.setStorageMode(checkedId);
        }
    }

    /**
     * Callers check resources for null before this runs.
     */
    private String getDefaultLabel() {
        return resources.getString(ResourceIds.directory_chooser_header);
    }

    /**
     * The listener is told first, then pendingIndex moves, so a later revert returns here.
     * Example: pendingIndex 0, user checks id 2, commit: setStorageMode(2), pendingIndex 2.
     */
    private void commitSelection() {
        notifyIndexChanged(selectedIndex);
        pendingIndex = selectedIndex;
        reportMessage();
    }

    /**
     * onButtonBound runs even when the lookup found nothing, so the callback may get null. The
     * click handler is attached only to a real button.
     */
    private void setupPositiveButton(Button positiveButton) {
        if (callback != null) {
            callback.onButtonBound(positiveButton);
        }
        if (positiveButton != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositiveClick();
                }
            });
        }
    }

    /**
     * Same pattern as setupPositiveButton, but a click commits the current selection instead of
     * reverting it.
     */
    private void setupNegativeButton(Button negativeButton) {
        if (callback != null) {
            callback.onButtonBound(negativeButton);
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNegativeClick();
                }
            });
        }
    }

    /**
     * Looks views up across the whole activity window rather than inside one inflated view;
     * otherwise it builds the list the same way as populateRadios(View).
     */
    private void populateRadios(Activity activity) {
        if (this.activity != null && dirNames != null) {
            TextView labelView = activity.findViewById(ViewIds.text_directory_label);
            if (resources != null) {
                String label = resources.getString(ResourceIds.directory_label_prefix)
                        + " "
                        + resources.getString(ResourceIds.directory_chooser_title);
                if (labelView != null) {
                    labelView.setText(label);
                }
            }
            radioGroup = activity.findViewById(ViewIds.radio_group_directories);
            if (radioGroup != null) {
                // Each button's id and tag are its position in dirNames, and a null entry is
                // skipped without shifting later ids. Example: ["a", null, "c"] gives buttons with
                // ids 0 and 2.
                int dirSize = dirNames.size();
                for (int i=0; i< dirSize; i++) {
                    RadioButton radioButton = new RadioButton(this.activity);
                    String dirName = null;
                    // A failing get is logged and leaves dirName null, so that entry gets no
                    // button.
                    try {
                        dirName = dirNames.get(i);
                    } catch (Exception e) {
                        logError("ko get2, EXCEPTION: " + e);
                    }
                    if (dirName != null) {
                        radioButton.setText(dirName);
                        radioButton.setId(i);
                        radioButton.setTag(i);
                        radioButton.setPadding(0, 10, 0, 10);
                        // A match sets all three indexes, so both a revert and a commit with no
                        // user change use this position.
                        if (dirName.equals(selectedName)) {
                            checkedIndex = i;
                            selectedIndex = i;
                            pendingIndex = i;
                            radioButton.setChecked(true);
                        }
                        radioGroup.addView(radioButton);
                    }
                }
                // Registered after the loop, so pre-checking the matching button during building
                // never counts as a user choice.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // Consumes the single event raised by restoreChecked.
                        if (suppressListener) {
                            suppressListener = false;
                            return;
                        }
                        if (radioGroup != null) {
                            RadioButton radioButton1 = radioGroup.findViewById(i);
                            if (radioButton1 != null) {
                                // Ids and tags are both the list position, so the tag read here is
                                // the same index that commitSelection passes on.
                                selectedIndex = (Integer) radioButton1.getTag();
                                showContainer();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Scopes every lookup to the given view. DirectoryChooserDialog reaches this path through
     * attach(View).
     */
    private void populateRadios(View view) {
        if (activity != null && dirNames != null) {
            TextView labelView = view.findViewById(ViewIds.text_directory_label);
            if (resources != null) {
                String label = resources.getString(ResourceIds.directory_label_prefix)
                        + " "
                        + resources.getString(ResourceIds.directory_chooser_title);
                if (labelView != null) {
                    labelView.setText(label);
                }
            }
            radioGroup = view.findViewById(ViewIds.radio_group_directories);
            if (radioGroup != null) {
                int dirSize = dirNames.size();
                for (int i=0; i< dirSize; i++) {
                    RadioButton radioButton = new RadioButton(this.activity);
                    String dirName = null;
                    try {
                        dirName = dirNames.get(i);
                    } catch (Exception e) {
                        logError("ko get, EXCEPTION: " + e);
                    }
                    if (dirName != null) {
                        radioButton.setText(dirName);
                        radioButton.setId(i);
                        radioButton.setTag(i);
                        radioButton.setPadding(0, 10, 0, 10);
                        if (dirName.equals(selectedName)) {
                            checkedIndex = i;
                            selectedIndex = i;
                            pendingIndex = i;
                            radioButton.setChecked(true);
                        }
                        radioGroup.addView(radioButton);
                    }
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if (suppressListener) {
                            suppressListener = false;
                            return;
                        }
                        if (radioGroup != null) {
                            RadioButton radioButton1 = radioGroup.findViewById(i);
                            if (radioButton1 != null) {
                                selectedIndex = (Integer) radioButton1.getTag();
                                showContainer();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Header text comes from getDefaultLabel. It is skipped when resources have been released or
     * the header view is absent.
     */
    private void setupTitle(Activity activity) {
        TextView titleView = activity.findViewById(ViewIds.text_directory_header);
        if (resources != null && titleView != null) {
            String label = getDefaultLabel();
            titleView.setText(label);
        }
    }

    private void setupTitle(View view) {
        TextView titleView = view.findViewById(ViewIds.text_directory_header);
        if (resources != null && titleView != null) {
            String label = getDefaultLabel();
            titleView.setText(label);
        }
    }

    /**
     * The view found under button_directory_commit gets the commit handler and the one under
     * button_directory_revert gets the revert handler. Change both mappings together.
     */
    private void bindViews(Activity activity) {
        titleView = activity.findViewById(ViewIds.text_apply_hint);
        container = activity.findViewById(ViewIds.layout_apply_buttons);
        setupNegativeButton((Button) activity.findViewById(ViewIds.button_directory_commit));
        setupPositiveButton((Button) activity.findViewById(ViewIds.button_directory_revert));
    }

    private void bindViews(View view) {
        titleView = view.findViewById(ViewIds.text_apply_hint);
        container = view.findViewById(ViewIds.layout_apply_buttons);
        setupNegativeButton((Button) view.findViewById(ViewIds.button_directory_commit));
        setupPositiveButton((Button) view.findViewById(ViewIds.button_directory_revert));
    }

    private void logError(String message) {
        CommonUtils.logDebug(TAG, message);
    }

    /**
     * Re-checks the last committed position, hides the strip and reports the revert.
     * listener.setStorageMode is not called.
     */
    private void onPositiveClick() {
        restoreChecked();
        hideViews();
        reportEmptySelection();
    }

    /**
     * Commits first, then hides, so the strip disappears only after the listener and message have
     * run.
     */
    private void onNegativeClick() {
        commitSelection();
        hideViews();
    }

    private void restoreChecked() {
        // Флаг не даёт слушателю принять восстановление отметки за новый выбор.
        suppressListener = true;
        if (radioGroup != null) {
            RadioButton radioButton = radioGroup.findViewById(pendingIndex);
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
        }
        // Also cleared here because setChecked on an already checked button raises no event. A
        // flag left set would swallow the user's next real choice.
        suppressListener = false;
    }

    private void hideViews() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Buttons keep their click handlers after this, but every step they reach checks its reference
     * for null, so a later click has no visible effect.
     */
    public void release() {
        radioGroup = null;
        titleView = null;
        container = null;
        callback = null;
        listener = null;
        resources = null;
        activity = null;
    }

    /**
     * Order matters: the header is set first, then radios are built from setData's list, then the
     * strip views and buttons are bound.
     */
    public void attach(Activity activity) {
        setupTitle(activity);
        populateRadios(activity);
        bindViews(activity);
    }

    void attach(View view) {
        setupTitle(view);
        populateRadios(view);
        bindViews(view);
    }

    /**
     * The list is kept by reference, and names must be set before attach because populateRadios
     * reads them.
     */
    public void setData(String cd, ArrayList<String> names) {
        selectedName = cd;
        dirNames = names;
    }
}
