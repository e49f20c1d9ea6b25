/*
 * Runs a file-browser screen. The screen builds a presenter (FileBrowserPresenter), a list
 * controller, a breadcrumb bar, a menu controller, a media player panel and a copy/move handler,
 * and it is the callback target of each of them through the listener interfaces it implements.
 * Most callbacks check a field for null and then forward the call to the presenter or to a
 * controller, so calls that arrive before afterContentSet or after onDestroy do nothing. While the
 * options panel is visible the screen is in selection mode: row taps toggle checkboxes instead of
 * opening files. The caller's class name, read from the intent, decides where Back, finishing and
 * opening a file send the user.
 */
package com.valrelin.vttvfull.explorer.ui;

import app.ui.base.VttvBaseActivity;
import app.files.FileBrowserPresenter;
import app.dialogs.DirectoryChooserDialog;
import app.dialogs.FavoriteDialog;
import app.dialogs.IndexListDialog;
import filelist.FileListController;
import app.files2.FileHelper;
import app.model.FileItem;
import app.resources.ColorRes2;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.dialogs.DialogHelper;
import ui.PageListFragment;
import app.ui.FileNameUtils;
import app.ui.ShareIntents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.vttvfull.gral.services.mp.MediaPlayerPanel;
import com.valrelin.vttvfull.gral.ui_gral.GrabadoraActivity;
import com.valrelin.vttvfull.vttv.ui.ExperimentalActivity;
import com.valrelin.vttvfull.vttv.ui.GrabVttvActivity;
import com.valrelin.vttvfull.vttv.ui.TvPlusActivity;
import com.valrelin.vttvfull.vttv.ui.VttvActivity;

import java.io.File;
import java.util.List;

public class ExplorerActivity extends VttvBaseActivity implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        MenuController.MenuActions,
        FileListController.FileListListener,
        PageListFragment.Listener,
        FileBrowserPresenter.FileBrowserView,
        MediaPlayerPanel.PlayerListener,
        FileCopyMoveHandler.ExplorerCallbacks,
        BreadcrumbBar.BreadcrumbListener,
        FavoriteDialog.FavoriteCallback,
        DirectoryChooserDialog.DirectoryCallback,
        DialogHelper.SettingsHostListener {

    /**
     * Simple class name of the launching screen, read from the PARAM_CLASS_FROM_MAIN extra. It
     * stays null when the extra is absent, and then returnToOrigin launches nothing.
     */
    private String classFromMain;
    /**
     * Both are created in afterContentSet and cleared in onDestroy, and every use checks them for
     * null first.
     */
    private FileListController fileListController;
    private FileBrowserPresenter explorerModel;

    private CheckBox selectAllBox;
    /**
     * Holds the breadcrumb bar, whatever the field name suggests. onMessage adds path items to it
     * and onTabSelected removes them.
     */
    private BreadcrumbBar fileRecyclerView;
    /**
     * The visibility of this layout is the selection-mode state that isOptionsPanelVisible reads.
     */
    private RelativeLayout optionsLayout;

    /**
     * Fetched lazily in onDataLoaded, and only when ads are enabled. Until then getMusicVolume
     * returns 0.
     */
    private AudioManager audioManager;
    private MenuController menuController;
    /**
     * Created lazily by initExplorerPanel. onNewFile and showDeleteOptions only cancel a copy or
     * move when the handler already exists; they never create it.
     */
    private FileCopyMoveHandler explorerPanel;
    private MediaPlayerPanel mediaPlayerService;

    /**
     * Only calls hidePanel on the player panel. It runs before menu actions, after renames and
     * deletes, and when a file changes.
     */
    private void pausePlayback() {
        if (mediaPlayerService != null) {
            mediaPlayerService.hidePanel();
        }
    }

    /**
     * Called before starting a new file, a copy or a delete selection.
     */
    private void pausePlaybackQuietly() {
        if (mediaPlayerService != null) {
            mediaPlayerService.hidePanel();
        }
    }

    /**
     * The back callback detaches the player engine, relaunches the originating screen named by
     * classFromMain, then finishes this activity.
     */
    private void handleBackPressed() {
        logDebug("doHandleBackPressedNew -ExplorerActivity");
        onExitConfirmed();
        returnToOrigin();
        finish();
    }

    /**
     * Joins the no-ads message, the path summary, a blank line, and the folder label with a colon.
     * It then appends the storage folder path, a file separator and the app root folder with no
     * space after the colon. With a folder path "/x" and an app root "R", for example, the text
     * ends ":/x/R".
     */
    private String buildInfoText() {
        String info = resources.getString(ResourceIds.no_ads_message)
                + "\n" + FileHelper.buildPathSummary(prefs, resources);

        String infoWithHeader =  info + "\n\n"
                + resources.getString(ResourceIds.folder_path_label) + ":";

        return infoWithHeader
                + storageController.getFolderPath()
                + File.separator
                + FileHelper.appRootFolder();
    }

    /**
     * Returns 0 when there is no audio manager or when the query throws. Because the low-volume
     * check in onDataLoaded warns at 3 or below, a missing manager always produces the warning.
     */
    private int getMusicVolume(){
        int result = 0;
        if (audioManager != null) {
            try {
                result = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                logDebug("ko " +e);
            }
        }
        return result;
    }

    /**
     * Holds the single request code handed to IndexListDialog in onCopy.
     */
    private int[] getPermissionRequestCodes() {
        return new int[]{
                ResourceIds.go_app_root
        };
    }

    /**
     * The caught exception covers both an empty list and a null list, so either case returns null
     * instead of failing.
     */
    private File getFirstFile(List<File> files){
        File result = null;
        try {
            result = files.get(0);
        } catch (Exception e) {
            logDebug("ko " +e);
        }
        return result;
    }

    /**
     * A null file or a directory shows the folder error. Otherwise it makes sure the panel is
     * inflated, suspends any current playback, clears the active-file mark in the list and queues
     * the file. Nothing happens when the panel is null.
     */
    private void playSingleFile(File file) {
        if (file != null && !file.isDirectory()) {
            if (mediaPlayerService != null) {
                mediaPlayerService.ensureInflated();
                if (mediaPlayerService.isPlaying()) {
                    mediaPlayerService.suspendEngine();
                }
                resetFileList();
                mediaPlayerService.queueFile(file);
            }
        } else {
            showErrorRes(ResourceIds.folder);
        }
    }

    /**
     * Follows the same order as playSingleFile (inflate, suspend, clear the active mark) but hands
     * over the whole list. A null list is passed through unchecked.
     */
    private void playFileList (List<File> files) {
        if (mediaPlayerService != null) {
            mediaPlayerService.ensureInflated();
            if (mediaPlayerService.isPlaying()) {
                mediaPlayerService.suspendEngine();
            }
            resetFileList();
            logDebug("initNewMediaPlayerCreateAndStart (files ...");
            mediaPlayerService.playList(files);
        }
    }

    /**
     * Returns an empty string until the presenter exists.
     */
    private String getSelectedName() {
        String result = "";
        if (explorerModel != null) {
            result = explorerModel.getTabLabel();
        }
        return result;
    }

    /**
     * Returns null when there is no list controller.
     */
    private List<File> getCheckedFiles(){
        List<File> result = null;
        if(fileListController!=null){
            result = fileListController.getSelectedFiles();
        }
        return result;
    }

    /**
     * The first line of the result is the same-folder message when the parent label equals the
     * path label, and the confirm message otherwise. Next comes the files-deleted text, with ":\n"
     * and the parent label appended only when that label is non-empty, and last the target label,
     * the folder word and the path label. For example, parent "A" and path "B" give: confirm, then
     * deleted:\nA, then target folder:\nB. With no presenter both labels are "", so they match and
     * the same-folder message is chosen.
     */
    private String buildDeleteMessage() {
        if (resources == null) {
            return "";
        }

        String deleted = resources.getString(ResourceIds.files_deleted);
        String fIn = "";
        String folderLabel = "";

        FileBrowserPresenter presenter = explorerModel;

        if (presenter != null) {
            fIn = presenter.getParentLabel();
            if (fIn != null && !fIn.equals("")) {
                deleted += ":\n" + fIn;
            }
            folderLabel = presenter.getPathLabel();
        }

        deleted += "\n\n" + resources.getString(ResourceIds.target_label)
                + " " + resources.getString(ResourceIds.folder) + ":\n" + folderLabel;

        String invalidAction = fIn != null
                && folderLabel != null
                && fIn.equals(folderLabel)
                ? resources.getString(ResourceIds.same_folder_message)
                : resources.getString(ResourceIds.confirm_message);

        return invalidAction + "\n\n" + deleted;
    }

    /**
     * Checking visibility first avoids calling the presenter's onReloadComplete through
     * cancelSelection when no selection is open.
     */
    private void closeOptionsIfVisible() {
        if (isOptionsPanelVisible()) {
            cancelSelection();
        }
    }

    /**
     * Leaves select mode in the list and hides the panel without notifying the presenter.
     * cancelSelection adds that notification.
     */
    private void hideOptionsPanel() {
        if (fileListController != null) {
            fileListController.exitSelectMode();
        }
        setOptionsVisible(false);
    }

    /**
     * Creates the handler at most once. Callers invoke this before starting a copy or move and
     * before forwarding activity results, so the handler always exists when it is needed.
     */
    private void initExplorerPanel() {
        if (explorerPanel == null) {
            explorerPanel = new FileCopyMoveHandler(activity, context, resources, this);
        }
    }

    /**
     * The layout is hidden before the select-all box is looked up, so this first
     * setOptionsVisible(false) does not touch the checkbox. Any view missing from the layout is
     * skipped, not treated as an error.
     */
    private void bindViews() {
        optionsLayout = findViewById(ViewIds.options_layout);
        setOptionsVisible(false);

        selectAllBox = findViewById(ViewIds.select_all_box);
        if (selectAllBox != null) {
            selectAllBox.setOnCheckedChangeListener(this);
        }

        // button_select shows the current tab in the list, and button_close cancels the selection;
        // both are dispatched in onClick.
        Button firstButton = findViewById(ViewIds.button_select);
        if (firstButton != null) {
            firstButton.setOnClickListener(this);
        }
        Button secondButton = findViewById(ViewIds.button_close);
        if (secondButton != null) {
            secondButton.setOnClickListener(this);
        }
    }

    /**
     * True only when the launching screen was GrabVttvActivity. In that case opening a file hands
     * the file back to that screen and finishes instead of playing it here.
     */
    private boolean isFromGrabVttv() {
        return GrabVttvActivity.class.getSimpleName().equals(classFromMain);
    }

    private boolean isOptionsPanelVisible() {
        return optionsLayout != null
                && optionsLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Compares classFromMain with each screen's simple class name. An unmatched name launches
     * nothing, so finishing then just closes this screen.
     */
    private void returnToOrigin() {
        if (classFromMain == null) {
            return;
        }
        if (classFromMain.equals(VttvActivity.class.getSimpleName())) {
            VttvActivity.start(activity);
        }
        if (classFromMain.equals(TvPlusActivity.class.getSimpleName())) {
            TvPlusActivity.launchNoExtras(activity);
        }
        if (classFromMain.equals(GrabVttvActivity.class.getSimpleName())) {
            GrabVttvActivity.launchFresh(activity);
        }
        if (classFromMain.equals(GrabadoraActivity.class.getSimpleName())) {
            GrabadoraActivity.launchNewTask(activity);
        }
    }

    /**
     * Lets other screens open the explorer on a given path and tab.
     */
    public static void start(Activity activity, String path, int tabIndex) {
        ShareIntents.startActivityWithTab(activity, path, tabIndex, ExplorerActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_explorer;
    }

    @Override
    protected boolean hasSidePanel() {
        return true;
    }

    /**
     * Reports the current tab index, or 0 before the presenter exists.
     */
    @Override
    protected int getStorageOption() {
        int tabIndex = 0;
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            tabIndex = presenter.getTabIndex();
        }
        return tabIndex;
    }

    @Override
    protected int getTitleResId() {
        return ResourceIds.explorer_title;
    }

    /**
     * Builds the helpers in order: app folders under the storage path (or under "" with no storage
     * controller), then the intent extras, then the menu, player, breadcrumb and list controllers,
     * then the views. The presenter comes last because its callbacks go through null-guarded
     * fields; anything it reported before those existed would be dropped. selectTab then opens the
     * tab taken from the intent.
     */
    @Override
    protected void afterContentSet(Bundle savedInstanceState) {

        super.afterContentSet(savedInstanceState);

        FileHelper.createAppFolders(storageController != null
                ? storageController.getFolderPath()
                : "");

        int tabIndex = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // The tab index defaults to 0 when the extra is missing.
            if (intent.hasExtra("PARAM_TAB_INDEX")) {
                tabIndex = intent.getIntExtra("PARAM_TAB_INDEX", 0);
            }
            if (intent.hasExtra("PARAM_CLASS_FROM_MAIN")) {
                classFromMain = intent.getStringExtra("PARAM_CLASS_FROM_MAIN");
            }
        }
        logDebug("INTENT tabIndex " + tabIndex + " mClassFromMain " + classFromMain);

        // These two colors are read only to style the breadcrumb bar.
        int mColorPrimaryDark = resources.getColor(ColorRes2.color_primary_dark);
        int mColorAccent = resources.getColor(ColorRes2.color_accent);

        menuController = new MenuController(activity, resources, prefs, this);

        mediaPlayerService = new MediaPlayerPanel(activity, context, prefs, this, null);

        fileRecyclerView = new BreadcrumbBar(
                activity, mColorAccent, mColorPrimaryDark, this);

        // The list controller receives the starting tab index and the fragment manager so it can
        // host the pages.
        fileListController = new FileListController(activity, getSupportFragmentManager(), tabIndex, this);

        bindViews();

        explorerModel = new FileBrowserPresenter(activity, resources, prefs, storageController, this);
        explorerModel.selectTab(tabIndex);
    }

    @Override
    protected void onSetupExtra() {
        loadAdsSetting();
    }

    @Override
    protected void beforeMenuAction() {
        pausePlayback();
    }

    @Override
    protected void onStorageAction() {
        if (explorerModel != null) {
            explorerModel.onClickSubMenuOpenFile();
        }
    }

    /**
     * Shows the action's own string resource as a message, then navigates only for the tab-root
     * and app-root actions. Nothing happens before the presenter exists.
     */
    @Override
    protected void onOptionAction(int action) {
        if (explorerModel != null) {
            showErrorRes(action);
            if (action == ResourceIds.go_tab_root) {
                explorerModel.goToTabRoot();
            } else if (action == ResourceIds.go_app_root) {
                explorerModel.goToAppRoot();
            }
        }
    }

    /**
     * Starts a move. It needs both a current directory and a selected file, and shows no_folder or
     * no_file_selected otherwise. On success it sets the move title, puts the presenter into
     * copy/move mode, starts the move in the handler with the current tab, and hides every menu
     * item until the move ends.
     */
    @Override
    protected void onExtraAction() {
        pausePlayback();

        FileBrowserPresenter presenter = explorerModel;
        File currentDir = null;
        File selectedFile = null;
        int tabIndex = 0;

        if (presenter != null) {
            currentDir = presenter.getCurrentDir();
            selectedFile = presenter.getSelectedFile();
            tabIndex = presenter.getTabIndex();
        }

        if (currentDir != null) {
            if (selectedFile != null) {
                showTitle2(resources.getString(ResourceIds.move_title));
                if (presenter != null) {
                    presenter.setCopyMove(true);
                }

                initExplorerPanel();
                if (explorerPanel != null) {
                    explorerPanel.beginMove(selectedFile, tabIndex);
                }

                if (menuController != null) {
                    menuController.hideAllItems();
                }

            } else {
                showErrorRes(ResourceIds.no_file_selected);
            }
        } else {
            showErrorRes(ResourceIds.no_folder);
        }
    }

    @Override
    public void onClose2() {
        super.onClose2();
    }

    /**
     * Stops any playback before the base class handles the loaded ads.
     */
    @Override
    protected void onAdsLoaded() {
        if (mediaPlayerService != null) {
            mediaPlayerService.stopIfPlaying();
        }

        super.onAdsLoaded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate so that the dispatcher belongs to a fully
        // created activity.
        registerBackCallback();
    }

    /**
     * Inflates the explorer menu, then lets the menu controller show or hide items for the current
     * tab and home state. Both default to 0 when there is no presenter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logDebug("onCreateOptionsMenu");

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.explorer, menu);

        FileBrowserPresenter presenter = explorerModel;
        int tabIndex = 0;
        int state = 0;

        if (presenter != null) {
            tabIndex = presenter.getTabIndex();
            state = presenter.getHomeState();
        }

        if (menuController != null) {
            menuController.initMenu(menu, tabIndex, state);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The menu controller gets the first chance to handle the item. The base class handles it
        // when the controller declines or has already been released.
        return (menuController != null && menuController.handleMenuItem(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == ViewIds.button_select) {
            setFileListTab();
        } else if (id == ViewIds.button_close) {
            cancelSelection();
        }
    }

    /**
     * The select-all box checks or unchecks every row in the list.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (fileListController != null) {
            fileListController.setAllChecked(isChecked);
        }
    }

    /**
     * Every result goes to the copy/move handler, which is created first if needed so that a
     * result arriving before any copy or move started is still delivered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logDebug("onActivityResult");

        initExplorerPanel();
        if (explorerPanel != null) {
            explorerPanel.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Releases each helper and nulls its field, so callbacks that arrive later fall through the
     * null guards. The base onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        audioManager = null;

        if (menuController != null) {
            menuController.release();
        }
        menuController = null;

        if (mediaPlayerService != null) {
            mediaPlayerService.destroy();
        }
        mediaPlayerService = null;

        if (fileListController != null) {
            fileListController.release();
        }
        fileListController = null;

        if (fileRecyclerView != null) {
            fileRecyclerView.release();
        }
        fileRecyclerView = null;

        if (explorerPanel != null) {
            explorerPanel.release();
        }
        explorerPanel = null;

        if (explorerModel != null) {
            explorerModel.destroy();
        }
        explorerModel = null;

        optionsLayout = null;
        selectAllBox = null;

        super.onDestroy();
    }

    @Override
    public void onTabChanged(int position) {
        if (explorerModel != null) {
            explorerModel.onTabChanged(position);
        }
    }

    /**
     * Clears every path view from the breadcrumb bar.
     */
    @Override
    public void onRefresh4() {
        if (fileRecyclerView != null) {
            fileRecyclerView.removeAllPathViews();
        }
    }

    /**
     * Hides the player, cancels any pending copy or move, refreshes the tab title and asks the
     * presenter to request storage.
     */
    @Override
    public void onNewFile() {
        pausePlaybackQuietly();
        if (explorerPanel != null) {
            explorerPanel.cancelCopyMove();
        }

        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.refreshTabTitle();
            presenter.requestStorage();
        }
    }

    /**
     * Starts a copy the same way onExtraAction starts a move, with the copy title passed to the
     * handler. Unlike the move, it does not first check for a current directory or a selected
     * file.
     */
    @Override
    public void onNewFolder() {
        pausePlaybackQuietly();
        String title = resources.getString(ResourceIds.copy_title);
        showTitle2(title);

        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.setCopyMove(true);
        }

        initExplorerPanel();
        if (explorerPanel != null) {
            explorerPanel.beginCopy(title);
        }

        if (menuController != null) {
            menuController.hideAllItems();
        }
    }

    /**
     * Hides the player only when the operation reports that it has finished, but reloads the tab
     * in both cases before the base class runs.
     */
    @Override
    public void onRenameResult(boolean isFinish) {
        if (isFinish) {
            pausePlayback();
        }
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.reloadTab();
        }

        super.onRenameResult(isFinish);
    }

    @Override
    public void onAudioDeleted(boolean isFinish) {
        if (isFinish) {
            pausePlayback();
        }

        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.reloadTab();
        }

        super.onAudioDeleted(isFinish);
    }

    /**
     * The panel is hidden before playFile is called, and the tab is reloaded even when the file is
     * null.
     */
    @Override
    public void setAudioFile(File file) {

        if (file != null) {
            if (mediaPlayerService != null) {
                mediaPlayerService.hidePanel();
                mediaPlayerService.playFile(file);
            }
        }

        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.reloadTab();
        }

        super.setAudioFile(file);
    }

    /**
     * Refreshes the tab data, restores the explorer title and hides the player only for a non-null
     * file. The no-argument overload below only refreshes the list.
     */
    @Override
    public void onFileChanged(File file) {

        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.refreshTabData();
        }

        setTitleRes(getTitleResId());

        if (file != null) {
            pausePlayback();
        }

        super.onFileChanged(file);
    }

    @Override
    public void onFileChanged() {
        if (fileListController != null) {
            fileListController.refresh();
        }
    }

    @Override
    public void onFinishedListener() {
        if (fileListController != null) {
            fileListController.clearActiveFile();
        }
    }

    /**
     * Clears the presenter's list for the given tab position, then reloads the tab.
     */
    @Override
    public void refreshItemAt(int position) {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.clearTabList(position);
            presenter.reloadTab();
        }
    }

    /**
     * Returns to the app root and reports result_cleared through showResultMessage.
     */
    @Override
    public void onNavigate() {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.goToAppRoot();
        }
        showResultMessage(ResourceIds.result_cleared);
    }

    @Override
    public void onAtRoot() {
        if (menuController != null) {
            menuController.onPendingResultHandled();
        }
    }

    /**
     * activity must be an AppCompatActivity or the cast throws.
     */
    @Override
    public void onCopy() {
        // The dialog gets the single app-root request code.
        final int[] permissionRequestCodes = getPermissionRequestCodes();
        IndexListDialog.show(
                (AppCompatActivity) activity, permissionRequestCodes);
    }

    @Override
    public void onAbout() {
        FileBrowserPresenter presenter = explorerModel;
        // Passes the tab title, or "" when there is no presenter, together with the selected tab
        // label.
        showDialogStrings(presenter != null ? presenter.getTabTitle() : "", getSelectedName());
    }

    @Override
    public void onDeleteFile(boolean deleted) {
        // The flag is only logged; success and failure both go through onDeleteDone.
        logDebug("onDeleteFile " + deleted);
        onDeleteDone();
    }

    /**
     * Moves the presenter one directory level up.
     */
    @Override
    public void onSort() {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.goUp();
        }
    }

    @Override
    public void onHome() {
        if (fileRecyclerView != null) {
            fileRecyclerView.highlightTitle();
        }
    }

    /**
     * Sorting starts only for a non-empty list. A missing controller, a null list or an empty list
     * all show the list_empty error.
     */
    @Override
    public void onSortListRequested() {
        List<FileItem> fileList = null;
        if (fileListController != null) {
            fileList = fileListController.getItems();
        }

        if (fileList != null && !fileList.isEmpty()) {
            FileBrowserPresenter presenter = explorerModel;
            if (presenter != null) {
                presenter.startSort(fileList);
            }
        } else {
            showErrorRes(ResourceIds.list_empty);
        }
    }

    /**
     * Hides the selection panel only if it is visible.
     */
    @Override
    public void onSelectModeOff() {
        if (isOptionsPanelVisible()) {
            hideOptionsPanel();
        }
    }

    /**
     * Refreshes the tab data and reports result_reset.
     */
    @Override
    public void onRemove() {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.refreshTabData();
        }
        showResultMessage(ResourceIds.result_reset);
    }

    /**
     * Closes any open selection (which also tells the presenter that the reload is complete),
     * hides the player and refreshes the presenter's list.
     */
    @Override
    public void onDeleteDone() {
        logDebug("onDeleteMassive");
        closeOptionsIfVisible();

        if (mediaPlayerService != null) {
            mediaPlayerService.hidePanel();
        }

        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.refreshList();
        }
    }

    /**
     * Hands the current directory to the storage controller. It passes null when there is no
     * presenter.
     */
    @Override
    public void onMove() {
        File file = null;
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            file = presenter.getCurrentDir();
        }

        if (storageController != null) {
            storageController.openFile(file);
        }
    }

    /**
     * In selection mode a tap only toggles the checkbox at that position. Otherwise the file at
     * the position is sent to the presenter as a row click; that file is null when there is no
     * list controller.
     */
    @Override
    public void onPageScrolled(int position) {
        if (isOptionsPanelVisible()) {
            toggleRowSelection(position);
            return;
        }

        closeOptionsIfVisible();

        File file = null;
        if (fileListController != null) {
            file = fileListController.getFile(position);
        }

        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.onClickRow(file);
        }
    }

    /**
     * Ignored in selection mode. Otherwise the file at the position is sent to the presenter for
     * its file-info handling.
     */
    @Override
    public void onPageSelected(int position) {
        if (!isOptionsPanelVisible()) {
            closeOptionsIfVisible();

            File file = null;
            if (fileListController != null) {
                file = fileListController.getFile(position);
            }
            FileBrowserPresenter presenter = explorerModel;
            if (presenter != null) {
                presenter.onClickFileInfo(file);
            }
        }
    }

    @Override
    public File getCurrentDirectory() {
        File currentDir = null;
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            currentDir = presenter.getCurrentDir();
        }
        return currentDir;
    }

    /**
     * The volume check runs only when ads are enabled. With a music volume of 2 the warning
     * appears; with 4 it does not.
     */
    @Override
    public void onDataLoaded() {
        if (adsEnabled) {
            if (audioManager == null && context != null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }

            // warns when the music stream is almost muted
            if (getMusicVolume() <= 3) {
                showErrorRes(ResourceIds.volume_low);
            }
        }
    }

    /**
     * Drops data for any tab other than the one shown. For example, items for tab 1 that arrive
     * while tab 0 is displayed are ignored.
     */
    @Override
    public void onTabIndexReady(int tabIndex) {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null && presenter.getTabIndex() == tabIndex) {
            List<FileItem> files = explorerModel.getListForTab(tabIndex);
            if (fileListController != null) {
                fileListController.updateItems(files);
            }
        }
    }
    @Override
    public void setMenuVisible(int operation, int tabIndex, boolean show, boolean isDirFilePicker) {
        if (menuController != null) {
            menuController.showMenuWithOperation(operation, tabIndex, show, isDirFilePicker);
        }
    }
    @Override
    public void showTabState(int tabIndex, int fileState, boolean sameTab) {
        if (menuController != null) {
            menuController.showMenuFor(tabIndex, fileState, sameTab);
        }
    }
    /**
     * Switches the presenter into copy-URI mode and reloads the tab so the list reflects that
     * mode.
     */
    @Override
    public void onCopyUriDataReady() {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.setCopyUri(true);
            presenter.reloadTab();
        }
    }
    @Override
    public void onCopyFileRow(File dir, int modifiedFileIndex) {
        if (explorerPanel != null) {
            explorerPanel.onRowClicked(dir, modifiedFileIndex);
        }
    }

    @Override
    public void showPasteOptions() {
        if (explorerPanel != null) {
            explorerPanel.onPendingResultHandled();
        }
    }

    /**
     * Removes the cut marks from the list and restores the presenter's tab state.
     */
    @Override
    public void onCopyMoveCancelled() {
        if (fileListController != null) {
            fileListController.clearCutMarks();
        }
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.restoreTabState();
        }
    }

    /**
     * Enables the player option only for music files.
     */
    @Override
    public void setShowSizes(boolean isAMusicFile) {
        if (mediaPlayerService != null) {
            mediaPlayerService.setOptionEnabled(isAMusicFile);
        }
    }

    /**
     * Passes the action, the files and the position to the storage controller unchanged.
     */
    @Override
    public void onBookOpened(String action, List<File> filesList, int position) {
        if (storageController != null) {
            storageController.exportFiles(action, filesList, position);
        }
    }

    /**
     * The dialog gets the delete confirmation text and the storage info text; activity must be an
     * AppCompatActivity.
     */
    @Override
    public void onCut() {
        FavoriteDialog.show((AppCompatActivity) activity,
                buildDeleteMessage(), buildInfoText());
    }

    /**
     * Saves the current location as a favorite.
     */
    @Override
    public void onConfirm() {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.saveCurrentFavorite();
        }
    }

    @Override
    public void onItemClicked(int id) {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.onClickTvFile(id);
        }
    }

    @Override
    public void onHomeClicked() {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.goHome();
        }
    }

    @Override
    public void openFolder(File file) {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.openFileIfValid(file);
        }
    }

    /**
     * Detaches the player engine, opens the originating screen with the chosen path, then
     * finishes.
     */
    @Override
    public void openTextFile(String path) {
        onExitConfirmed();
        launchOrigin(classFromMain, path);
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void showCopyMoveOptions() {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.refreshTabTitle();
        }
    }

    @Override
    public void onNewItem() {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.goBack();
        }
    }

    /**
     * Builds the message as the result prefix, a space and the result text, then shows it through
     * both showError2 and showError. It returns silently when resources are null.
     */
    private void showResultMessage(int resultResId) {

        if (resources == null){
            return;
        }
        final String messageResultRes =
                resources.getString(ResourceIds.result_prefix) + " " +resources.getString(resultResId);

        showError2(messageResultRes);

        showError(messageResultRes);
    }

    @Override
    public void onFolderDetected() {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.reloadTab();
        }
    }

    /**
     * When the caller is GrabVttvActivity, the file goes straight back to that screen. Otherwise,
     * when the notification preference is on, the checked files are played (or the first one is
     * handed back) and the tapped file is not used; when it is off, only the tapped file plays.
     */
    @Override
    public void openUnknownFile(File file) {
        if (isFromGrabVttv()) {
            openFileAndFinish(file);

        } else {

            final boolean isPlayNext = prefs != null && prefs.isNotificationEnabled();
            logDebug("isPlayNext " + isPlayNext);

            if (isPlayNext) {
                handleFiles(getCheckedFiles());
            } else {
                playSingleFile(file);
            }
        }
    }

    /**
     * Opens the storage controller's chooser.
     */
    @Override
    public void onRefresh5() {
        if (storageController != null) {
            storageController.openChooser();
        }
    }

    /**
     * A long press on the path picks the storage folder through the storage controller.
     */
    @Override
    public void onPathLongClicked() {
        onRefresh5();
    }

    /**
     * Replaces the list contents with the presenter's items.
     */
    @Override
    public void showFileList(List<FileItem> tabItems) {
        if (fileListController != null) {
            fileListController.setItems(tabItems);
        }
    }

    /**
     * Marks the target file as the active row in the list.
     */
    @Override
    public void selectPendingFile(File targetFile) {
        logDebug("setColorActiveFileInRecycler");
        if (fileListController != null) {
            fileListController.markActiveFile(targetFile);
        }
    }

    /**
     * Shows the message inside the list view.
     */
    @Override
    public void showError3(String message) {
        if (fileListController != null) {
            fileListController.showMessage(message);
        }
    }

    @Override
    public void showTitle2(String titles) {
        super.showTitle(titles);
    }

    /**
     * The query becomes the search text for the presenter.
     */
    @Override
    public void setLastPath(String query) {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.startSearch(query);
        }
    }

    /**
     * Adds a breadcrumb item built from the text and the code. It only logs when the bar is gone.
     */
    @Override
    public void onMessage(String txt, int cod) {
        logDebug("addNewTextViewFileIn");
        if (fileRecyclerView != null) {
            fileRecyclerView.addPathItem(txt, cod);
        } else {
            logDebug("ko nulllllll ");
        }
    }

    @Override
    public void onNavigated() {
        if (fileRecyclerView != null) {
            fileRecyclerView.unhighlightTitle();
        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
        if (fileRecyclerView != null) {
            fileRecyclerView.removePathItem(tabIndex);
        }
    }

    /**
     * Opens the originating screen with the path. An ExperimentalActivity origin is routed to
     * GrabVttvActivity's audio start, and a GrabadoraActivity origin receives classFromMain
     * instead of the path. Empty names return without launching anything.
     */
    private void launchOrigin(String className, String path) {
        logDebug("onClickMakeIntentFactory classOrigin "+className);

        if (FileNameUtils.isEmpty(className)) {
            return;
        }
        if (className.equals(VttvActivity.class.getSimpleName())) {
            VttvActivity.openWithPath(activity, path);
        }
        if (className.equals(TvPlusActivity.class.getSimpleName())) {
            TvPlusActivity.launchWithPath(activity, path);
        }

        if (className.equals(GrabVttvActivity.class.getSimpleName())) {
            GrabVttvActivity.startWithPath(activity, path);
        }

        if (className.equals(ExperimentalActivity.class.getSimpleName())) {
            GrabVttvActivity.startWithAudio(activity, path);
        }

        if (className.equals(GrabadoraActivity.class.getSimpleName())) {
            GrabadoraActivity.startFrom(activity, classFromMain);
        }
    }

    /**
     * Detaches the player engine, lets the presenter open the selection for the originating class,
     * then finishes.
     */
    @Override
    protected void onFinishAction() {
        onExitConfirmed();
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.openWithApp(classFromMain);
        }
        finish();
    }

    @Override
    public int getFileState() {
        int state = 0;
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            state = presenter.getHomeState();
        }
        return state;
    }

    /**
     * Returns the presenter's directory when it permits one, and null without a presenter.
     */
    @Override
    public File getDestinationDir() {
        File currentDir = null;
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            currentDir = presenter.getDirIfAllowed();
        }
        return currentDir;
    }

    /**
     * Reached from button_select. It shows the current tab in the list, or tab 0 before the
     * presenter exists.
     */
    private void setFileListTab() {
        int tabIndex = 0;

        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            tabIndex = presenter.getTabIndex();
        }
        if (fileListController != null) {
            fileListController.showTab(tabIndex);
        }
    }

    /**
     * Enters delete selection. It hides the player, cancels any copy or move, puts the list into
     * select mode, shows the panel with select-all cleared, refreshes the title and flags the
     * presenter for delete.
     */
    @Override
    public void showDeleteOptions() {
        logDebug("onClickMenuCheckForDelete");
        pausePlaybackQuietly();
        if (explorerPanel != null) {
            explorerPanel.cancelCopyMove();
        }

        if (fileListController != null) {
            fileListController.enterSelectMode();
        }

        setOptionsVisible(true);

        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.refreshTabTitle();
            presenter.setForDelete(true);
        }
    }

    /**
     * Hides the panel and also tells the presenter that the reload is complete, which
     * hideOptionsPanel alone does not do.
     */
    @Override
    public void cancelSelection() {
        hideOptionsPanel();
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.onReloadComplete();
        }
    }

    /**
     * With GrabVttvActivity as the origin, only the first file goes back to it, or null for an
     * empty list. Otherwise the whole list is played.
     */
    private void handleFiles(List<File> filesForAll){

        if (isFromGrabVttv()) {
            openFileAndFinish(getFirstFile(filesForAll));
        } else {
            playFileList(filesForAll);
        }
    }

    private void resetFileList(){
        if (fileListController != null) {
            fileListController.clearActiveFile();
        }
    }

    /**
     * Detaches the player engine, starts GrabVttvActivity with the file's absolute path ("" for a
     * null file) and finishes.
     */
    private void openFileAndFinish(File file) {
        String path = "";
        if (file != null) {
            path = file.getAbsolutePath();
        }
        logDebug("onClickRowWithMP " + path);
        if (FileNameUtils.isEmpty(path)) {
            showErrorRes(ResourceIds.file_not_found);
        }
        onExitConfirmed();
        GrabVttvActivity.startWithAudio(activity, path);
        finish();
    }

    private void toggleRowSelection(int position) {
        if (fileListController != null) {
            fileListController.toggleChecked(position);
        }
    }

    /**
     * Showing the panel clears select-all. That change reaches onCheckedChanged, and so unchecks
     * every row, only when the box was checked. Hiding uses GONE, so the layout takes no space.
     */
    private void setOptionsVisible(boolean visible) {
        if (optionsLayout != null) {
            if (visible) {
                optionsLayout.setVisibility(View.VISIBLE);
                if (selectAllBox != null) {
                    selectAllBox.setChecked(false);
                }
            } else {
                optionsLayout.setVisibility(View.GONE);
            }
        }
    }

    private void resetSelectionState() {
        FileBrowserPresenter presenter = explorerModel;
        if (presenter != null) {
            presenter.resetSelection();
        }
    }

    /**
     * The callback is enabled and tied to this activity's lifecycle, so Back always goes through
     * handleBackPressed instead of the default finish.
     */
    private void registerBackCallback() {

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Called before this screen is left, so the player engine is detached before another screen
     * starts.
     */
    @Override
    public void onExitConfirmed() {
        if (mediaPlayerService != null) {
            mediaPlayerService.detachEngine();
        }
    }

}
