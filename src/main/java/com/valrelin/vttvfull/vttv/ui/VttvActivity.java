/*
 * An Android screen that loads text into an editor, reads it aloud, saves, prints and shares it.
 * It sends most user actions to a BookPresenter and speech commands to the inherited
 * bookController. At creation, AppBootstrap.init runs before super.onCreate. The overridden intent
 * checks canUseAbsolutePath, isKillRequested and checkIntentRedirect store their results in three
 * flags, which shouldFinishEarly reads right after super.onCreate. afterContentSet then builds the
 * print helper, the IntentHandler and the presenter, in that order. Most action handlers first
 * refuse empty editor text, then delegate through null-guarded collaborators, so calls made after
 * releaseSubclassResources do nothing.
 */
package com.valrelin.vttvfull.vttv.ui;

import bootstrap.AppBootstrap;

import app.model.Book;
import app.model.TaskData;

import app.navigation.BaseUiActivity;
import app.book.BookPresenter;
import app.book.MultiFormatBookReader;
import app.filepicker.IntentChecks;
import app.dialogs.PermissionDialogs;
import app.files2.FileHelper;
import app.ui.CommonUtils;
import app.ui.ConnectivityHelper;
import app.ui.DialogWindowHelper;
import app.ui.ShareIntents;
import app.intents.CloudPrintHelper;
import app.intents.IntentHandler;
import app.permissions.PermissionHelper;
import app.resources.ArrayIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import validation.IntentValidator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class VttvActivity
extends BaseUiActivity
implements BookPresenter.BookView
        , IntentHandler.IntentListener, PermissionHelper.PermissionListener, PermissionDialogs.PlayerListener, CloudPrintHelper.PrintCallback {

    /**
     * Set only by the three intent-check overrides further down; all start false, so onCreate goes
     * on normally unless a check stored true.
     */
    private boolean intentRedirected;
    private boolean killRequested;
    private boolean absPathAllowed;

    /**
     * Created in afterContentSet and released and nulled in releaseSubclassResources; every print,
     * share and URL action skips its work while this is null.
     */
    private CloudPrintHelper printHelper;

    /**
     * Null before afterContentSet and after release; each use checks for null. The presenter
     * receives this same instance through onCreateStartIntent.
     */
    IntentHandler intentHandler;
    /**
     * Built as a MultiFormatBookReader with this activity as its BookView; nulled on release,
     * which turns every presenter-forwarding method into a no-op.
     */
    BookPresenter bookPresenter;


    // ───── Lifecycle: Entry Point ─────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logInfo("onCreate (before super) VttvActivity INIT APP");
        // Bootstrap first, then base creation, then the early-finish check; this order lets
        // shouldFinishEarly see flags stored during super.onCreate.
        AppBootstrap.init(this);
        super.onCreate(savedInstanceState);
        // When any flag is set, the method returns before the back callback and normal UI are set
        // up, because the activity is already finishing.
        if (shouldFinishEarly()) {
            logInfo("onCreate (VttvActivity) needsEndHandleItAndFinish TRUE**********");
            return;
        }
        registerBackCallback();
        setUiNormal();
        logDebug("onCreate (VttvActivity) END");
    }

    /**
     * Launches through ShareIntents.startActivity, while start below uses startActivityWithPrefs;
     * onOpenActivity relaunches through start.
     */
    public static void open(Activity activity) {
        ShareIntents.startActivity(activity, VttvActivity.class);
    }

    public static void start(Activity activity) {
        ShareIntents.startActivityWithPrefs(activity, VttvActivity.class);
    }

    public static void openWithPath(Activity activity, String absolutePath) {
        Intent intent = new Intent(activity, VttvActivity.class);
        // CLEAR_TOP closes any activities above an existing instance in the task; the path travels
        // in the PARAM_ABSOLUTE_PATH_SELECTED extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PARAM_ABSOLUTE_PATH_SELECTED", absolutePath);
        ShareIntents.sendIntent(activity, intent);
    }

    @Override
    protected void onStartExtras() {
        refreshFileViews();
    }

    /**
     * The audio-focus setting is read at start, so coming back from Preferences compares it with
     * what the screen holds.
     */
    @Override
    protected void onSetupExtra() {
        loadAdsSetting();
    }

    @Override
    public void showTaskInfo(TaskData taskData) {
        // Task progress is forwarded to the storage controller and dropped when there is none.
        if(storageController!=null)storageController.onTaskProgress(taskData);
    }

    @Override
    public void appendText(String result) {
        loadText(result);
    }

    void handleInitialDialog() {
        // Because of short-circuit evaluation, checkAndMarkUpdate runs only when prefs exist, and
        // isCompact only when checkAndMarkUpdate returned true. The permission dialogs appear only
        // when all three hold; every other case resumes the intent handler instead.
        if(prefs!=null
                && prefs.checkAndMarkUpdate()
                && prefs.isCompact()) {
            showPermissionDialogs();
        } else{
            resumeIntent();
        }
    }

    private void showPermissionDialogs() {
        PermissionDialogs.show((AppCompatActivity) activity);
    }

    void handlePauseState() {
        // isPendingPause is a one-shot skip: onMenuAction sets it before finish, so the next pause
        // clears it and returns without saving. Otherwise text is persisted only when the
        // transient preference is on.
        if (isPendingPause) {
            isPendingPause = false;
            return;
        }

        if (prefs != null && prefs.isTransient()) {
            persistTextOnPause();
        }
    }

    /** Checkup. Returns true if finishing early.*/
    private boolean shouldFinishEarly() {
        // Checks run in priority order. A kill request finishes without the exit steps. An allowed
        // absolute path runs onExitConfirmed, redirects the intent with redirectToTvPlus, then
        // finishes. A redirect runs the exit steps and finishes. For example, with killRequested
        // and absPathAllowed both true, only the first branch runs and no redirect happens.
        if (killRequested) {
            finish();
            return true;
        }
        if (absPathAllowed) {
            onExitConfirmed();
            IntentChecks.redirectToTvPlus(activity, intent);
            finish();
            return true;
        }
        if (intentRedirected) {
            onExitConfirmed();
            finish();
            return true;
        }
        return false;
    }

    private boolean isTtsNotReady() {
        // True when there is no controller as well as when it is not ready, so openMessages and
        // openSupport do nothing without a controller.
        return bookController == null || !bookController.isReadyToSpeak();
    }

    void setTextAndResetEt(String text) {
        logDebug("setTextETAndClickedEtFalse");
        loadText(text);
        // Clearing the presenter's clicked flag makes isBookHidden report false after new text is
        // loaded; updateBook routes book content through here.
        if(bookPresenter!=null)bookPresenter.setEtClicked(false);
    }


    void applyInitialMode() {
        applyNormalMode();
    }

    private void initIntentHandler() {

        if (intentHandler != null) {
            intentHandler = null;
        }
        // Passes this activity as the IntentListener, so onIntentReceived and the other listener
        // callbacks arrive here.
        intentHandler = new IntentHandler(activity, context
                , messageBuilder, mainScreenPrefKey, this);
    }

    void initBookPresenter() {
        if(bookPresenter!=null) bookPresenter = null;
        // storageController may be null at this point; createBookReader supplies the reader the
        // presenter wraps.
        bookPresenter = new MultiFormatBookReader(
                activity, context, resources, prefs
                , storageController
                , createBookReader()
                , this);
    }

    void ensureAppFolders() {
        // Without a storage controller, the folder path passed is an empty string.
        FileHelper.createAppFolders(storageController != null ? storageController.getFolderPath() : "");
    }

    // ---- Lifecycle: Resume / Pause / Cleanup ----

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter resumes playback only after the base resume has finished.
        if(bookPresenter!=null) bookPresenter.resumePlayback();
    }

    @Override
    protected void onPause() {
        // The save decision runs before the presenter pauses and before super.onPause, so the
        // saved text is the editor content at the start of pause.
        handlePauseState();
        if(bookPresenter!=null) bookPresenter.onPause();
        super.onPause();
    }

    void stopTtsNow() {
        if(bookController!=null) bookController.stopTtsInternal();
    }

    @Override
    protected void onFlagChanged() {
        super.onFlagChanged();
        // After the base flag handling, the presenter's book file is cleared.
        if(bookPresenter!=null) bookPresenter.setBookFile(null);
    }

    @Override
    protected void prepareForNavigation() {
        // Shared by onExitConfirmed and onExitHandled; destroys the presenter's pending tasks.
        if(bookPresenter!=null) bookPresenter.destroyTasks();
    }

    @Override
    protected void releaseSubclassResources(){
        // Each helper is released and then nulled, which turns later null-guarded calls into
        // no-ops.
        if(bookPresenter!=null) bookPresenter.release();
        bookPresenter = null;
        if(intentHandler!=null)intentHandler.onDestroy();
        intentHandler = null;
        if(printHelper!=null)printHelper.release();
        printHelper = null;
    }

    private void persistTextOnPause() {
        logInfo("saveTextOnPauseNoTaskPresenter");
        // Any exception from the save is logged and swallowed, so pause continues.
        try {
            if (bookPresenter != null) {
                bookPresenter.saveTextOnPause(getCurrentPath(), getEditorText());
            }
        }catch(Exception e){logDebug("ko saveTextOnPause"+e);}
    }

    @Override
    public void onExitConfirmed() {
        logDebug("beforeFinishActivity VTTVActivity");
        // Base exit steps run first, then the presenter tasks are destroyed; onClose,
        // onOpenActivity and shouldFinishEarly all exit through here.
        super.onExitConfirmed();
        prepareForNavigation();
    }

    @Override
    public void onClose() {
        logDebug("beforeFinishActivityForPrefs VttvActivity");
        onExitConfirmed();
    }

    // ---- Lifecycle: Custom Intent Handling ----

    @Override
    public void openMainLauncher() {
        // Runs the same prefs check that decides between the permission dialogs and resuming the
        // intent handler.
        handleInitialDialog();
    }

    private void resumeIntent() {
        if(intentHandler!=null)intentHandler.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(intentHandler!=null) {
            // The handler's state is written before super; a failure there is only logged, and the
            // base state is still saved.
            try{
                intentHandler.onSaveInstanceState(outState);
            }catch(Exception e){logDebug("ko "+e);}

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onIntentReceived(Intent newIntent) {
        if(intentHandler!=null) intentHandler.onNewIntent(newIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 39 with RESULT_OK passes the returned data to the handler as a new
        // intent; every other result reaches only super.
        if (requestCode == 39
                && resultCode == Activity.RESULT_OK) {
            if (intentHandler != null) intentHandler.handleNewIntent(data);
        }
    }

    // ───── Lifecycle: Setup (Views and Controllers) ─────

    private void registerBackCallback() {
        // Enabled from the start and tied to this activity's lifecycle, so back presses go to
        // handleBackPressedNew instead of the default behaviour.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressedNew();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void refreshFileViews() {
        // Called on each start through onStartExtras; it refreshes the file title shown by the
        // presenter.
        if(bookPresenter!=null) bookPresenter.updateFileTitle();
    }

    @Override
    protected void resetFileState() {
        if(bookPresenter!=null) bookPresenter.newBook();
    }

    @Override
    protected void loadInitialContent() {
        if(bookPresenter!=null) bookPresenter.applyPrefs();
    }

    @Override
    protected void afterContentSet(Bundle savedInstanceState) {
        super.afterContentSet(savedInstanceState);
        logDebug("afterSetMyContentView VttvActivity -------");
        // The mode is applied first; the handler must exist before the presenter, because
        // onCreateStartIntent takes both it and the saved state. The connectivity check comes
        // last.
        applyInitialMode();
        printHelper = new CloudPrintHelper(activity, context, resources, messageBuilder, this);
        initIntentHandler();
        initBookPresenter();
        if(bookPresenter!=null)bookPresenter.onCreateStartIntent(
                intentHandler, savedInstanceState, intent);
        checkConnectivity();
    }

    private void checkConnectivity() {
        // The offline redirect is attempted only when the search preference is enabled.
        if (prefs != null && prefs.isSearchEnabled()) {
            ConnectivityHelper.redirectIfOffline(this, context, prefs);
        }
    }

    @Override
    public void onExitHandled() {
        prepareForNavigation();
        super.onExitHandled();
    }

    @Override
    protected boolean canUseAbsolutePath(Activity activity, Intent intent) {
        // Each of these three checks stores its result in a field as well as returning it, so
        // shouldFinishEarly can act on it later.
        absPathAllowed = IntentChecks.canUseAbsolutePath(activity, intent);
        return absPathAllowed;
    }

    @Override
    protected boolean isKillRequested(Activity activity, Intent intent) {
        killRequested = IntentChecks.isKillRequested(activity, intent);
        return killRequested;
    }

    @Override
    protected boolean checkIntentRedirect(Activity a, Intent intent) {
        // A new validator is made on every call; its verdict becomes intentRedirected.
        IntentValidator validator = new IntentValidator();
        intentRedirected = validator.validate(intent, a);
        return intentRedirected;
    }

    @Override
    protected void onOpenActivity(Activity a) {
        // File state and the saved position are reset before the exit steps; the activity then
        // relaunches through start and finishes this instance.
        resetFileState();
        avoidSavePositionsOnPause();
        onExitConfirmed();
        start(a);
        finish();
    }

    @Override
    protected void onExtraAction() {
        CommonUtils.hideKeyboard(activity);
        stopPageNavigator();
        if(storageController!=null) storageController.showSaveDialogOrNewName();
    }

    @Override
    public void onViewUpdated() {
        // Only in the dimmed mode are the selection and presenter view reset and the error message
        // shown.
        if (prefs != null && prefs.isDimmed()) {
            clearEditorSelection();
            if(bookPresenter!=null) bookPresenter.resetView();
            showErrorRes(ResourceIds.error_message);
        }
    }

    @Override
    public void showSavedFile(File currentFile, String resultPath) {
        if(bookController!=null) bookController.saveFile(currentFile, resultPath);
    }

    @Override
    public void updateBook(Book book) {
        logDebug("displayBookOnUi");
        // A null book loads empty text instead.
        setTextAndResetEt(book != null ? book.getContent() : "");
    }

    @Override
    public void openFile(File file) {
    }

    @Override
    public void setBook(Book book) {

    }

    @Override
    public void onAddLine() {
        // When checkEmptyText reports the text as empty, nothing happens; otherwise speech stops
        // and the keyboard hides before the new_line string is inserted.
        if (checkEmptyText(getEditorText())) {
            return;
        }
        stopTtsNow();
        CommonUtils.hideKeyboard(activity);
        insertText(resources.getString(ResourceIds.new_line));
    }

    @Override
    public void openFilePath(String path) {
        if(bookPresenter!=null) bookPresenter.openDocument(path);
    }

    @Override
    public void onTextReady(String fileName, String text) {
        if(storageController!=null) storageController.saveAndShowText(fileName, text);
    }

    @Override
    public void openUri(Uri uri, String title, String path) {
        if(bookPresenter!=null)bookPresenter.onUriSelected(uri, title, path);
    }

    @Override
    public void openAudioFromNotification() {
        if(bookPresenter!=null)bookPresenter.openAudioFromNotification();
    }

    public boolean isBookHidden() {
        // False when there is no presenter; otherwise it returns the presenter's editor-clicked
        // flag.
        return bookPresenter!=null && bookPresenter.isEtClicked();
    }

    public void handleBackPressedNew() {
        logDebug("doHandleBackPressedNew VttvActivity");
        handleBackPressed();
    }

    @Override
    public void showInfoDialog(int helpTopic) {
        super.showInfoDialog(helpTopic);
    }

    @Override
    public void onHomeRequested() {
        onExitAppChosen();
    }

    @Override
    protected boolean shouldResumeOnStart() {
        // Resumes on start only when a handler exists and reports that the launch came from a
        // notification.
        return intentHandler != null && intentHandler.isFromNotification();
    }

    @Override
    public void openLastFile() {
        if(bookPresenter!=null) bookPresenter.openLastFile();
    }

    @Override
    public void onMenuAction() {
        // Set before finish() so the resulting onPause skips its own save; saveSession has
        // already saved.
        isPendingPause = true;
        saveSession();
        finish();
    }

    @Override
    public void reloadBook() {
        // Same sequence as onQuerySubmitted: view reset, speech stopped, then the presenter reruns
        // the search from the start with the editor text.
        String input = getEditorText();
        if (checkEmptyText(input)) return;
        if(pageNavigator!=null) pageNavigator.resetView();
        if(bookController!=null) bookController.stopTtsInternal();
        if(bookPresenter!=null) bookPresenter.rerunSearchFromStart(input);
    }

    @Override
    public void onQuerySubmitted(final String query) {
        String input = getEditorText();
        if (checkEmptyText(input)) {
            return;
        }
        if(pageNavigator!=null) pageNavigator.resetView();
        if(bookController!=null) bookController.stopTtsInternal();
        if(bookPresenter!=null) bookPresenter.handleQuerySubmitted(query, input);
    }

    @Override
    public void openSearch() {
        String input = getEditorText();
        if (checkEmptyText(input)) {
            return;
        }
        // beforeMenuAction runs only after the empty check passes; the file is then printed with
        // the storage controller and the editor text.
        beforeMenuAction();

        if (printHelper != null) {
            printHelper.printFile(storageController, input);
        }
    }

    @Override
    public boolean isSearchOpen() {
        // Returns the vibrate preference, or false without prefs.
        return prefs != null && prefs.isVibrateEnabled();
    }

    @Override
    public void saveSession() {
        if (bookPresenter != null) {
            // Saves directly without a task, unlike onAcceptPressed; onMenuAction calls this
            // before finishing.
            bookPresenter.saveTextNoTask(
                    getCurrentPath(), getEditorText());
        }
    }

    @Override
    public void openFavorites() {
        String text = getEditorText();
        // Tests with isEmptyText where onConfirm uses checkEmptyText; past that check, both close
        // the drawer and read with the timer.
        if (isEmptyText(text)) {
            return;
        }
        closeDrawer();
        if(bookPresenter!=null) bookPresenter.readAloudWithTimer(text);
    }

    @Override
    public void onConfirm() {
        String text = getEditorText();
        if (checkEmptyText(text)) {
            return;
        }
        closeDrawer();
        if(bookPresenter!=null) bookPresenter.readAloudWithTimer(text);
    }

    @Override
    public void openMessages() {
        String text = getEditorText();
        // Requires non-empty text and a ready TTS; otherwise the call does nothing. This variant
        // also closes menus, unlike openSupport.
        if (!isEmptyText(text) && !isTtsNotReady()) {
            closeDrawer();
            closeOptionsMenu();
            if(bookPresenter!=null)bookPresenter.readAloud(text);
        }
    }

    @Override
    public void openSupport() {
        String text = getEditorText();
        if (!isEmptyText(text) && !isTtsNotReady()) {
            closeDrawer();
            if(bookPresenter!=null)bookPresenter.readAloud(text);
        }
    }

    @Override
    public void onRefresh6() {

    }

    @Override
    public void onClearView() {

    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onReset2() {

    }

    @Override
    public void onDocumentOpened() {

    }

    @Override
    public void refreshBook() {
        // Restarts playback from the start through the presenter.
        if(bookPresenter!=null)bookPresenter.playFromStart();
    }

    @Override
    public void logout() {
        String text = getEditorText();
        if (checkEmptyText(text)) return;
        // Folders are ensured before the text is printed as HTML.
        beforeMenuAction();
        ensureAppFolders();
        if (printHelper != null) {
            printHelper.printHtml(text);
        }
    }

    @Override
    public void openSync() {
        // No empty-text check here; the raw editor text goes to sendUrl.
        beforeMenuAction();
        if (printHelper != null) {
            printHelper.sendUrl(getEditorText());
        }
    }

    @Override
    public void onNext2() {
        super.onNext2();
    }

    @Override
    protected void onShareAction(String text) {
        // Folders are ensured before printing, and the current path is sent along with the text.
        ensureAppFolders();
        if (printHelper != null) {
            printHelper.printText(getCurrentPath(), text);
        }
    }

    @Override
    public void openFeedback() {
        String text = getEditorText();
        if (checkEmptyText(text)) return;
        beforeMenuAction();
        // The share dialog gets the editor text only after the empty check and beforeMenuAction.
        showShareDialog(text);
    }

    @Override
    public void onAlternativeChosen() {
        String text = getEditorText();
        if (checkEmptyText(text)) return;
        // Passes non-empty editor text to onAppendText.
        onAppendText(text);
    }

    @Override
    public void openLogin() {
        String text = getEditorText();
        if (checkEmptyText(text)) return;
        // Sends the non-empty editor text to the presenter to be added as a calendar event.
        if(bookPresenter!=null)bookPresenter.addEventToCalendar(text);
    }

    @Override
    public void setFullscreen(boolean enabled) {
        // isEditable, the sticky preference and the second menu item's visibility change together;
        // isFullscreen reads isEditable back.
        this.isEditable = enabled;
        if (prefs != null) {
            prefs.setSticky(enabled);
        }
        if (optionsMenuHelper != null) {
            optionsMenuHelper.setSecondItemVisible(enabled);
        }
    }

    @Override
    public boolean isFullscreen() {
        return isEditable;
    }

    @Override
    public boolean isPrefSaveInSameView() {
        return isFullLayout;
    }

    @Override
    public void onValueChanged(int value) {
        // Play counts as allowed when there is no controller. The method returns unless play is
        // allowed and isEditing is set. A rendered book stops both speech paths and plays the
        // selection at value. Otherwise non-empty text goes to onMicDownPressed. For example, with
        // no controller, isEditing true, an unrendered book and non-empty text, onMicDownPressed
        // is called and does nothing, because of its own null guard.
        boolean canSaveStatus = true;
        if (bookController != null) {
            canSaveStatus = bookController.checkPlayAllowed();
        }
        if (!canSaveStatus || !isEditing) {
            return;
        }
        if (bookPresenter != null) {
            if (bookPresenter.isBookRendered()) {
                stopTtsNow();
                if(bookController!=null)bookController.stopSpeakingNow();
                bookPresenter.startPlayingInSelection(value);
                return;
            }
            String text = getEditorText();
            if (isEmptyText(text)) {
                return;
            }
            onMicDownPressed();
        }
    }

    @Override
    public void onPitchSeekChanged(int progress) {
        // Progress goes to setSpeed; onSeekChanged is the handler that calls setPitch.
        if (bookController != null) bookController.setSpeed(progress);
    }

    @Override
    public void onMicDownPressed() {
        if (bookController != null) bookController.onPlayPauseClicked();
    }

    @Override
    public void onPauseRequested() {
        if (bookController != null) bookController.stopPlaybackAll();
    }

    @Override
    public void onSeekChanged(int spinnerIndex) {
        if (bookController != null) bookController.setPitch(spinnerIndex);
    }

    @Override
    public void setProgressVisible(boolean action) {
        // The argument is unused; when prefs exist, the grid preference is always set to false.
        if (prefs != null)
            prefs.setShowGrid(false);
    }

    @Override
    public void onSeekTo(int browseIndex) {
        // Only acts when checkEmptyText reports the text as not empty.
        if (!checkEmptyText(getEditorText())) {
            CommonUtils.hideKeyboard(activity);
            if(bookPresenter!=null) bookPresenter.onSeekBarLinePositioned(browseIndex);
        }
    }

    @Override
    public void onPrevious() {
        // Both line-step handlers stop speech and hide the keyboard before moving; the presenter
        // plays the new line.
        if (checkEmptyText(getEditorText())) {
            return;
        }
        stopTtsNow();
        CommonUtils.hideKeyboard(activity);
        if(bookPresenter!=null)bookPresenter.moveToPreviousLineAndPlay();
    }

    @Override
    public void onNext() {
        if (checkEmptyText(getEditorText())) {
            return;
        }
        stopTtsNow();
        CommonUtils.hideKeyboard(activity);
        if(bookPresenter!=null)bookPresenter.moveToNextLineAndPlay();
    }

    @Override
    public boolean isPlaying() {
        // False without a controller; otherwise it returns isPlayAllowed.
        return bookController != null
                && bookController.isPlayAllowed();
    }

    @Override
    public void showTextFlag(String text, boolean preferenceChecked) {
        // Both forward to menuPresenter and do nothing when it is null.
        if (menuPresenter != null) {
            menuPresenter.openTvPlusWithFlag(text, preferenceChecked);
        }
    }

    @Override
    public void showPath(String path) {
        if (menuPresenter != null) {
            menuPresenter.openTvPlusWith(path);
        }
    }

    public void showPageInfo(int page, String text) {
        // Shows the page and text in the page navigator, if there is one.
        if(pageNavigator!=null) pageNavigator.setResultText(page, text);
    }

    @Override
    public void openAudioFile(String file) {
        // Opens the given file through the presenter's openPathFile.
        if(bookPresenter!=null) bookPresenter.openPathFile(file);
    }

    public void openHereExplorer() {
        if (menuPresenter != null) {
            menuPresenter.openExplorerHere();
        }
    }

    public void openExplorerFromMenu() {
        if (menuPresenter != null) {
            menuPresenter.openExplorer();
        }
    }

    @Override
    public void onCloseRequested() {
        // Non-empty editor text is spoken through speakEditorText after beforeMenuAction.
        String text = getEditorText();
        if (checkEmptyText(text)) {
            return;
        }
        beforeMenuAction();
        speakEditorText(text);
    }

    protected void speakEditorText(String text) {
        // Folders are ensured before speaking, and the current path is passed with the text to
        // speakWithLanguage.
        ensureAppFolders();
        speakInLanguage(getCurrentPath(), text);
    }

    private void speakInLanguage(String currentPath, String text) {
        if (bookController != null) {
            bookController.speakWithLanguage(currentPath, text);
        }
    }

    @Override
    public void playCurrentLine() {
        if(bookPresenter!=null) bookPresenter.playCurrentLine();
    }

    @Override
    public void onAcceptPressed() {
        logDebug("onClickNavSaveText VttvActivity");
        // The navigator stops and the keyboard hides before the empty check, so both happen even
        // for empty text.
        stopPageNavigator();
        CommonUtils.hideKeyboard(activity);
        String text = getEditorText();
        if (checkEmptyText(text)) {
            return;
        }
        beforeMenuAction();
        // Clearing isPendingPause makes sure the next pause is not skipped; the save then runs as
        // a task.
        isPendingPause = false;
        if(bookPresenter!=null) bookPresenter.saveTextWithTask(getCurrentPath(), text);
    }

    @Override
    public void onSyncRequested() {
        if(bookPresenter!=null) bookPresenter.onEditPressed(getCurrentPath());
    }

    @Override
    public void onResumeExtra() {
        stopPageNavigator();
        CommonUtils.hideKeyboard(activity);
        String text = getEditorText();
        if (checkEmptyText(text)) {
            return;
        }
        beforeMenuAction();
        // Same steps as onAcceptPressed, except that the presenter saves under a new name with
        // saveTextWithTaskAs.
        isPendingPause = false;
        if(bookPresenter!=null) bookPresenter.saveTextWithTaskAs(getCurrentPath(), text);
    }

    @Override
    public void openDownloads() {
        // Folders are ensured before the explorer opens at the app's location.
        beforeMenuAction();
        ensureAppFolders();
        openHereExplorer();
    }

    @Override
    public void onShareRequested() {
        // When runAction(5) is true, nothing happens. When replace is available, only the share
        // dialog is shown. Only otherwise does this fall through to openDownloads.
        if (runAction(5)) {
            return;
        }
        if (isReplaceAvailable()) {
            showShareDialog();
            return;
        }
        openDownloads();
    }

    @Override
    public void onSubmitRequested() {
        // Same gate as onShareRequested, with 6 and the go-to-line dialog, falling through to
        // onNextPressed.
        if (runAction(6)) {
            return;
        }
        if (isReplaceAvailable()) {
            showGoToLineDialog();
            return;
        }
        onNextPressed();
    }

    @Override
    public void onEditRequested() {
        // Clears the presenter's search query, the same as onDeleteRequested.
        if(bookPresenter!=null)bookPresenter.clearSearchQuery();
    }

    /**
     * Closing the search clears the query and its highlight.
     */
    @Override
    public void onDeleteRequested() {
        if(bookPresenter!=null)bookPresenter.clearSearchQuery();
    }

    @Override
    public void onClosed() {
        // Setting the clicked flag makes isBookHidden return true.
        if(bookPresenter!=null)bookPresenter.setEtClicked(true);
    }

    @Override
    public boolean isPrefsVisible() {
        return false;
    }

    @Override
    public void onUrlSubmitted(String filePath) {
        // Passes the submitted value to the presenter as a URL.
        if(bookPresenter!=null)bookPresenter.openUrl(filePath);
    }

    @Override
    public void avoidSavePositionsOnPause() {
        // Resets the presenter's stored position; onOpenActivity calls this before relaunching.
        if(bookPresenter!=null) bookPresenter.resetPrefPosition();
    }

    @Override
    public void onClose2() {
        super.onClose2();
    }

    /**
     * Speech with the stop timer begins: the timer starts when the preference sets one.
     */
    @Override
    public void onUpdate() {
        if(bookController!=null) bookController.resumeTtsNow();
    }

    @Override
    public void onMoreAction() {
        super.onMoreAction();
    }

    @Override
    public void showPageText(String text, int page) {
    }

    @Override
    public void hideDialogs() {
        // The logo comes from getIconResId and is set only when both the controller and its
        // toolbar exist.
        if (toolbarController != null && toolbarController.getToolbar() != null)
            toolbarController.getToolbar().setLogo(getIconResId());
    }

    @Override
    public void onVolumeConfirmed() {
        if (activity == null) {
            return;
        }
        Resources res = activity.getResources();

        String[] items = res.getStringArray(ArrayIds.select_items);

        int selected = getSelectedIndex();
        AlertDialog alert = getSelectionAlertDialog(items, selected);

        // applyFullWidth runs after show(), so it works on the window of a dialog that is already
        // shown.
        alert.show();
        DialogWindowHelper.applyFullWidth(alert);
    }

    private int getSelectedIndex() {
        // Falls back to index 0 without prefs.
        return prefs != null ? prefs.getBitDepthIndex() : 0;
    }

    /**
     * Holds the choice while the dialog is open. It is seeded with the initial index, so OK
     * without a tap saves that index: with prefs index 2, pressing OK straight away calls
     * setBitDepth(2).
     */
    private int selectedItem;

    /**
     * Both buttons call openResults and then dismiss; only the positive button writes the choice
     * to prefs.
     */
    private AlertDialog getSelectionAlertDialog(String[] items, int selectedIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        selectedItem = selectedIndex;

        builder.setTitle(ResourceIds.select_item);
        builder.setIcon(android.R.drawable.ic_menu_preferences);
        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                logDebug("item " + item);
                selectedItem = item;
            }
        });

        builder.setPositiveButton(ResourceIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logDebug("which " + which);
                if (prefs != null) prefs.setBitDepth(selectedItem);
                openResults();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(ResourceIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openResults();
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    protected int getLayoutResId() {
        // The partial-scroll layout is used only when scrollPartialKey equals the scroll_partial
        // string; a null key or null resources gives the default layout.
        String string = scrollPartialKey;
        if (string != null && resources != null) {
            boolean isScrollPartial = string.equals(resources.getString(ResourceIds.scroll_partial));
            if (isScrollPartial) {
                return LayoutRes.layout_scroll_partial;
            } else {
                return LayoutRes.layout_default;
            }
        } else {
            return LayoutRes.layout_default;
        }
    }

    @Override
    public void hideProgressView() {
        logDebug("stopScreenOnIfPrefScreenOnWhileLoadingFile");
        // The screen-on flag is touched only when no flag is pending and the haptic preference is
        // on; this method clears it and onShow sets it.
        if (!hasPendingFlag) {
            if (prefs != null && prefs.isHapticEnabled()) {
                setFlagScreenOff();
            }
        }
    }

    @Override
    public void onHideProgress() {
    }

    @Override
    public void onShow() {
        logDebug("startScreenOnIfPrefScreenOnWhileLoadingFile");
        if (!hasPendingFlag) {
            if (prefs != null && prefs.isHapticEnabled()) {
                setFlagScreenOn();
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return ResourceIds.app_name;
    }

    /**
     * A change typed through the shortcut keyboard counts as a click in the editor.
     */
    @Override
    public void markChanged(boolean changed) {
        // Copies the argument into the presenter's clicked flag, which isBookHidden reads.
        if(bookPresenter!=null) bookPresenter.setEtClicked(changed);
    }

    @Override
    public void showLastFileHint() {
        showErrorRes(ResourceIds.last_file_hint);
    }

    protected int getIconResId() {
        // Uses the message builder's icon when one exists, otherwise the default toolbar icon.
        return (messageBuilder != null) ? messageBuilder.getIconResId() : ResourceIds.toolbar_default;
    }

    @Override
    protected void updateNavigationBar() {
        // Passes showDetails and isEnabledFlag to the presenter as display flags.
        if(bookPresenter!=null) bookPresenter.setDisplayFlags(showDetails, isEnabledFlag);
    }

    @Override
    protected void buildOptionsMenu(Menu menu) {
        updateMenuItems(menu);
    }

    protected void handleBackPressed() {
        logDebug("onBackPressedVttvActivity");
        CommonUtils.hideKeyboard(activity);
        stopPageNavigator();
        // When replace is available, the exit dialog is shown and onClosing is skipped.
        if (isReplaceAvailable()) {
            showExitDialog();
            return;
        }
        onClosing();
    }

    @Override
    public void onClosing() {
        logDebug("finishOrMakeIntentOtherActivity VTTVActivity");
        super.onClosing();
        // The base closing runs first, then the intent handler is paused.
        if(intentHandler!=null)intentHandler.onPause();
    }

    @Override
    public void onPathChanged(String path) {
        // Passes the new path to the presenter's increasePosition.
        if(bookPresenter!=null)bookPresenter.increasePosition(path);
    }

}
