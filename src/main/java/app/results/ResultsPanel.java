/*
 * ResultsPanel links a VoiceTextController to the host Activity's views and to a host-supplied
 * Callback. The constructor loads icons and tints, finds the header, progress bar and mic FAB, and
 * then creates the controller. The results area (close button and spinner) lives in a ViewStub
 * that is inflated only the first time it is shown. Public methods pass work to the controller.
 * The controller reports back through the VoiceTextView methods, which restyle the FAB or progress
 * bar and relay each event to one Callback method. release() clears the controller, callback and
 * both contexts, after which every controller-forwarding method does nothing.
 */
package app.results;

import app.ui.CommonUtils;
import app.ui.MicPermissionHelper;
import app.ui.TtsPreferences;

import app.resources.ColorRes2;
import app.resources.DrawableIds;
import app.resources.ViewIds;

import app.resources.ResourceIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ResultsPanel implements View.OnClickListener, View.OnLongClickListener, VoiceTextController.VoiceTextView {
    // útvar, ktorý obsluhuje výsledky rozpoznávania reči v aplikácii

    private final String logTag = getClass().getSimpleName();

    /**
     * Implemented by the host. Every VoiceTextView event below is relayed to one of these methods.
     * The pairing goes by the code, not by name: for example, showRecognizedText reaches
     * showError2 and applySpan reaches removeColorSpan.
     */
    public interface Callback {
        void onStarted();

        void onStopped();

        void onPaused();

        void onResumed();

        void onError(int rangeStart, String message);

        void showError2(String message);

        void showText(String message);

        void showError(String message);

        void onRangeChanged(int start, int end);

        void onProgressChanged2(int start, int end);

        void onReady2();

        void onRefresh2();

        void removeColorSpan(ForegroundColorSpan pn);

        void applyColorSpan(ForegroundColorSpan pn, int[] range);

        Editable getEditable();

        int getCursorStart();

        void showErrorRes(int messageResId);

        boolean hasContent();
    }

    /**
     * This holds the application context, not the Activity, and is used for drawables, colors and
     * the spinner adapter. release() sets it to null.
     */
    private Context appContext;
    private Activity hostActivity;
    /**
     * Created last in the constructor and set to null by release(), so every forwarding method
     * checks it first.
     */
    private VoiceTextController controller;
    private Callback callback;

    // FAB ikony
    private Drawable stopIcon;
    private Drawable playIcon;
    /**
     * These tints and the two icons are read once in loadResources. defaultTint is also handed to
     * the controller's constructor.
     */
    private int playTint;
    private int stopTint;
    private int defaultTint;
    private int activeTint;

    // UI controls
    private RelativeLayout container;
    /**
     * resultsLayout and spinner stay null until the stub inflates successfully, so every use of
     * them checks for null.
     */
    private LinearLayout resultsLayout;
    private ProgressBar progressBar;
    private Spinner spinner;
    /**
     * Found once in bindViews. If the layout has no such button, all FAB restyling is skipped.
     */
    private FloatingActionButton fab;


    // udalosti spinnera
    private final AdapterView.OnItemSelectedListener spinnerItemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the spinner rather than from position. String.valueOf turns a
            // null item into the text "null".
            String selected = String.valueOf(spinner.getSelectedItem());
            forwardSpinnerSelection(selected);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Hands the chosen alternative to the controller. The choice is dropped once release() has
     * cleared the controller.
     */
    private void forwardSpinnerSelection(String selected) {
        if (controller != null) {
            controller.replaceIfNew(selected);
        }
    }

    /**
     * Widens the dialog window to the full screen width and keeps its height wrapped. Any
     * exception is logged and swallowed, so a sizing failure leaves the dialog shown at its
     * default size.
     */
    private void fitDialogWidth(final AlertDialog dialog) {
        try {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception ignored) {
            CommonUtils.logDebug(logTag, "ko " + ignored);
        }
    }

    /**
     * Opened by a long press on the close button. "Yes" hides the results area through
     * setMicEnabled(false); "No" only dismisses. It returns early without an Activity, because the
     * builder needs one.
     */
    private void showCancelDialog() {
        if (hostActivity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(ResourceIds.closeResultsTitle);
        builder.setNeutralButton(ResourceIds.buttonNo, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(ResourceIds.buttonYes, (dialog, which) -> {
            setMicEnabled(false);
            dialog.dismiss();
        });
        final AlertDialog dialog = builder.create();
        if (dialog != null) {
            dialog.show();
            // The width is adjusted after show(), on the window of the dialog already displayed.
            fitDialogWidth(dialog);
        }
    }

    /**
     * Set true only when inflate() returns without throwing. A failed inflate leaves it false, so
     * the next enable tries again.
     */
    private boolean stubInflated;

    private void ensureStubInflated() {
        if (!stubInflated) {
            inflateStub();
        }
    }

    /**
     * Order matters: loadResources must run before the controller is built, because defaultTint is
     * passed to it, and bindViews finds the main views first. The stub is not inflated here.
     */
    public ResultsPanel(final Activity activity, final Context context, final TtsPreferences prefs,
                        final Resources resources, final MicPermissionHelper micPermissionHelper,
                        final Callback callback) {
        this.hostActivity = activity;
        this.appContext = context.getApplicationContext();
        this.callback = callback;

        loadResources();
        bindViews();
        controller = new VoiceTextController(activity, context, prefs, defaultTint, resources, micPermissionHelper, this);
    }

    @Override
    public boolean isReady() {
        // False when the callback is gone or the host reports no content.
        return callback != null && callback.hasContent();
    }

    @Override
    public int getCursorPosition() {
        // After release() this returns 0 instead of calling the host.
        return (callback != null) ? callback.getCursorStart() : 0;
    }

    @Override
    public Editable getEditableText() {
        return (callback != null) ? callback.getEditable() : null;
    }

    private void loadResources() {
        playIcon = CommonUtils.getDrawableCompat(appContext, DrawableIds.iconPlay);
        stopIcon = CommonUtils.getDrawableCompat(appContext, DrawableIds.iconStop);
        playTint = CommonUtils.getColorCompat(appContext, ColorRes2.colorPlay);
        stopTint = CommonUtils.getColorCompat(appContext, ColorRes2.colorStop);
        defaultTint = CommonUtils.getColorCompat(appContext, ColorRes2.colorDefault);
        activeTint = CommonUtils.getColorCompat(appContext, ColorRes2.colorActive);
    }

    /**
     * The close button gets two listeners: a click clears the text, and a long press opens the
     * confirm dialog.
     */
    private void bindStubViews(View root) {
        resultsLayout = root.findViewById(ViewIds.resultsLayout);
        ImageButton close = root.findViewById(ViewIds.closeButton);
        if (close != null) {
            close.setOnClickListener(this);
            close.setOnLongClickListener(this);
        }
        spinner = root.findViewById(ViewIds.spinnerResults);
    }

    private void inflateStub() {
        if (hostActivity == null) {
            return;
        }
        // If the stub is not found, stub.inflate() throws inside the try. The catch block logs it
        // and reports it through reportError.
        ViewStub stub = hostActivity.findViewById(ViewIds.stubSpinnerResults);
        View root;
        try {
            root = stub.inflate();
            stubInflated = true;
            CommonUtils.logInfo(logTag, "OK inflate stub SpinnerResults");
            // If inflate() returns null, the flag is already set, so the stub views are never
            // bound and later enables do not retry.
            if (root == null) {
                return;
            }
        } catch (Exception ignored) {
            CommonUtils.logDebug(logTag, "error inflate stub SpinnerResults " + ignored);
            reportError("error inflate stub SpinnerResults");
            return;
        }
        bindStubViews(root);
    }

    /**
     * These views belong to the main layout, unlike the stub views, so they can be bound at
     * construction. Only the FAB gets a click listener here.
     */
    private void bindViews() {
        container = hostActivity.findViewById(ViewIds.headerLayout);
        progressBar = hostActivity.findViewById(ViewIds.progressBar);
        fab = hostActivity.findViewById(ViewIds.fabMicTop);
        if (fab != null) {
            fab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once release() has cleared the controller.
        if (v == null || controller == null) {
            return;
        }
        int v_id = v.getId();
        if (v_id == ViewIds.fabMicTop) {
            controller.onMicTopClicked();
        } else if (v_id == ViewIds.closeButton) {
            // The keyboard is hidden before the controller clears the text.
            CommonUtils.hideKeyboard(hostActivity);
            controller.clearText();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view != null && view.getId() == ViewIds.closeButton) {
            showCancelDialog();
            // Returning true consumes the long press, so Android does not also deliver the plain
            // click that would clear the text.
            return true;
        }
        return false;
    }

    public void setFlags(final boolean p1, final boolean p2) {
        if (controller != null) {
            controller.initialize(p1, p2);
        }
    }

    public void clearHistory() {
        if (controller != null) {
            controller.cancelNotifier();
        }
    }

    /**
     * This calls controller.setMicEnabled, not this class's setMicEnabled, so the visibility of
     * the results area is not changed here.
     */
    public void setLoadingState(final boolean loading) {
        if (controller != null) {
            controller.setMicEnabled(loading);
        }
    }

    public void loadMore() {
        if (controller != null) {
            controller.restoreAudioSettings();
        }
    }

    /**
     * Changes only the background tint; the current icon stays.
     */
    public void setFabDefaultTint(final FloatingActionButton btn) {
        if (btn != null) {
            btn.setBackgroundTintList(ColorStateList.valueOf(defaultTint));
        }
    }

    public boolean isFabVisible() {
        // A FAB that is INVISIBLE or GONE counts as not visible, as does a FAB never found.
        return fab != null && fab.getVisibility() == View.VISIBLE;
    }

    public void resetView() {
        if (controller != null) {
            controller.cancelEngine();
        }
    }

    public void startPlayback() {
        if (controller != null) {
            controller.stopIfIdle();
        }
    }

    /**
     * Sets both the play icon and the play tint. setFabStopStyle does the same with the stop pair.
     */
    public void setFabPlayStyle(final FloatingActionButton btn) {
        if (btn != null) {
            btn.setImageDrawable(playIcon);
            btn.setBackgroundTintList(ColorStateList.valueOf(playTint));
        }
    }

    public void setFabStopStyle(final FloatingActionButton btn) {
        if (btn != null) {
            btn.setImageDrawable(stopIcon);
            btn.setBackgroundTintList(ColorStateList.valueOf(stopTint));
        }
    }

    public void stopSearch() {
        if (controller != null) {
            controller.onPause();
        }
    }

    public void pauseSearch() {
        if (controller != null) {
            controller.onResume();
        }
    }

    public void setFabActiveTint(final FloatingActionButton btn) {
        if (btn != null) {
            btn.setBackgroundTintList(ColorStateList.valueOf(activeTint));
        }
    }

    /**
     * The controller is released while it is still referenced, and then all four references are
     * cleared. Views, icons and tints are kept. A second call finds the controller null and only
     * clears the references again.
     */
    public void release() {
        if (controller != null) {
            controller.release();
        }
        controller = null;
        callback = null;
        appContext = null;
        hostActivity = null;
    }

    public void showRecognition() {
        if (controller != null) {
            controller.resetRecognition();
        }
    }

    public void onStart() {
        if (controller != null) {
            controller.onResumeAudio();
        }
    }

    public void setInteractive(final boolean enable) {
        if (controller != null) {
            controller.setAppendPeriod(enable);
        }
    }

    public void clearSelection() {
        if (controller != null) {
            controller.onEngineStopped();
        }
    }

    public void setResultText(final int selection, final String text) {
        if (controller != null) {
            controller.onResult(selection, text);
        }
    }

    public void setMuted(final boolean enable) {
        if (controller != null) {
            controller.onFocusChanged(enable);
        }
    }

    public void saveState() {
        if (controller != null) {
            controller.cancelRecognition();
        }
    }

    public void forwardActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (controller != null) {
            controller.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void resumeSearch() {
        if (controller != null) {
            controller.refreshPreferences();
        }
    }

    public void refreshData() {
        if (controller != null) {
            controller.pauseNotifier();
        }
    }

    public void refreshLayout() {
        if (controller != null) {
            controller.requestMicPermission();
        }
    }

    /**
     * The fab field is checked for null, but the button is then looked up again by the same id
     * through the Activity. After release() the Activity is null and nothing changes. Hiding uses
     * GONE, so the button gives up its layout space.
     */
    @Override
    public void setListeningVisible(final boolean visible) {
        if (fab == null) {
            return;
        }
        if (visible) {
            if (hostActivity != null) {
                FloatingActionButton button = hostActivity.findViewById(ViewIds.fabMicTop);
                if (button != null) {
                    button.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (hostActivity != null) {
                FloatingActionButton button = hostActivity.findViewById(ViewIds.fabMicTop);
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setHeaderVisible(final boolean visible) {
        if (container == null) {
            return;
        }
        if (visible) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Enabling inflates the stub first so that resultsLayout exists. Disabling never inflates, so
     * before the first enable, or after a failed inflate, the method stops at the null check.
     */
    @Override
    public void setMicEnabled(final boolean enabled) {
        if (enabled) {
            ensureStubInflated();
        }
        if (resultsLayout == null) {
            return;
        }
        if (enabled) {
            resultsLayout.setVisibility(View.VISIBLE);
        } else {
            resultsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Also used by inflateStub to report a failed inflate.
     */
    public void reportError(final String message) {
        if (callback != null) {
            callback.showError(message);
        }
    }

    /**
     * The controller flag is set first. The visibility change still runs when the controller is
     * gone.
     */
    public void setResultsVisible(final boolean visible) {
        if (controller != null) {
            controller.setShowAlternatives(visible);
        }
        setMicEnabled(visible);
    }

    public void cancelRequest() {
        if (controller != null) {
            controller.onClickFabMicTopByUser();
        }
    }

    public void stopAllListening() {
        if (controller != null) {
            controller.stopAllListening();
        }
    }

    public void showHistory() {
        if (controller != null) {
            controller.unregisterSettingsObserver();
        }
    }

    @Override
    public void showMicStopped() {
        // Each FAB restyle in these callbacks runs only while the FAB is visible. This one resets
        // the tint and keeps the icon.
        if (isFabVisible()) {
            setFabDefaultTint(fab);
        }
        if (callback != null) {
            callback.onReady2();
        }
    }

    @Override
    public void showMessageRes(final int messageResId) {
        if (callback != null) {
            callback.showErrorRes(messageResId);
        }
    }

    @Override
    public void showRecognizedText(final String text) {
        if (callback != null) {
            callback.showError2(text);
        }
    }

    /**
     * First applies the play style and notifies onResumed through showRecognitionEnd, then hides
     * the progress bar.
     */
    @Override
    public void clearInputState() {
        showRecognitionEnd();
        showProgress();
    }

    /**
     * Switches the FAB to the stop icon and tint, then tells the host through onPaused.
     */
    @Override
    public void setMicActive() {
        if (isFabVisible()) {
            setFabStopStyle(fab);
        }
        if (callback != null) {
            callback.onPaused();
        }
    }

    @Override
    public void showRecognizing() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses INVISIBLE, which keeps the bar's layout space. A bar that is already GONE is left GONE,
     * because only VISIBLE is changed.
     */
    @Override
    public void showProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setMicIdle() {
        // Changes only the tint to the active color; the icon from the last play or stop style
        // stays.
        if (isFabVisible()) {
            setFabActiveTint(fab);
        }
        if (callback != null) {
            callback.onRefresh2();
        }
    }

    @Override
    public void showRecognitionEnd() {
        if (isFabVisible()) {
            setFabPlayStyle(fab);
        }
        if (callback != null) {
            callback.onResumed();
        }
    }


    @Override
    public void clearRecognizedText() {
        if (callback != null) {
            callback.onStopped();
        }
    }

    /**
     * setMicEnabled(true) runs first so that the stub, and with it the spinner, exists. The
     * adapter receives selectedIndex, but the spinner is set to position 0. The listener is
     * attached only after the adapter and the initial selection are in place.
     */
    @Override
    public void showAlternatives(final String[] items, final int selectedIndex) {
        setMicEnabled(true);
        ResultsAdapter adapter = new ResultsAdapter(hostActivity, appContext, items, selectedIndex);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
            spinner.setAdapter(adapter);
            spinner.setSelection(0, false);
            spinner.setOnItemSelectedListener(spinnerItemListener);
        }
    }

    @Override
    public void applySpan(final ForegroundColorSpan span) {
        // The span is relayed to callback.removeColorSpan.
        if (callback != null) {
            callback.removeColorSpan(span);
        }
    }

    @Override
    public void applySpanRange(ForegroundColorSpan span, int[] range) {
        if (callback != null) {
            callback.applyColorSpan(span, range);
        }
    }

    @Override
    public void showTitledCode(final int start, final int end) {
        if (callback != null) {
            // start and end are passed unchanged to onRangeChanged. setSelection below passes its
            // pair to onProgressChanged2 in the same way.
            callback.onRangeChanged(start, end);
        }
    }

    @Override
    public void setSelection(final int start, final int end) {
        if (callback != null) {
            callback.onProgressChanged2(start, end);
        }
    }

    @Override
    public void showToast(final String text) {
        if (callback != null) {
            callback.showText(text);
        }
    }

    @Override
    public void showTitledMessage(final int code, final String type) {
        // code and type become the rangeStart and message arguments of onError.
        if (callback != null) {
            callback.onError(code, type);
        }
    }

    @Override
    public void onRetryRequested() {
        if (callback != null) {
            // Relayed to onStarted; the controller is not involved.
            callback.onStarted();
        }
    }

}
