/*
 * Runs a book reader screen that routes each reader action to one of three displays: the base
 * editor while editing (isEditBook), the EditorHost pager in pager mode (isPagerMode), or the base
 * editor as a plain page view. Most routing methods test isEditBook before isPagerMode, so editing
 * always wins over pager mode. The mode flags are read from prefs in initVariablesPrefs, and
 * changes to them go through setPagerMode, onShuffleToggled, onLockToggled and setOption1. The
 * ProgressPanel is built in initControllers and released in releaseSubclassResources. The
 * PdfToggleController exists only between onRefresh6 and onHideProgress, and the lifecycle methods
 * pause and resume it when it exists.
 */
package com.valrelin.vttvfull.vttv.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import app.book.TxtPdfBookReader;
import app.ui.CommonUtils;
import app.ui.DialogWindowHelper;
import app.ui.ShareIntents;
import editor.EditorHost;
import app.drawer.MainMenuPresenter;
import app.ui2.MessageBuilder;
import app.model.Book;
import app.model.Page;
import app.model.TaskData;
import app.pdf.PdfToggleController;
import app.progress.ProgressPanel;
import app.reader2.HighlightSpanTracker;
import app.reader2.ReaderPresenter;
import app.resources.LayoutRes;
import app.resources.StringIds;

public class TvPlusActivity extends VttvActivity implements ProgressPanel.ProgressListener,
        EditorHost.EditorListener,
        PdfToggleController.ToggleCallback {

    private static final String TAG = "TvPlusActivity";

    /**
     * Pager host. It is null until initViewPagerUiIfNull builds it and again after
     * destroyViewPagerUi, so every use is guarded by a null check.
     */
    private EditorHost viewPagerUi;

    /**
     * Loaded from prefs.isSearchEnabled() in initVariablesPrefs and written back in
     * setPagerMode, so the mode survives restarts.
     */
    private boolean isPagerMode;
    /**
     * Set from prefs.isAudioFocus(), onLockToggled, setOption1 and isSpecialMode.
     * Returned by both isOption1Enabled and hasExtraBar.
     */
    private boolean lastFileFlag;
    /**
     * True only between a successful onEditRequested and onCloseRequested.
     */
    private boolean isEditBook;

    /**
     * Page loader panel. It is built once in initControllers and released and nulled in
     * releaseSubclassResources, so each use checks for null.
     */
    private ProgressPanel pageLoader;
    /**
     * Starts true, then is replaced by prefs.isHighlightEnabled() and by onShuffleToggled.
     * updatePageLoader applies it to the loader's visibility.
     */
    private boolean pageLoadingEnabled = true;

    /**
     * Created by onRefresh6 and released and set to null by onHideProgress, so every use
     * checks for null first.
     */
    private PdfToggleController pdfHelper = null;

    /**
     * Both launchers start this activity through ShareIntents. They differ only in the
     * ShareIntents helper they call.
     */
    public static void launch(Activity activity) {
        ShareIntents.startActivity(activity, TvPlusActivity.class);
    }

    public static void launchNoExtras(Activity activity) {
        ShareIntents.startActivityWithPrefs(activity, TvPlusActivity.class);
    }

    /**
     * Passes the path as the PARAM_ABSOLUTE_PATH_SELECTED extra. FLAG_ACTIVITY_CLEAR_TOP means
     * that if an instance is already in the task, the activities above it are finished and this
     * intent goes to that instance.
     */
    public static void launchWithPath(Activity activity, String absolutePath) {
        CommonUtils.logInfo(TAG, "makeIntentPathSelected");
        Intent intent = new Intent(activity, TvPlusActivity.class);
        intent.putExtra("PARAM_ABSOLUTE_PATH_SELECTED", absolutePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ShareIntents.sendIntent(activity, intent);
    }

    /**
     * Same as launchWithPath, but also carries PARAM_IS_LAST_FILE.
     */
    public static void launchWithPathAndLastFile(Activity activity, String absolutePath, boolean isLastFile) {
        CommonUtils.logInfo(TAG, "makeIntentPathSelectedAndLastFile");

        Intent intent = new Intent(activity, TvPlusActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PARAM_ABSOLUTE_PATH_SELECTED", absolutePath);
        intent.putExtra("PARAM_IS_LAST_FILE", isLastFile);

        ShareIntents.sendIntent(activity, intent);
    }

    /**
     * Shows the pager and turns print mode off. switchToNormal does the reverse.
     */
    private void enablePagerUi() {
        if (null != viewPagerUi) {
            viewPagerUi.setVisible(true);
        }
        setPrintMode(false);
    }

    /**
     * The task data is built only when a storage controller exists. Otherwise the controller gets
     * a null TaskData.
     */
    private void createPdfHelper() {
        TaskData taskData = null;
        if(null != storageController) {
            taskData = new TaskData(storageController.getCurrentFile());
        }

        pdfHelper = new PdfToggleController(activity, context, pageSize, pageSpacing, taskData, this);
    }

    private void initPageLoader() {
        pageLoader = new ProgressPanel(activity, this);
        pageLoader.init();
    }

    /**
     * Builds the pager host at startup only when the saved mode is pager mode. Otherwise it is
     * created later by applyInfoDialogChoice.
     */
    private void refreshViewPagerIfNeeded() {
        if (isPagerMode) {
            initViewPagerUiIfNull();
        }
    }

    /**
     * Reuses an existing host. The log gets a "...NEW" suffix only when a new host is built and
     * initialised with the current isEditing value.
     */
    private void initViewPagerUiIfNull() {
        String msg = "initViewPagerUiIfNull";
        if (null == viewPagerUi) {
            msg += "...NEW";
            viewPagerUi = new EditorHost(activity, context, resources, prefs,
                    skipCount, this);
            viewPagerUi.init(isEditing, false);
        }
        logDebug(msg);
    }

    /**
     * Nulls the field even when it was already null, so later null checks treat the pager as gone.
     */
    private void destroyViewPagerUi() {
        logDebug("destroyViewPagerUi");
        if (null != viewPagerUi) viewPagerUi.release();
        viewPagerUi = null;
    }

    /**
     * Keeps the PDF helper on the page the reader shows. It does nothing before onRefresh6 or
     * after onHideProgress.
     */
    private void notifyPageChanged(int pageNumber) {
        if (pdfHelper != null) pdfHelper.setPage(pageNumber);
    }

    /**
     * The field is set before the preference and the UI, so code run from super.onStarToggled sees
     * the new mode.
     */
    private void setPagerMode(boolean enabled) {
        isPagerMode = enabled;
        if (prefs != null) prefs.setShowLabels(enabled);
        // Keeps the first menu item's check mark matching the pager mode.
        if (optionsMenuHelper != null) optionsMenuHelper.setFirstItemChecked(enabled);
        super.onStarToggled(enabled);
    }

    /**
     * Reached only from back presses in edit mode. With no usable book it resets the navigator and
     * exits. Otherwise it just leaves edit mode through onCloseRequested.
     */
    private void handleBackNavigation() {
        boolean bookEmpty = null == bookPresenter || !bookPresenter.isBookOk();
        if (bookEmpty) {
            if (null != pageNavigator) pageNavigator.resetView();
            onExitRequested();
        } else {
            onCloseRequested();
        }
    }

    /**
     * Confirmation dialog before pager mode is turned on. Accept applies the choice. Cancel only
     * dismisses, so pager mode stays off. Title and message fall back to empty strings when no
     * messageBuilder exists.
     */
    private void showInfoDialog(final boolean cardSelected) {
        if (activity == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        String title = "";
        String msg = "";

        MessageBuilder msgBuilder = messageBuilder;
        if (msgBuilder != null) {
            title = msgBuilder.getTitle();
            msg = msgBuilder.getSubtitle();
        }

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(StringIds.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyInfoDialogChoice(cardSelected);
                if (dialog != null) dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.show();
        }

        // Full width is applied after show(). Any exception from the helper is only logged, so the
        // dialog still stays on screen.
        try {
            DialogWindowHelper.applyFullWidth(alertDialog);
        } catch (Exception e) {
            logDebug("KO e " + e);
        }
    }

    /**
     * The order matters: the mode flag and preference come first, then the pager host is built,
     * then updateModeState(true) makes it visible and displays the book, and finally the PDF
     * helper is reset.
     */
    private void applyInfoDialogChoice(boolean cardSelected) {
        setPagerMode(cardSelected);
        initViewPagerUiIfNull();
        updateModeState(true);

        pauseRendering();
    }

    /**
     * Despite the name, this calls reset, not pause, on the PDF helper.
     */
    private void pauseRendering() {
        if (null != pdfHelper) pdfHelper.reset();
    }

    /**
     * Reloads the session from the editor text or from the current book's content. Each button
     * checks its source before resetFileState, so an empty editor or a missing book leaves the
     * session untouched.
     */
    private void showNavigateDialog() {
        if (activity == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringIds.reload_dialog_title);
        builder.setMessage(StringIds.reload_dialog_message);

        builder.setPositiveButton(StringIds.use_current_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read again at click time, because the editor may have changed since
                // onFilterRequested checked it.
                String input = getEditorText();
                if (checkEmptyText(input)) return;

                resetFileState();
                loadText(input);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringIds.use_book_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a presenter the book is treated as missing, so the user sees
                // no_book_loaded instead of a crash.
                Book contentBook = bookPresenter != null ? bookPresenter.getBook() : null;
                if (contentBook == null) {
                    showErrorRes(StringIds.no_book_loaded);
                    return;
                }

                resetFileState();
                loadText(contentBook.getContent());

                dialog.dismiss();
            }
        });
        builder.setNeutralButton(StringIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.show();
        }

        try {
            DialogWindowHelper.applyFullWidth(alertDialog);
        } catch (Exception e) {
            logDebug("ko " + e);
        }
    }

    //----------------------------------------------------------------------------------

    protected int getLayoutId() {
        return StringIds.tv_plus_activity;
    }

    /**
     * Loads the pager's default book, while onPrevious2 loads a blank one. Both clear the
     * page loader.
     */
    @Override
    public void onClearView() {
        logDebug("beforeGetBookThread");

        // The loading text joins loading and please_wait with a newline. It is an empty string
        // when resources is null.
        showLoadMessage(resources != null
                ? resources.getString(StringIds.loading) + "\n" + resources.getString(StringIds.please_wait)
                : "");

        if (null != viewPagerUi) viewPagerUi.loadDefaultBook();
        if(null != pageLoader) pageLoader.showLoading();
    }

    @Override
    protected boolean canUseAbsolutePath(Activity activity, Intent intent) {
        return false;
    }

    @Override
    void handleInitialDialog() {
    }

    @Override
    public void onHomeRequested() {
        // In edit mode the help dialog covers editing. Otherwise it shows the messageBuilder help
        // body, or an empty body when there is no builder.
        if (isEditBook) {
            showDialogStrings(resources.getString(StringIds.help_edit_title),
                    resources.getString(StringIds.help_edit_body));
            return;
        }

        MessageBuilder msgBuilder = messageBuilder;
        String msgHelp = msgBuilder != null ? msgBuilder.getHelpBody() : "";
        showDialogMessage(StringIds.help_title, msgHelp);
    }

    @Override
    public void onPrevPressed() {
        // Does nothing while the shown text is empty, and stops speech before moving. In edit mode
        // it hides the keyboard and calls the NoPlay variant. Otherwise it calls
        // moveToPreviousPage.
        String inputText = getEditorText();
        if (isEmptyText(inputText)) return;

        stopTtsNow();

        if (isEditBook) {
            CommonUtils.hideKeyboard(activity);
            if (bookPresenter != null) bookPresenter.moveToPreviousPageNoPlay();
        } else {
            if (bookPresenter != null) bookPresenter.moveToPreviousPage();
        }
    }

    @Override
    public void appendText(String text) {
        // In pager mode outside editing, the text goes to the pager through setText rather than
        // being appended by the base class.
        if (isEditBook) {
            super.appendText(text);
        } else if (isPagerMode) {
            if (viewPagerUi != null) {
                viewPagerUi.setText(text);
            }
        } else {
            super.appendText(text);
        }
    }

    @Override
    public void onAddLine() {
        // In edit mode this moves the presenter to the next line after stopping speech. Otherwise
        // the base handler runs only when there is text.
        if (isEditBook) {
            stopTtsNow();
            CommonUtils.hideKeyboard(activity);
            if (bookPresenter != null) bookPresenter.moveToNextLine();
        } else if (!isEmptyText(getEditorText())) {
            super.onAddLine();
        }
    }

    @Override
    public void onSeekChanged(int progress) {
        // The seek bar progress goes straight to setRate without scaling. onPitchSeekChanged
        // passes its value to setVolume the same way.
        if (null != bookController) bookController.setRate(progress);
    }

    @Override
    public void onSyncRequested() {
        // checkEmptyText guards the call, so onEditPressed only runs with text present. It gets
        // the current path.
        String inputText = getEditorText();
        if (checkEmptyText(inputText)) return;

        if (bookPresenter != null) bookPresenter.onEditPressed(getCurrentPath());
    }

    @Override
    public void onPlayPressed() {
        String inputText = getEditorText();
        if (isEmptyText(inputText)) return;

        stopTtsNow();

        if (isEditBook) {
            CommonUtils.hideKeyboard(activity);

            if (bookPresenter != null) bookPresenter.moveToNextPageNoPlay();
        } else {
            if (bookPresenter != null) bookPresenter.moveToNextPage();
        }
    }

    /**
     * The play button reads from the current line, or pauses while reading. The first tap also
     * starts the engine, which reads once it is ready (see isPlaying).
     */
    @Override
    public void onMicDownPressed() {
        if (null != bookController) bookController.togglePlayback();
    }

    /**
     * The lower button is the reader's play button in mic-down mode too, so the book is read once
     * the engine is ready whenever one is shown.
     */
    @Override
    public boolean isPlaying() {
        return bookPresenter != null && bookPresenter.isBookRendered();
    }

    /**
     * Finishing the view only stops speech.
     */
    @Override
    public void onViewDone() {
        stopTtsNow();
    }

    @Override
    public void onValueChanged(int index) {
        // Ignored until the book is rendered. Both speech paths are stopped before reading starts
        // again at the chosen index, so two voices never overlap.
        if (bookPresenter != null && bookPresenter.isBookRendered()) {
            stopTtsNow();
            if (bookController != null) bookController.stopSpeakingNow();

            bookPresenter.startPlayingInSelection(index);
        }

    }

    @Override
    public void onBookPageCount(int count) {
        // The loader gets the new count before the base class handles it.
        if (pageLoader != null) pageLoader.update(count);
        super.onBookPageCount(count);
    }

    @Override
    public void onPauseRequested() {
        closeDrawer();
        if (bookPresenter != null) bookPresenter.playCurrentLineCdt();
    }

    @Override
    public void playLineOnInit() {
        // Differs from onPauseRequested only in calling resetSpeech before the current line is
        // played.
        closeDrawer();
        resetSpeech();
        if (bookPresenter != null) {
            bookPresenter.playCurrentLineCdt();
        }

    }

    /**
     * In edit mode the position is passed on as the line to edit. Otherwise it is ignored while the
     * editor text is empty.
     */
    @Override
    public void onSeekTo(int position) {
        if (isEditBook) {
            CommonUtils.hideKeyboard(activity);

            if (bookPresenter != null) bookPresenter.onStopSeekBarLineEditing(position);
        } else if (!isEmptyText(getEditorText())) {
            super.onSeekTo(position);
        }
    }

    @Override
    public void onPitchSeekChanged(int progress) {
        if (null != bookController) bookController.setVolume(progress);
    }

    @Override
    public void handleBackPressed() {
        // All back handling goes to onBackPressedTvPlus.
        String msg = "doHandleBackPressedNew -TVPlusActivity";
        logInfo(msg);

        onBackPressedTvPlus();
    }

    @Override
    public void onShareRequested() {
        // The navigator is stopped first. Then the share dialog opens when replacing is available,
        // and the downloads view opens when it is not.
        stopPageNavigator();

        if (isReplaceAvailable()) {
            showShareDialog();
        } else {
            openDownloads();
        }
    }

    /**
     * The processing notice is shown before the base work starts. The same pattern appears in
     * openSearch, openTheme, openFeedback, logout and onResumeExtra.
     */
    @Override
    public void onAcceptPressed() {
        logInfo("onClickNavSaveText TvPlusActivity");
        showError(resources.getString(StringIds.processing));
        super.onAcceptPressed();
    }

    @Override
    public void onSubmitRequested() {
        // Offers the go-to-line dialog when replacing is available, and otherwise moves on with
        // onNextPressed.
        if (isReplaceAvailable()) {
            showGoToLineDialog();
        } else {
            onNextPressed();
        }
    }

    @Override
    protected boolean checkIntentRedirect(Activity activity, Intent intent) {
        return false;
    }

    @Override
    public void openSearch() {
        showError(resources.getString(StringIds.processing));
        super.openSearch();
    }

    @Override
    public void openTheme() {
        showError(resources.getString(StringIds.processing));
        super.openTheme();
    }

    @Override
    public void onDocumentOpened() {
    }

    @Override
    public void openFeedback() {
        showError(resources.getString(StringIds.processing));
        super.openFeedback();
    }

    @Override
    public void saveSession() {
        // Dialogs are hidden first. getEditorText gives the pager page in pager mode, so that text
        // is saved under the current path.
        hideDialogs();

        String inputText = getEditorText();
        String path = getCurrentPath();
        if (bookPresenter != null) bookPresenter.saveEditedText(path, inputText);
    }

    @Override
    public void setBook(Book book) {
        // Neither setBook nor updateBook checks isEditBook. In pager mode, setBook only fills the
        // adapter, while updateBook also selects a page.
        if (isPagerMode) {
            if (viewPagerUi != null) {
                viewPagerUi.initAdapter(book);
            }
        } else {
            showPageText(book);
        }
    }

    @Override
    public void updateBook(Book book) {
        if (isPagerMode) {
            if (viewPagerUi != null) {
                viewPagerUi.initAdapterAndSelect(book);
            }
        } else {
            showPageText(book);
        }
    }

    @Override
    public void showPageText(String pageText, int page) {
        // Three branches. Edit mode loads the text into the editor and returns early, so the PDF
        // helper is not moved while editing. Pager mode only moves the pager. Plain mode loads the
        // text and tells the presenter which page is selected.
        String msg = "displayCurrentPage, pageIndex " + page + ", "
                + "mPagerOrET " + isPagerMode + " "
                + "mIsEditBook " + isEditBook;
        logInfo(msg);

        if (isEditBook) {
            loadText(pageText);
            if (bookPresenter != null) bookPresenter.onPageSelectedEditing(page);
            return;
        } else if (isPagerMode) {
            if (viewPagerUi != null) {
                viewPagerUi.setCurrentPage(page);
            }
        } else {
            loadText(pageText);
            if (bookPresenter != null) bookPresenter.handlePageSelected(page);
        }

        notifyPageChanged(page);
    }

    /**
     * Ignored while the editor text is empty. Edit mode selects in the editor, and otherwise the
     * position is passed to onPageSeekStopped.
     */
    @Override
    public void onItemSelected2(int position) {
        if (!isEmptyText(getEditorText())) {
            if (bookPresenter != null) {
                if (isEditBook) {
                    CommonUtils.hideKeyboard(activity);
                    bookPresenter.onPageSeek(position);
                } else {
                    bookPresenter.onPageSeekStopped(position);
                }
            }
        }
    }

    @Override
    public void refreshSettings() {
        // Refreshing settings here only updates the help panel state.
        refreshHelpPanelState();
    }

    @Override
    public void setCurrentPage(int page) {
        // Only the loader is told the page. getCurrentPage reads the presenter and returns 0 when
        // there is none.
        if (null != pageLoader) pageLoader.setCurrent(page);
    }

    @Override
    public int getCurrentPage() {
        return bookPresenter != null ? bookPresenter.getCurrentPageIndex() : 0;
    }

    @Override
    public void setPageIndex(int index) {
        if (pageLoader != null) pageLoader.setPosition(index);
    }

    @Override
    public boolean isSearchOpen() {
        // Always false for this activity.
        return false;
    }

    /**
     * In pager mode outside edit mode, this and the span methods below go only to the pager host
     * and do nothing when it is null. Otherwise they go to the base view.
     */
    @Override
    public void setHighlightSpan(ForegroundColorSpan foregroundSpan,
                                 int selectionStartIndex,
                                 int selectionEndIndex) {

        if (!isEditBook && isPagerMode) {
            if (viewPagerUi != null) {
                viewPagerUi.applyBackgroundSpan(foregroundSpan,
                        selectionStartIndex, selectionEndIndex);
            }
        } else {
            super.setHighlightSpan(foregroundSpan, selectionStartIndex, selectionEndIndex);
        }
    }

    @Override
    public void removeHighlightSpan(ForegroundColorSpan backgroundSpan) {
        if (!isEditBook && isPagerMode) {
            if (viewPagerUi != null) {
                // In pager mode, removing a highlight is done through the host's applyForeground.
                viewPagerUi.applyForeground(backgroundSpan);
            }
        } else {
            super.removeHighlightSpan(backgroundSpan);
        }
    }

    @Override
    public void applyFocusSpan(ForegroundColorSpan foregroundSpan,
                               int selectionStartIndex,
                               int selectionEndIndex) {

        if (!isEditBook && isPagerMode) {
            if (viewPagerUi != null) {
                viewPagerUi.applyColorSpan(foregroundSpan,
                        selectionStartIndex, selectionEndIndex);
            }
        } else {
            super.applyFocusSpan(foregroundSpan, selectionStartIndex, selectionEndIndex);
        }
    }

    @Override
    public void applyColorSpan(ForegroundColorSpan foreground,
                                 int[] selectionsLentgh) {

        // The selection lengths array reaches the pager or the base class unchanged.
        if (!isEditBook && isPagerMode) {
            if (viewPagerUi != null) {
                viewPagerUi.applyColorSpans(foreground, selectionsLentgh);
            }
        } else {
            super.applyColorSpan(foreground, selectionsLentgh);
        }
    }

    @Override
    public void removeColorSpan(ForegroundColorSpan backgroundSpan) {
        if (!isEditBook && isPagerMode) {
            if (viewPagerUi != null) {
                viewPagerUi.removeSpan4(backgroundSpan);
            }
        } else {
            super.removeColorSpan(backgroundSpan);
        }
    }

    @Override
    protected void releaseSubclassResources() {
        // The base resources are released first. Then the loader and the pager host are nulled so
        // later guarded calls skip them.
        super.releaseSubclassResources();

        if (null != pageLoader) pageLoader.release();
        pageLoader = null;

        destroyViewPagerUi();
    }

    @Override
    public void onLockToggled(boolean lock) {
        // The flag is set before super, so any isOption1Enabled or hasExtraBar call that super
        // makes sees the new value.
        lastFileFlag = lock;
        super.onLockToggled(lock);
    }

    @Override
    public boolean isOption1Enabled() {
        return lastFileFlag;
    }

    /**
     * Turning on only opens the confirmation dialog, and the mode changes on accept. Turning off
     * applies at once. updateModeState(false) copies the pager text into the editor before
     * destroyViewPagerUi, and that order keeps the text from being lost.
     */
    @Override
    public void onStarToggled(boolean selected) {
        if (selected) {
            showInfoDialog(selected);
        } else {
            setPagerMode(selected);
            updateModeState(false);
            destroyViewPagerUi();
            pauseRendering();
        }
    }

    @Override
    public void setOption0(boolean isOpaque) {
    }

    @Override
    protected void applyNormalMode() {
        // After the base normal mode, the loader visibility is applied again and the pager or
        // print view is chosen from isPagerMode.
        super.applyNormalMode();
        updatePageLoader();
        if (isPagerMode) {
            enablePagerUi();
        } else {
            switchToNormal();
        }
    }

    @Override
    public void onContentUpdated() {
        if (bookPresenter != null) bookPresenter.onItemInstantiated();
    }

    @Override
    public void setOption18(boolean isOpaque) {
    }

    @Override
    protected void onExtraAction() {
        // In edit mode this starts playback, except with the full layout, where an "edit mode not
        // available" error is shown. Outside edit mode it opens the file save dialog.
        CommonUtils.hideKeyboard(activity);
        stopPageNavigator();

        if (isEditBook) {
            if (isFullLayout) {
                showError(resources.getString(StringIds.edit_mode)
                        + " " + resources.getString(StringIds.not_available));
                return;
            }

            if (null != storageController) storageController.startPlayback();
        } else {
            if (null != storageController) storageController.showFileSaveDialog();
        }
    }

    @Override
    public void setOption19(boolean isOpaque) {
    }

    /**
     * Shows the book's current page, or the load-book prompt when the book is null.
     */
    private void showPageText(Book book) {
        String msgDriveLoad = resources.getString(StringIds.load_book);
        loadText((null != book) ? book.getPageText() : msgDriveLoad);

        if (null != bookPresenter) bookPresenter.onItemInstantiated();
    }

    private void resumeRender() {
        // resumeRender and stopRender map to the helper's resume and pause. Neither does anything
        // when no helper exists.
        if (null != pdfHelper) pdfHelper.resume();
    }

    private void stopRender() {
        if (null != pdfHelper) pdfHelper.pause();
    }

    @Override
    public void onPlaybackStarted() {
        // Only acts when isEnabledFlag is set, closing the drawer and resetting the controller
        // status.
        if (isEnabledFlag) {
            closeDrawer();
            if (null != bookController) bookController.resetStatus();
        }
    }

    @Override
    protected ReaderPresenter createBookReader() {
        // The reader starts with an empty Book. Its highlight tracker calls back into this
        // activity, which routes spans to the pager or the base view.
        return new ReaderPresenter(
                resources, prefs,
                showDetails, isEnabledFlag, new Book(),
                new HighlightSpanTracker(getHighlightSpan(), this), this
        );
    }

    @Override
    protected void beforeMenuAction() {
        // Rendering is stopped before the base menu action, and the loader visibility is set again
        // after it.
        stopRender();
        super.beforeMenuAction();
        updatePageLoader();
    }

    @Override
    public void setOption2(boolean isOpaque) {
    }

    @Override
    public String getEditorText() {
        // The pager is read only in pager mode outside editing. A missing host gives "", so
        // callers that test isEmptyText treat it as no text.
        String inputText;

        if (isEditBook) {
            inputText = super.getEditorText();
        } else {
            if (isPagerMode) {
                inputText = viewPagerUi != null ? viewPagerUi.getCurrentText() : "";
            } else {
                inputText = super.getEditorText();
            }
        }

        return inputText;
    }

    @Override
    public void logout() {
        showError(resources.getString(StringIds.processing));
        super.logout();
    }

    @Override
    public void onResumeExtra() {
        showError(resources.getString(StringIds.processing));
        super.onResumeExtra();
    }

    @Override
    public void onShuffleToggled(boolean isOpaque) {
        // The value is stored so that updatePageLoader, hasSidePanel and buildOptionsMenu use it
        // later.
        pageLoadingEnabled = isOpaque;
        if (pageLoader != null) {
            pageLoader.setVisible(isOpaque);
        }

        setSpellCheckVisible(isOpaque);
        super.onShuffleToggled(isOpaque);
    }

    @Override
    public void onPdfClosed(boolean isPdf) {
        // Print mode follows the flag given by the PDF toggle controller.
        setPrintMode(isPdf);
    }

    /**
     * In edit mode, back leaves editing or exits. Otherwise it shows the exit dialog when
     * replacing is available, and closes when it is not.
     */
    private void onBackPressedTvPlus() {
        logInfo("onBackPressedTVPlusActivity");

        CommonUtils.hideKeyboard(activity);
        stopPageNavigator();

        if (isEditBook) {
            handleBackNavigation();
        } else {
            if (isReplaceAvailable()) {
                showExitDialog();
            } else {
                onClosing();
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return StringIds.load_book;
    }

    @Override
    public boolean useOfflineInfo() {
        // Always true for this activity.
        return true;
    }

    /**
     * Copies the pager's current page into the base editor. It is used whenever the pager is
     * hidden so the editor shows the same text.
     */
    private void updateViewPagerText() {
        if (viewPagerUi != null) {
            loadText(viewPagerUi.getCurrentText());
        }
    }

    private void switchToNormal() {
        if (viewPagerUi != null) {
            viewPagerUi.setVisible(false);
        }

        setPrintMode(true);
    }

    private void updatePageLoader() {
        if (pageLoader != null) {
            pageLoader.setVisible(pageLoadingEnabled);
        }
    }

    /**
     * Despite its name, the parameter picks the pager (true) or the plain view (false). Each
     * branch ends by showing a messageBuilder label as a message, the title or the close label.
     */
    private void updateModeState(boolean isPdf) {
        if (isPdf) {
            enablePagerUi();

            if (bookPresenter != null) bookPresenter.displayBook();
            if (messageBuilder != null) showError(messageBuilder.getTitle());
        } else {
            switchToNormal();

            updateViewPagerText();
            if (bookPresenter != null) bookPresenter.refreshCurrentLine();

            if (messageBuilder != null) showError(messageBuilder.getCloseLabel());
        }
    }

    @Override
    protected void initProjectMenuHelper() {
        // The menu presenter gets messageBuilder, which can be null here.
        optionsMenuHelper = new MainMenuPresenter(activity, context, messageBuilder);
    }

    @Override
    protected boolean hasSidePanel() {
        // The side panel follows the page loader flag, and the extra bar follows lastFileFlag.
        return pageLoadingEnabled;
    }

    @Override
    protected boolean hasExtraBar() {
        return lastFileFlag;
    }

    /**
     * onPaused, onResumed and onReady2 are left empty.
     */
    @Override
    public void onPaused() {
    }

    @Override
    public void onResumed() {
    }

    @Override
    public void onReady2() {

    }

    @Override
    public void onRestore() {
        closeDrawer();
        // The IfLoaded variant is used on restore. playCurrentLine below uses the Normal variant.
        if (bookPresenter != null) bookPresenter.playCurrentLineCdtIfLoaded();
    }

    @Override
    public void playCurrentLine() {
        closeDrawer();
        if (bookPresenter != null) bookPresenter.playCurrentLineNormal();
    }

    @Override
    public void onHideProgress() {
        // Release then null. Calling it twice, as onDestroy may after the controller has already
        // released it, does nothing the second time.
        logInfo("destroyPdfRendererApi");

        if (null != pdfHelper) pdfHelper.release();
        pdfHelper = null;
    }

    @Override
    public void onPrevious2() {
        logDebug("beforeGetBookThread");

        // Unlike onClearView, only the loading line is shown, with no please_wait.
        showLoadMessage(null != resources ? resources.getString(StringIds.loading) : "");
        if (null != viewPagerUi) viewPagerUi.loadBlankBook();
        if(null != pageLoader) pageLoader.showLoading();
    }

    @Override
    public void onPageAppended(Page page) {
        // Pages are dropped when no pager host exists.
        if (viewPagerUi != null) viewPagerUi.addPage(page);
    }

    @Override
    public void onTaskUpdate(TaskData taskData) {
        if (bookPresenter != null) bookPresenter.startLoadTask(taskData);
    }

    @Override
    protected void initVariablesPrefs() {
        // super runs first. Without prefs the defaults remain: pager mode off, page loader on and
        // lastFileFlag off.
        super.initVariablesPrefs();

        if (null != prefs) {
            isPagerMode = prefs.isSearchEnabled();
            pageLoadingEnabled = prefs.isHighlightEnabled();
            lastFileFlag = prefs.isAudioFocus();
        }
    }

    @Override
    public void onPageSelected(int i) {
        // In edit mode the presenter is only told the editing page. Otherwise speech stops and the
        // PDF helper follows the page.
        if (isEditBook) {
            if (bookPresenter != null) bookPresenter.onPageSelectedEditing(i);
        } else {
            stopTtsNow();
            if (bookPresenter != null) bookPresenter.onPageSelected(i);
            notifyPageChanged(i);
        }
    }

    /**
     * A max-width PDF hides both the print view and the pager. Otherwise visibility follows
     * isPagerMode, as in applyNormalMode.
     */
    @Override
    public void onPdfModeChanged(boolean hasMaxWidth) {
        if (hasMaxWidth) {
            setPrintMode(false);
            if (viewPagerUi != null) viewPagerUi.setVisible(false);
        } else {
            if (isPagerMode) {
                enablePagerUi();
            } else {
                switchToNormal();
            }
        }
    }

    @Override
    public void onViewUpdated() {

    }

    @Override
    public void onNext() {
        // In edit mode this moves to the previous line after stopping speech. Outside edit mode
        // empty text is ignored.
        if (isEditBook) {
            stopTtsNow();

            CommonUtils.hideKeyboard(activity);
            if (bookPresenter != null) bookPresenter.moveToPreviousLine();
        } else {
            String inputText = getEditorText();
            if (isEmptyText(inputText)) return;
            super.onNext();
        }
    }

    /**
     * Leaves edit mode. isEditBook is cleared first, because applyNormalMode and every routing
     * method check it before isPagerMode. resumeRender at the end undoes the stopRender that
     * onEditRequested runs through beforeMenuAction.
     */
    @Override
    public void onCloseRequested() {
        isEditBook = false;
        stopTtsNow();
        // The mic is turned off as editing ends.
        if (pageNavigator != null) pageNavigator.setMicEnabled(false);
        applyNormalMode();
        showErrorRes(StringIds.edit_mode_finished);
        if (isPagerMode) {
            enablePagerUi();
        }
        if (bookPresenter != null) {
            bookPresenter.setEtClicked(false);
            bookPresenter.displayPage();
        }
        setToolbarTitle("");
        // Rebuilding the menu lets buildOptionsMenu see isEditBook as false.
        invalidateOptionsMenu();
        resumeRender();
    }

    @Override
    public void onEditRequested() {
        // Without a storage controller the file is treated as text. Text files go ahead only when
        // warnIfFullscreen returns false, and others only when confirmIfReadOnly returns false.
        // With no presenter nothing happens.
        boolean textMode = storageController != null ? storageController.isTextFile() : true;
        // text files and PDFs are checked differently before editing is allowed
        if (bookPresenter != null && (textMode
                ? !bookPresenter.warnIfFullscreen(StringIds.edit_mode_started)
                : !bookPresenter.confirmIfReadOnly())) {
            // Editing needs a rendered book. Otherwise the load_book message is shown and
            // isEditBook stays false.
            if (bookPresenter.isBookRendered()) {
                isEditBook = true;
                stopTtsNow();
                beforeMenuAction();
                bookPresenter.setEtClicked(true);
                showErrorRes(StringIds.edit_mode_started);
                invalidateOptionsMenu();
                // Editing happens in the base editor, and getEditorText reads it while isEditBook
                // is set. So the pager is hidden and its page is copied into the editor.
                if (isPagerMode) {
                    switchToNormal();
                    updateViewPagerText();
                }
                if (isFullLayout) {
                    showViewMessage(StringIds.edit_mode, false);
                }
            } else {
                showErrorRes(StringIds.load_book);
            }
        }
    }

    @Override
    public void onNewRequested() {
        // Saving runs first, while isEditBook is still true, so the base editor text is saved
        // before edit mode ends.
        saveSession();
        onCloseRequested();
    }

    @Override
    public void onRefresh6() {
        // Each call builds a new PDF helper from the current file.
        createPdfHelper();
    }

    @Override
    public void onFilterRequested() {
        // The dialog opens only when there is text to reload from.
        if (checkEmptyText(getEditorText())) return;
        showNavigateDialog();
    }

    @Override
    protected void initSpeechPanel() {
    }

    @Override
    protected void onDestroy() {
        // The PDF helper is released before the base teardown.
        onHideProgress();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper resumes after the base onResume. In onStop it pauses before the base onStop.
        if (null != pdfHelper) pdfHelper.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != pageNavigator) pageNavigator.onStart();
    }

    @Override
    protected void onStop() {
        if (null != pdfHelper) pdfHelper.pause();
        super.onStop();
    }

    @Override
    protected void initControllers() {
        // The loader and the optional pager host are built after the base controllers.
        super.initControllers();
        initPageLoader();
        refreshViewPagerIfNeeded();
    }

    @Override
    protected void loadInitialContent() {
        super.loadInitialContent();
        // The pager is refreshed after the base content loads, when a pager host exists.
        if (null != viewPagerUi) viewPagerUi.refresh();
    }

    @Override
    protected void initBookPresenter() {
        if (bookPresenter != null) {
            bookPresenter = null;
        }
        // Any old presenter is replaced by a TxtPdfBookReader that wraps a new ReaderPresenter
        // from createBookReader.
        bookPresenter = new TxtPdfBookReader(activity, context, resources, prefs,
                storageController, createBookReader(), this);
    }

    @Override
    protected boolean isSpecialMode() {
        // Syncs lastFileFlag with the preference and returns true only when it changed. For
        // example, flag false and pref true sets the flag and returns true, and a second call
        // returns false.
        boolean targetState = prefs.isAudioFocus();
        if (lastFileFlag != targetState) {
            lastFileFlag = targetState;
            return true;
        }

        return false;
    }

    @Override
    void applyInitialMode() {
        // The initial mode is the same as normal mode.
        applyNormalMode();
    }

    @Override
    public void setOption1(boolean isChecked) {
        // The flag is set before the menu and super, so both see the new value.
        lastFileFlag = isChecked;
        if (optionsMenuHelper != null) {
            optionsMenuHelper.setFourthItemChecked(isChecked);
        }

        super.setOption1(isChecked);
    }

    @Override
    protected void buildOptionsMenu(Menu menu) {
        // The menu is built from the current edit, pager, loader and lastFileFlag states.
        updateFullMenu(menu, isEditBook, isPagerMode, pageLoadingEnabled, lastFileFlag);
    }

    @Override
    protected int getLayoutResId() {
        // The partial-scroll layout is used only when scrollPartialKey equals the
        // scroll_partial_key string. A null key or null resources falls back to the default
        // layout.
        int layoutPdf = LayoutRes.defaultType;
        if (scrollPartialKey != null && resources != null &&
                scrollPartialKey.equals(resources.getString(StringIds.scroll_partial_key))) {
            layoutPdf = LayoutRes.scrollPartial;
        }

        return layoutPdf;
    }
}
