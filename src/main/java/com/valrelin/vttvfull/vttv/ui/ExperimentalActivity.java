/*
 * Variant of GrabVttvActivity that returns false from three intent checks and replaces the back,
 * close, help and pause handling. afterContentSet runs the base setup, shuts TTS down, stops
 * overlay playback, and opens the text file named in prefs when preview is on. It also keeps a tab
 * index from the intent, which onClosing passes to the explorer. stopPlayback turns auto-save off
 * and sets wasPaused. onDestroy reads wasPaused to turn auto-save back on, so the two methods work
 * as a pair. Instead of playing the grabbed file, prepareGrabbedFile hands it to the controller as
 * a finished recording.
 */
package com.valrelin.vttvfull.vttv.ui;

import app.ui.CommonUtils;
import app.ui.FileNameUtils;
import app.ui.ShareIntents;
import app.ui.TtsPreferences;

import app.resources.ResourceIds;

import app.book.BookPresenter;
import app.files2.FileInfo;
import app.intents.IntentHandler;
import app.results.ResultsPanel;
import app.speech.TtsControlPanel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import java.io.File;

public class ExperimentalActivity extends GrabVttvActivity {

    /**
     * Explorer tab to reopen on close. It stays 0 unless the intent carries PARAM_TAB_INDEX.
     */
    private int tabIndex;
    private boolean wasPaused;

    /**
     * Runs only while overlayEnabled is set and clears it, so a second call does nothing. wasPaused
     * makes onDestroy turn auto-save back on.
     */
    private void stopPlayback() {
        if(overlayEnabled) {
            wasPaused = true;
            TtsPreferences p = prefs;
            if(p != null) {
                p.setAutoSaveEnabled(false);
            }
            ResultsPanel r = pageNavigator;
            if(r != null) {
                r.loadMore();
                r.showHistory();
                r.setLoadingState(false);
            }
            overlayEnabled = false;
            showText(resources.getString(
                    ResourceIds.modeOffNotice)
                    + " " +
                    resources.getString(
                            ResourceIds.sharedSuffix));
        }
    }

    /**
     * Opens this screen in a new task, clearing activities above an existing instance. It passes
     * s, m, the audio path f and the tab index as extras. afterContentSet reads the tab index
     * back.
     */
    public static void start(Activity from,
                             String s, String m,
                             String f, int index) {
        Intent i =
                new Intent(from, ExperimentalActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("PARAM_CLASS_FROM_MAIN",
                s);
        i.putExtra("PARAM_CLASS_FROM_RECYCLER",
                m);
        i.putExtra("PARAM_ABSOLUTE_PATH_SELECTED_AUDIO",
                f);
        i.putExtra("PARAM_TAB_INDEX",
                index);
        ShareIntents.sendIntent(from,
                i);
    }

    /**
     * The screen closes at once unless prefs exist, isIgnoreCase is on and the editor holds text.
     * Only that case asks for confirmation through the exit dialog.
     */
    private void handleBack() {
        CommonUtils.hideKeyboard(activity);
        TtsPreferences p =
                prefs;
        if(p != null) {
            if(p.isIgnoreCase()) {
                if(!isEmptyText(getEditorText())) {
                    showExitDialog();
                } else {
                    onClosing();
                }
            } else {
                onClosing();
            }
        } else {
            onClosing();
        }
    }

    /**
     * The path stored as label B is opened only when it is non-empty, passes isTxtName and passes
     * the small-file check. A file that is too large, or a name that fails isTxtName, shows the
     * load-error dialog. A null or empty path does nothing. prefs is used without a null check,
     * but afterContentSet calls this only after checking it.
     */
    private void loadSelectedFile() {
        String s = prefs.getLabelB();
        if(s != null) {
            if(s.length() > 0) {
                if(FileNameUtils.isTxtName(s)) {
                    File f = new File(s);
                    boolean allowed = FileInfo.isSmallFile(f);
                    if(!allowed) {
                        showLoadError(
                                resources.getString(
                                        ResourceIds.fileTooLarge) + ".");
                        return;
                    }
                    // The opening notice is shown before the path goes to the book presenter.
                    // Without a presenter, nothing is opened.
                    showErrorRes(ResourceIds.openingFile);
                    BookPresenter b = bookPresenter;
                    if(b != null) {
                        b.openFile(s);
                    }
                } else {
                    showLoadError(
                            "(" + resources.getString(
                                    ResourceIds.unsupportedFile) +
                                    " " +
                                    resources.getString(
                                            ResourceIds.txtOnly) +
                                    ").");
                }
            }
        }
    }

    /**
     * Builds a single dialog message: the screen title, a not-loaded line, the given reason, then
     * a hint that uses the opening-file text twice.
     */
    private void showLoadError(String err) {
        String ok =
                resources.getString(
                        ResourceIds.openingFile);
        showDialogMessage(
                ResourceIds.errorTitle,
                resources.getString(
                        ResourceIds.experimentalTitle)
                        + "\n" +
                        resources.getString(
                                ResourceIds.fileNotLoaded)
                        + "\n" + err + "\n\n" + ok + " " + resources.getString(
                        ResourceIds.openFileHint) + "\n\n" + resources.getString(
                        ResourceIds.sharedSuffix) + " " + ok);
    }

    @Override
    protected int getTitleResId() {
        return ResourceIds.experimentalTitle;
    }

    /**
     * Together with the two overrides below, returning false means this screen takes no absolute
     * path, kill request or redirect from its intent.
     */
    @Override protected boolean canUseAbsolutePath(
            Activity activity, Intent intent) {
        return false;
    }

    @Override protected boolean isKillRequested(
            Activity activity, Intent intent) {
        return false;
    }

    @Override protected boolean checkIntentRedirect(
            Activity activity, Intent intent) {
        return false;
    }

    @Override public void handleBackPressedNew() {
        logDebug(
                "doHandleBackPressedNew -ExperimentalActivity");
        handleBack();
    }

    @Override public void onMenuAction() {
        onAcceptPressed();
    }

    /**
     * Left empty, which also makes the refreshStatus call inside the inherited onResumed do
     * nothing on this screen.
     */
    @Override public void refreshStatus() { }

    @Override public void onCompleted() {
        onPlaybackCompletion();
        announceStatus();
    }

    @Override public void onViewUpdated() {
        BookPresenter b = bookPresenter;
        if(b != null) {
            b.resetView();
        }
    }

    @Override
    public void handlePauseState() { }

    @Override protected void applyNormalLayout() {
        showPlainMode();
    }

    /**
     * Base close handling runs first, then the explorer opens at the tab index read from the
     * intent.
     */
    @Override public void onClosing() {
        super.onClosing();
        IntentHandler i = intentHandler;
        if(i != null) {
            i.openExplorerAt(tabIndex);
        }
    }

    /**
     * Unlike the base version, the controller is reset and then told the recording finished with
     * the grabbed file, rather than playing it. The caption still records the file's absolute
     * path.
     */
    @Override protected void prepareGrabbedFile() {
        onReady2();
        resetFileState();
        if(grabber != null) {
            grabber.resetPlayback();
        }
        if(grabbedFile != null) {
            if(grabber != null) {
                grabber.onRecordingFinished(
                        grabbedFile);
            }
            if(prefs != null) {
                prefs.setCaption(
                        grabbedFile.getAbsolutePath());
            }
        }
    }

    @Override public void onHomeRequested() {
        showDialogMessage(
                ResourceIds.experimentalHelpTitle,
                messageBuilder.getHelpText());
    }

    @Override protected void onStartExtras() { }
    @Override protected void handleInitialDialog() { }

    /**
     * Auto-save is turned back on only if stopPlayback actually ran and turned it off.
     */
    @Override protected void onDestroy() {
        if(wasPaused) {
            TtsPreferences p = prefs;
            if(p != null) {
                p.setAutoSaveEnabled(true);
            }
        }
        super.onDestroy();
    }

    @Override protected void afterContentSet(
            Bundle savedInstanceState) {
        // super runs first so that pageNavigator, prefs and bookController are ready. TTS is shut
        // down before playback is stopped.
        super.afterContentSet(savedInstanceState);
        if(bookController != null) {
            bookController.shutdownTts();
        }
        // stopPlayback does anything only if overlayEnabled is still set at this point, and it
        // clears the flag, so a later call is harmless.
        stopPlayback();
        if(prefs != null) {
            if(prefs.isPreview()) {
                loadSelectedFile();
            }
        }
        // The default of 2 applies only when the extra exists but can't be read as an int. Without
        // the extra, tabIndex stays 0.
        if(intent != null) {
            if(intent.hasExtra("PARAM_TAB_INDEX")) {
                tabIndex =
                        intent.getIntExtra(
                                "PARAM_TAB_INDEX",
                                2);
            }
        }
    }

    @Override protected void onSetupExtra() {
        loadAdsSetting();
    }

    @Override protected boolean hasSidePanel() {
        return true;
    }

    @Override protected void buildOptionsMenu(
            Menu menu) {
        bindBookMenu(menu);
    }

    @Override public void setOption18(boolean middle) { }

    /**
     * Updates the mic control's down state first, then passes the same flag to the star toggle.
     * The toggle runs even without a controller.
     */
    @Override public void setOption19(boolean down) {
        TtsControlPanel c =
                bookController;
        if(c != null) {
            c.updateMicDownState(
                    down);
        }
        onStarToggled(down);
    }
}
