/*
 * Runs a tabbed folder browser in which each tab index has its own home folder, cached file list
 * and stored folder held in StoragePaths. Navigation calls such as goUp, goBack, goHome,
 * onClickRow, onClickTvFile and selectTab follow the same steps: check the target exists, push the
 * folder being left onto the FileStack, set currentDir (which also records it in tabStore), start
 * a ListFilesTask, then call navigateTo. navigateTo classifies the path into homeState, rebuilds
 * the ParentChain breadcrumb and updates the menu. Load, sort and search tasks report back through
 * onListLoaded, onTaskFinished and onSearchResults, and all three feed handleListOnResult, which
 * caches the list per tab and shows it. destroy cancels the tasks and nulls every collaborator,
 * after which the null-guarded calls do nothing.
 */
package app.files;

import app.dialogs.FileListDialog;
import app.dialogs.FilterListDialog;
import app.dialogs.ItemListDialog;
import app.dialogs.SortListDialog;
import app.files2.FileHelper;
import app.files2.TextFilePresenter;
import app.resources.ResourceIds;
import app.ui.CommonUtils;
import app.ui.FileNameUtils;
import app.ui.ShareIntents;
import app.ui.TtsPreferences;

import io.task.ListFilesTask;
import tasks.ListSortTask;
import tasks.SearchTask;

import app.model.FileItem;

import app.model.TaskData;

import android.app.Activity;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.vttvfull.vttv.ui.ExperimentalActivity;

import java.io.File;
import java.util.List;

/**
 * Presenter of the tabbed file browser: folder navigation, favourite folder,
 * listing, sorting and searching of files.
 */
public class FileBrowserPresenter implements ListFilesTask.Callback, ParentChain.ParentListener, ListSortTask.Callback
{
  
  /**
   * Log tag taken from the runtime class name; logInfo and logError pass it to CommonUtils.
   */
  private final String TAG = getClass().getSimpleName();
  private Activity activity;
  private Resources resources;
  private TtsPreferences settings;
  private TextFilePresenter navigator;
  private FileBrowserView view;
  private FileStack backStack;
  private ParentChain tabPager;
  /**
   * The folder whose contents are shown. setCurrentDir keeps it mirrored into tabStore under
   * tabIndex, so each tab remembers its own folder.
   */
  private File currentDir;
  /**
   * Set only by onClickFileInfo after the file is checked, and cleared by resetSelection.
   * onClickSubMenuOpenFile and openWithApp read it.
   */
  private File selectedFile;
  private ListFilesTask loadTask;
  private ListSortTask sortTask;
  private SearchTask searchTask;
  private StoragePaths tabStore;
  /**
   * Cached list for the current tab. When it is null, loadListOrRefresh starts a new load;
   * otherwise it only redisplays this list.
   */
  private List<FileItem> items;
  /**
   * This default is used only when settings is null; otherwise each load reads settings.
   */
  private String sortType = "sort_value_last_modified_type";
  /**
   * Fallback for the reverse flag, used like sortType only when settings is null.
   */
  private boolean sortReverse = false;
  /**
   * Selects the per-tab data in tabStore. The switch statements handle values 0 to 3.
   */
  private int tabIndex;
  /**
   * Delete-selection mode. It picks the delete options after a list is shown and feeds the menu's
   * multi-select state.
   */
  private boolean forDelete;
  /**
   * Copy or move mode. It takes precedence over delete mode, and row clicks then go to the view
   * instead of opening the file.
   */
  private boolean copyMove;
  // 0 at home, -1 inside home, 2 inside the insert folder, 3 inside the app folder, 1 elsewhere
  private int homeState = 0;
  /**
   * One-shot flag: the next list shown offers paste options and then clears the flag.
   */
  private boolean copyUri;

  /**
   * navigator must be non-null because its folder is read with no check. When settings is given,
   * the sort fields start from it. ParentChain receives this presenter as its listener, so
   * onParentAdded, onRemoved and onCleared come back here.
   */
  public FileBrowserPresenter(
                              Activity act,
                              Resources rs,
                              TtsPreferences otrProviderPref,
                              TextFilePresenter fileNavigation,
                              FileBrowserView fileBrowserView) {
    this.activity = act;
    this.resources = rs;
    this.settings = otrProviderPref;
    this.navigator = fileNavigation;
    this.view = fileBrowserView;

    if (settings != null) {
      this.sortType = settings.getOutputPath();
      this.sortReverse = settings.isPlaybackEnabled();
    }

    File path = navigator.getFolder();
    this.tabStore = new StoragePaths(settings, path);
    this.tabPager = new ParentChain(this);
    this.backStack = new FileStack();
  }

  /**
   * Builds the TaskData when the load starts, so a changed sort or hidden-file setting takes
   * effect on the next load. Hidden files are hidden only when settings exist and isFade is false.
   * The task is kept in loadTask so destroy can cancel it, and its result arrives in onListLoaded.
   */
  private void loadFilesAsync(File file) {
    TaskData data = new TaskData(file);
    data.setSortType(settings != null ? settings.getOutputPath() : sortType);
    data.setSortReverse(settings != null ? settings.isPlaybackEnabled() : sortReverse);
    data.setHideHidden(settings != null && !settings.isFade());
    loadTask = new ListFilesTask(data, this);
    loadTask.execute();
  }

  /**
   * Reports file_not_found and skips the load when currentDir is null or does not exist.
   */
  private void loadCurrentDir() {
    logInfo("initTaskFileIn");

    if (isInvalidFile(currentDir))
      return;

    loadFilesAsync(currentDir);
  }

  /**
   * Opens the folder stored for the tab, or shows file_not_found when none is stored or it is
   * gone.
   */
  private void openTab(int position) {
    File file = getTabFile(position);

    if (isInvalidFile(file))
      return;

    openTabWithFile(position, file);
  }

  /**
   * The title comes from tabStore for the position; with no view it is computed but not shown.
   */
  private void showTabTitle(int position) {
    if (tabStore != null) {
      String title = tabStore.toastForType(position, resources);
      if (view != null)
        view.showTitle2(title);
    }
  }

  /**
   * Clearing items forces openTabWithFile to reload from disk instead of reusing the cached list.
   */
  private void initWithTask(int position) {
    logInfo("initWithTask");
    this.tabIndex = position;
    this.items = null;
    openTab(position);
  }

  /**
   * A missing stack counts as empty, which also makes the menu treat the view as having no
   * history.
   */
  private boolean isBackStackEmpty() {
    return backStack != null ? backStack.isEmpty() : true;
  }

  /**
   * The inverse of isFileValid, and it also shows the file_not_found error, so callers only need
   * to return.
   */
  private boolean isInvalidFile(File file) {
    if (isFileValid(file)) {
      return false;
    } else {
      if (view != null)
        view.showErrorRes(ResourceIds.file_not_found);
      return true;
    }
  }

  /**
   * Null or nonexistent files are invalid. If exists itself throws, the error is logged and the
   * file is treated as valid.
   */
  private boolean isFileValid(File file) {
    if (file == null)
      return false;
    try {
      if (!file.exists())
        return false;
    } catch (Exception e) {
      logError("ko " + e);
    }
    return true;
  }

  private void pushBackStack(File file) {
    if (backStack != null)
      backStack.add(file);
  }

  /**
   * Only directories are pushed, so goBack never returns to a plain file.
   */
  private void pushDirectory(File file) {
    if (file.isDirectory())
      pushBackStack(file);
  }

  /**
   * Registers the file with navigator before any dialog opens. Directories get ItemListDialog, and
   * other files get a dialog chosen by tab.
   */
  private void openFile(File selectedFile) {
    if (navigator != null)
      navigator.setFile(selectedFile);

    boolean isDirectory = selectedFile.isDirectory();
    if (isDirectory)
      showDirectoryDialog();
    else
      showFileDialog();
  }

  /**
   * Turns an absolute path into a label relative to home. For home "/s/Books" and label "Home":
   * "/s/Books" gives "Home", and "/s/Books/a/b" gives "Home/a/b". If resources is null the label
   * part is empty.
   */
  private String filterWithHome(String absPathInOrPref, String absPathHome) {

    logInfo("filterWithHome\n" + "absPathInOrPref " + absPathInOrPref + "\n" + "absPathHome " + absPathHome);

    String labelOut = "";

    String textHome = "";
    if (resources != null)
      textHome = resources.getString(ResourceIds.home);

    if (absPathInOrPref.equals(absPathHome)) {
      labelOut = textHome;

    } else {

      try {
        labelOut = textHome + absPathInOrPref.replace(absPathHome, "");
      } catch (Exception e) {
        logError("ko " + e);
      }
    }

    return labelOut;
  }

  /**
   * Every folder change goes through here, so tabStore always holds the last folder for tabIndex.
   */
  private void setCurrentDir(File path) {
    currentDir = path;
    if (tabStore != null)
      tabStore.setDir(tabIndex, currentDir);
  }

  private File getTabFile(int position) {
    return tabStore != null ? tabStore.getDir(position) : null;
  }

  /**
   * currentDir is set first because the load reads it. navigateTo then rebuilds the breadcrumb and
   * menu, and the back stack is cleared last so history does not carry across tabs.
   */
  private void openTabWithFile(int position, File file) {
    setCurrentDir(file);
    loadListOrRefresh();
    showTabTitle(position);
    navigateTo(file, position);
    clearBackStack();
  }

  private void clearBackStack() {
    if (backStack != null)
      backStack.reset();
  }

  private void setCurrentDirAndLoad(File file) {
    setCurrentDir(file);
    loadCurrentDir();
  }

  /**
   * Stores the favourite folder as a path relative to the tab home. For home "/s/Books":
   * "/s/Books" stores "" and shows the home label, "/s/Books/new/x" stores "new/x", and "/s/Other"
   * shows favorite_outside_home. Empty input does nothing.
   */
  private void setPathAsFavoriteNEW(String absPathIn) {
    logInfo("setPathAsFavoriteNEW " + absPathIn);

    if (!FileNameUtils.isEmpty(absPathIn) && tabStore != null) {

      String absPathHome = tabStore.getTypePath(getTabIndex());

      boolean isInHome = absPathIn.equals(absPathHome);

      if (isInHome) {

        tabStore.storePrefValue(getTabIndex(), "");

        if (resources != null) {
          String standardName = resources.getString(ResourceIds.home);
          showFolderMessage(standardName);
        }

      } else {
        // Appending the separator keeps a sibling such as "/s/BooksOld" from matching home
        // "/s/Books".
        String absHomeAsFavorite = absPathHome + File.separator;
        boolean isInPathLogic = absPathIn.contains(absHomeAsFavorite);
        if (isInPathLogic) {
          String newName = "";
          try {
            newName = absPathIn.replace(absHomeAsFavorite, "");
          } catch (Exception e) {
            logError("ko " + e);
          }
          logInfo("newFolderToSave " + newName);
          tabStore.storePrefValue(getTabIndex(), newName);
          showFolderMessage(newName);
        } else {
          if (view != null)
            view.showErrorRes(ResourceIds.favorite_outside_home);
        }
      }
    }
  }

  /**
   * The multi-select state is true when either copy/move or delete mode is on.
   */
  private void updateMenu(int position, int homeState, boolean emptyTracker) {
    logInfo("showMenuOrNot isSelectForDelete " + forDelete + " isCopyOrMove " + copyMove + " emptyTracker " + emptyTracker);
    boolean stateMulti = forDelete || copyMove;
    if (view != null)
      view.setMenuVisible(position, homeState, emptyTracker, stateMulti);
  }

  /**
   * The list is stored in tabStore and read back from it, so the view shows what tabStore holds
   * for the tab. Option precedence is copyMove, then forDelete, then the one-shot copyUri.
   */
  private void handleListOnResult(List<FileItem> itemsIn) {
    logInfo("handleListOnPostExecuteTask");

    if (tabStore != null) {
      tabStore.setList(tabIndex, itemsIn);
      items = tabStore.getItems(tabIndex);
    }

    if (view != null) {
      view.showFileList(items);

      if (copyMove)
        view.showPasteOptions();
      else if (forDelete)
        view.showDeleteOptions();
      else if (copyUri) {
        setCopyUri(false);
        view.showPasteOptions();
      }
    }
  }

  /**
   * Three-line message shown through showError2; nothing is shown when resources is null.
   */
  private void showNoFileMessage() {
    if (resources != null) {
      String messageInit = resources.getString(ResourceIds.file_not_found);
      String messageNewMiddle = resources.getString(ResourceIds.missing_message_middle);
      String textHome = resources.getString(ResourceIds.home);
      String msgRight = resources.getString(ResourceIds.no_file_message_end);
      String message = messageInit + "\n" + messageNewMiddle + "\n" + textHome + " " + msgRight;

      if (view != null)
        view.showError2(message);
    }
  }

  /**
   * The same message goes to both showError2 and showError.
   */
  private void showNoDirMessage() {
    if (resources != null) {
      String msgInit = resources.getString(ResourceIds.file_not_found);
      String msgNewInit = resources.getString(ResourceIds.missing_message_middle);
      String textHome = resources.getString(ResourceIds.home);
      String MomMiddle = resources.getString(ResourceIds.no_dir_message_end);
      String textReinit = resources.getString(ResourceIds.no_dir_message_last_line);
      String message = msgInit + "\n" + msgNewInit + " " + textHome + " " + MomMiddle + "\n" + textReinit;

      if (view != null) {
        view.showError2(message);
        view.showError(message);
      }
    }
  }

  private void showInvalidMessage() {

    String msgInit = resources.getString(ResourceIds.invalid_location_start);
    String msgNewInit = resources.getString(ResourceIds.invalid_location_middle);
    String msgNewLast = resources.getString(ResourceIds.invalid_location_end);
    String newMsg = msgInit + " " + msgNewInit + ".\n" + msgNewLast;
    if (view != null)
      view.showError(newMsg);
  }

  /**
   * Requires the activity to be an AppCompatActivity, because the cast is unchecked.
   */
  private void showDirectoryDialog() {
    ItemListDialog.show((AppCompatActivity) activity);
  }

  /**
   * An empty name means the favourite is home, so the home label is shown instead of a blank.
   */
  private void showFolderMessage(String message) {
    String messageFinal;

    if (FileNameUtils.isEmpty(message)) {
      String textHome = resources.getString(ResourceIds.home);
      messageFinal = textHome;
    } else {
      messageFinal = message;
    }

    String msgFirst = resources.getString(ResourceIds.favorite_folder_label);
    String messageDone = msgFirst + ":\n" + messageFinal;
    if (view != null)
      view.showError(messageDone);
  }

  /**
   * Tabs 1 and 3 share FileListDialog; any other index shows nothing.
   */
  private void showFileDialog() {
    switch (tabIndex) {
      case 0:
        FilterListDialog.show((AppCompatActivity) activity);
        break;
      case 1:
        FileListDialog.show((AppCompatActivity) activity);
        break;
      case 2:
        SortListDialog.show((AppCompatActivity) activity);
        break;
      case 3:
        FileListDialog.show((AppCompatActivity) activity);
        break;
      default:
        break;
    }
  }

  /**
   * Reuses the cached list when present, so switching back to a tab does not start a task.
   */
  private void loadListOrRefresh() {
    if (items == null) {
      loadCurrentDir();
    } else {
      handleListOnResult(items);
    }
  }

  /**
   * Clears the cache and reopens the current tab from its stored folder.
   */
  public void reloadTab() {
    initWithTask(tabIndex);
  }

  /**
   * Uses a fallback chain: first the stored folder, then the tab's type path after dropping the
   * stored preference, then the same path after creating the app folders. showNoDirMessage appears
   * only if all three fail. The cached list is read first, so a valid folder redisplays without
   * loading.
   */
  public void selectTab(int position) {
    tabIndex = position;
    items = null;
    if (tabStore != null)
      items = tabStore.getItems(position);

    File file = getTabFile(position);
    if (isFileValid(file)) {
      openTabWithFile(position, file);
      return;
    }

    showNoFileMessage();

    if (tabStore == null)
      return;

    // Drops the stored preference for this tab before falling back to its type path.
    tabStore.resetPref(position);
    File alternateFile = new File(tabStore.getTypePath(position));
    if (isFileValid(alternateFile)) {
      openTabWithFile(position, alternateFile);
      return;
    }

    String pathApp = navigator != null ? navigator.getFolderPath() : "";
    // Creates the app folders under the navigator's folder path, then reads the type path again
    // and retries.
    FileHelper.createAppFolders(pathApp);
    String pathDefault = tabStore.getTypePath(position);
    File alternateFile2 = new File(pathDefault);
    if (isFileValid(alternateFile2)) {
      openTabWithFile(position, alternateFile2);
      return;
    }

    showNoDirMessage();
  }

  public String getTabTitle() {
    return tabStore != null ? tabStore.folderTitleFor(tabIndex, resources) : "";
  }

  public void refreshTabData() {
    if (tabStore != null)
      tabStore.resetPref(getTabIndex());
  }

  public int getHomeState() {
    return homeState;
  }

  /**
   * ParentChain callback; the view is told to select that breadcrumb position.
   */
  @Override
  public void onRemoved(int position) {
    if (view != null)
      view.onTabSelected(position);
  }

  /**
   * Shows file_not_found for a missing file; otherwise opens it as a directory row.
   */
  public void openFileIfValid(File file) {
    if (isInvalidFile(file))
      return;
    openDirectoryRow(file);
  }

  /**
   * The folder being left is pushed before currentDir changes, so goBack can return to it.
   */
  private void openDirectoryRow(File file) {
    logInfo("handleOnClickRowDirectory");
    pushBackStack(currentDir);
    setCurrentDir(file);
    loadCurrentDir();
    navigateTo(file, tabIndex);
  }

  /**
   * Sets homeState by substring tests checked in order. For home "/s/Books": "/s/Books" gives 0,
   * "/s/Books/a" gives -1, a path containing the insert path gives 2, a path containing the text
   * folder name gives 3, and anything else gives 1. The home test runs first, so a path inside
   * home never reaches the later cases.
   */
  private void navigateTo(File file, int position) {
    logInfo("initTVsAndMenu");
    
    // Resets the breadcrumb before parents are added again, so entries from the previous folder do
    // not remain.
    if(tabPager != null)
      tabPager.notifyReset();

    String absPathIn = file.getAbsolutePath();
    logInfo("inPath " + absPathIn);

    String absPathHome = tabStore.getTypePath(position);
    logInfo("homePath " + absPathHome);

    boolean isInOrInHome = absPathIn.contains(absPathHome);

    if (isInOrInHome) {

      if (absPathHome.equals(absPathIn)) {
        logInfo("in home");
        homeState = 0;
        if (view != null)
          view.onHome();

      } else {
        logInfo("down home");
        homeState = -1;
        if (view != null)
          view.onNavigated();

        if(tabPager != null)
          tabPager.addParentsUntil(file, absPathHome);
      }

    } else {

      logInfo("up home or insert");
      boolean isInOrInInsert = false;
      String absPathHomeInsert = tabStore.getInsertPath();
      logInfo("homePathInsert " + absPathHomeInsert);
      isInOrInInsert = absPathIn.contains(absPathHomeInsert);

      if (isInOrInInsert) {

        logInfo("in insert or insert/child folders");
        homeState = 2;
        if (view != null)
          view.onNavigated();

        if(tabPager != null)
          tabPager.addParentsUntil(file, absPathHome);

      } else {

        logInfo("up home...");

        boolean isInOrUpApp = false;
        String homePathApp = tabStore.getTextFolderName();
        logInfo("appPath " + homePathApp);
        isInOrUpApp = absPathIn.contains(homePathApp);

        if (isInOrUpApp) {
          logInfo("in AppPath");
          homeState = 3;
        } else {
          logInfo("up AppPath");
          homeState = 1;
        }

        if (view != null)
          view.onNavigated();

        if(tabPager != null)
          tabPager.addParentsOf(file);
      }
    }

    // The menu reflects whether the back stack is empty at this point, before any later removal or
    // clearing by the caller.
    boolean notStack = isBackStackEmpty();
    updateMenu(position, homeState, notStack);
  }

  public void refreshTabTitle() {
    showTabTitle(tabIndex);
  }

  /**
   * ParentChain callback; forwards each breadcrumb label and its index to the view.
   */
  @Override
  public void onParentAdded(String textId, int index) {
    if (view != null)
      view.onMessage(textId, index);
  }

  protected void logInfo(String text) {
    CommonUtils.logInfo(TAG, text);
  }

  /**
   * Errors are logged at debug level, not as errors.
   */
  protected void logError(String text) {
    CommonUtils.logDebug(TAG, text);
  }

  /**
   * Tabs 1 and 3 open the audio picker, tab 0 the text copy picker, and tab 2 nothing.
   */
  public void requestStorage() {
    switch (tabIndex) {
      case 0: ShareIntents.openTextCopyPicker(activity); break;
      case 1: ShareIntents.openAudioPicker(activity); break;
      case 3: ShareIntents.openAudioPicker(activity); break;
    }
  }

  /**
   * Requires selectedFile to be set. Passes the file path, the activity's simple class name, the
   * selected file's path and the tab index to ExperimentalActivity.start.
   */
  public void openWithApp(String filePath) {
    File selectedFile = getSelectedFile();
    String absPath = selectedFile.getAbsolutePath();
    ExperimentalActivity.start(activity, filePath, activity.getClass().getSimpleName(), absPath, tabIndex);
  }

  /**
   * Leaving copy/move mode here means a restored tab starts in normal row-click behaviour.
   */
  public void restoreTabState() {
    showTabTitle(tabIndex);
    setCopyMove(false);

    if (view != null)
      view.showTabState(tabIndex, homeState, isBackStackEmpty());
  }

  /**
   * A negative lastIndex means the stack is empty. An invalid entry is dropped with its error, so
   * the next Back goes further. When the removed entry was index 0, the stack is now empty.
   */
  public void goBack() {
    logInfo("onClickBtnBackFile");
    if (backStack != null) {
      int lastIndex = backStack.lastIndex();
      logInfo("onClickBtnBackFile " + lastIndex);

      if (lastIndex < 0) {
        clearBackStack();
        if (view != null)
          view.onAtRoot();
        return;
      }

      File uri = backStack.get(lastIndex);
      if (isInvalidFile(uri)) {
        backStack.removeAt(lastIndex);
        return;
      }

      // The entry is removed only after navigation, so the menu update inside navigateTo still
      // counts it. The lastIndex 0 check below then reports the now-empty stack.
      setCurrentDirAndLoad(uri);
      navigateTo(uri, tabIndex);
      backStack.removeAt(lastIndex);
      if (lastIndex == 0) {
        if (view != null)
          view.onAtRoot();
      }
    }
  }

  /**
   * With no current folder the empty path makes setPathAsFavoriteNEW do nothing.
   */
  public void saveCurrentFavorite() {
    setPathAsFavoriteNEW(currentDir != null ? currentDir.getAbsolutePath() : "");
  }

  /**
   * Fully resets the breadcrumb, because home has no parents to show. The menu is updated after
   * clearing, so it reports an empty stack.
   */
  public void goHome() {
    logInfo("onClickHome");
    String homePath = tabStore.getTypePath(tabIndex);
    File file = new File(homePath);
    if (isInvalidFile(file))
      return;

    setCurrentDirAndLoad(file);
    homeState = 0;
    if(tabPager != null) {
      tabPager.reset();
      tabPager.notifyReset();
    }
    if (view != null)
      view.onHome();
    clearBackStack();
    boolean notStack = isBackStackEmpty();
    updateMenu(tabIndex, homeState, notStack);
  }

  /**
   * A root folder has no parent, so that case ends in file_not_found. The current folder is pushed
   * before moving up.
   */
  public void goUp() {
    if (currentDir != null) {
      File parentDir = currentDir.getParentFile();
      if (isInvalidFile(parentDir))
        return;

      pushDirectory(currentDir);
      setCurrentDirAndLoad(parentDir);
      navigateTo(parentDir, tabIndex);
    }
  }

  /**
   * Goes to the navigator's folder, not the tab home, and drops the history.
   */
  public void goToTabRoot() {
    File uri = navigator != null ? navigator.getFolder() : null;
    if (!isInvalidFile(uri)) {
      setCurrentDir(uri);
      loadCurrentDir();
      navigateTo(uri, tabIndex);
      clearBackStack();

      if (view != null)
        view.onAtRoot();
    }
  }

  /**
   * Opens the folder built by tabStore.buildPath for the tab and drops the history.
   */
  public void goToAppRoot() {
    File file = tabStore != null ? new File(tabStore.buildPath(tabIndex)) : null;
    if (isInvalidFile(file))
      return;

    setCurrentDir(file);
    loadCurrentDir();
    navigateTo(file, tabIndex);
    clearBackStack();
  }

  /**
   * settings must be non-null here. The sorted list returns through onTaskFinished.
   */
  public void startSort(List<FileItem> items) {
    TaskData data = new TaskData(items);
    data.setSortType(settings.getOutputPath());
    data.setSortReverse(settings.isPlaybackEnabled());
    sortTask = new ListSortTask(data, this);
    sortTask.execute();
  }

  /**
   * In copy/move mode the row goes to the view with no existence check. Otherwise directories are
   * entered and files opened.
   */
  public void onClickRow(File file) {
    logInfo("onClickRow " + tabIndex);

    if (copyMove) {
      if (view != null)
        view.onCopyFileRow(file, tabIndex);

    } else {
      if (isInvalidFile(file))
        return;

      if (file.isDirectory()) {
        openDirectoryRow(file);
      } else {
        openFileRow(file);
      }
    }
  }

  /**
   * A null result from the sort task is shown as a raw error string.
   */
  @Override
  public void onTaskFinished(TaskData data) {
    if (data != null) {
      handleListOnResult(data.getItems());
    } else {
      if (view != null)
        view.showError3("KO TaskData null SORTING");
    }
  }

  /**
   * Tab 0 accepts only supported document types and calls onClose2 for others. Other tabs open
   * supported documents as text and hand anything else to openUnknownFile.
   */
  private void openFileRow(File file) {
    logInfo("handleOnClickRowFile128, tabIndex " + tabIndex);
    String absPath = file.getAbsolutePath();
    logInfo("absPath " + absPath);
    String fileName = file.getName();
    logInfo("fileName " + fileName);

    if (FileNameUtils.isEmpty(absPath)) {
      if (view != null)
        view.showErrorRes(ResourceIds.invalid_path);
      return;
    }

    boolean textWithExtAllow = FileNameUtils.isSupportedDocument(fileName);
    logInfo("textWithExtAllow " + textWithExtAllow);

    if (tabIndex == 0 && !textWithExtAllow) {
      if (view != null)
        view.onClose2();
      return;
    }

    if (textWithExtAllow) {
      if (view != null)
        view.openTextFile(absPath);
    } else {
      if (view != null)
        view.openUnknownFile(file);
    }
  }

  /**
   * Uses the file set by onClickFileInfo. Directories are refused with cannot_open_directory.
   */
  public void onClickSubMenuOpenFile() {
    logInfo("onClickSubMenuOpenFile");

    if (isInvalidFile(selectedFile))
      return;

    if (!selectedFile.isDirectory()) {
      openFileRow(selectedFile);
    } else {
      if (view != null)
        view.showErrorRes(ResourceIds.cannot_open_directory);
    }
  }

  /**
   * The parent view is selected before the file is validated. The folder left is pushed onto the
   * back stack, so goBack returns to it.
   */
  public void onClickTvFile(int viewId) {
    logInfo("onClickTVFileInId " + viewId);

    File file = null;
    if (tabPager != null) {
      tabPager.removeAbove(viewId);
      file = tabPager.getParent(viewId);
    }
    if (isInvalidFile(file))
      return;

    pushBackStack(currentDir);
    setCurrentDirAndLoad(file);
    // currentDir now equals the chosen parent, so this navigates to that folder.
    navigateTo(currentDir, tabIndex);
  }

  /**
   * Load and search results both end here, so the shown folder is also saved as the tab's
   * preferred folder.
   */
  @Override
  public void onListLoaded(List<FileItem> items) {
    logInfo("onPostExecuteGetListMyItemTask");
    handleListOnResult(items);

    if (tabStore != null)
      tabStore.storeDirPref(tabIndex, currentDir);
  }

  /**
   * Drops every tab's cached list, not only the current one, then reloads this tab.
   */
  public void refreshList() {
    if (tabStore != null)
      tabStore.clearLists();
    reloadTab();
  }

  /**
   * An empty or null result shows no_search_results and leaves the current list as it is.
   */
  @Override
  public void onSearchResults(List<FileItem> items) {
    logInfo("onPostExecuteSearchFilesTask");
    if (items != null && items.size() != 0) {
      onListLoaded(items);
    } else {
      if (view != null)
        view.showErrorRes(ResourceIds.no_search_results);
    }
  }

  /**
   * ParentChain callback after it is cleared.
   */
  @Override
  public void onCleared() {
    if (view != null)
      view.onRefresh4();
  }

  /**
   * Refused during copy/move. The file's dialog opens only when it lies strictly inside home or
   * the insert folder; the home or insert folder itself, or a path outside both, shows the
   * invalid-location message.
   */
  public void onClickFileInfo(File selectedFileIn) {
    if (copyMove)
    {
      if (view != null)
        view.showErrorRes(ResourceIds.copy_move_in_progress);
      return;
    }

    if (isInvalidFile(selectedFileIn)) {
      return;
    }

    selectedFile = selectedFileIn;
    String absPathIn = selectedFile.getAbsolutePath();
    String absPathHome = tabStore.getTypePath(tabIndex);
    boolean isInOrInPathLogic = false;
    try {
      isInOrInPathLogic = absPathIn.contains(absPathHome);
    } catch (Exception e) {
      logError("ko " + e);
    }

    if (isInOrInPathLogic) {

      if (absPathIn.equals(absPathHome)) {
        showInvalidMessage(); // in home
      } else {
        openFile(selectedFile);
      }
    } else {
      String absPathInsert = tabStore.getInsertPath();
      logInfo("absPathHome " + absPathInsert);

      if (absPathIn.contains(absPathInsert)) {
        if (absPathIn.equals(absPathInsert)) {
          showInvalidMessage();
        } else {
          openFile(selectedFile);
        }
      } else {
        showInvalidMessage();
      }
    }
  }

  /**
   * Leaves delete mode and drops every cached list, so later tab visits load again.
   */
  public void onReloadComplete() {
    setForDelete(false);
    if (tabStore != null)
      tabStore.clearLists();

    if (view != null)
      view.showTabState(tabIndex, homeState, isBackStackEmpty());
  }

  /**
   * Cancels each task and detaches its listener so late results do not reach the presenter, then
   * releases helpers and nulls references.
   */
  public void destroy() {
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask.clearListener();
    }
    if (sortTask != null) {
      sortTask.cancel(true);
      sortTask.clearListener();
    }
    sortTask = null;
    if (searchTask != null) {
      searchTask.cancel(true);
      searchTask.clearListener();
    }
    searchTask = null;

    if (tabStore != null)
      tabStore.clear();
    tabStore = null;

    if(tabPager != null)
      tabPager.release();
    tabPager = null;

    if (backStack != null)
      backStack.release();
    backStack = null;

    view = null;
    navigator = null;
    settings = null;
    resources = null;
    activity = null;
  }

  public void resetSelection() {
    selectedFile = null;
    reloadTab();
  }

  /**
   * The view leaves select mode only when delete mode is off, then the tab is selected.
   */
  public void onTabChanged(int position) {
    if (!forDelete) {
      if (view != null)
        view.onSelectModeOff();
    }
    selectTab(position);
  }

  public List<FileItem> getListForTab(int position) {
    return tabStore != null ? tabStore.getItems(position) : null;
  }

  /**
   * Read by handleListOnResult, updateMenu and onClickRow.
   */
  public void setCopyMove(boolean copyMoveIn) {
    logInfo("setCopyMove " + copyMoveIn);
    copyMove = copyMoveIn;
  }

  /**
   * Returns currentDir when its path contains the home or insert path, or null otherwise.
   * currentDir and tabStore must be non-null.
   */
  public File getDirIfAllowed() {
    logInfo("getDirInIfAllow");

    File fileOut = null;
    String absPathIn = currentDir.getAbsolutePath();
    logInfo("inPath " + absPathIn);
    String absPathHome = tabStore.getTypePath(tabIndex);
    logInfo("homePath " + absPathHome);

    if (absPathIn.contains(absPathHome)) {
      fileOut = currentDir;
    } else {
      String absPathHomeInsert = tabStore.getInsertPath();
      boolean isInOrInInsert = absPathIn.contains(absPathHomeInsert);
      if (isInOrInInsert) {
        fileOut = currentDir;
      }
    }
    return fileOut;
  }

  /**
   * Only the next list shown uses this flag; handleListOnResult then resets it.
   */
  public void setCopyUri(boolean isPick) {
    logInfo("setCopyUri " + isPick);
    copyUri = isPick;
  }

  public File getCurrentDir() {
    return currentDir;
  }

  public File getSelectedFile() {
    return selectedFile;
  }

  public String getTabLabel() {
    return tabStore != null ? tabStore.infoMessage(tabIndex, resources) : "";
  }

  public void setForDelete(boolean isSelectModeIn) {
    logInfo("setForDelete " + isSelectModeIn);
    forDelete = isSelectModeIn;
  }

  public int getTabIndex() {
    return tabIndex;
  }

  /**
   * The parameter shadows the field, so this clears the given tab, not necessarily the current
   * one.
   */
  public void clearTabList(int tabIndex) {
    logInfo("setListFileItemsNull tabIndex " + tabIndex);
    if (tabStore != null)
      tabStore.clearList(tabIndex);
  }

  /**
   * Label for the current folder relative to the tab home, such as "Home/a" for "/s/Books/a".
   */
  public String getPathLabel() {
    if (currentDir == null)
      return "";
    String full = currentDir.getAbsolutePath();
    String inAndWebPathLocal = tabStore != null ? tabStore.getTypePath(tabIndex) : "";
    return filterWithHome(full, inAndWebPathLocal);
  }

  /**
   * Applies the same home-relative labelling to the folder from buildPath.
   */
  public String getParentLabel() {
    String fullPathParent = tabStore != null ? tabStore.buildPath(tabIndex) : "";
    String pathLocal = tabStore != null ? tabStore.getTypePath(tabIndex) : "";
    return filterWithHome(fullPathParent, pathLocal);
  }

  /**
   * Calls from the presenter are always guarded by a view null check, so after destroy nothing
   * reaches the view.
   */
  public interface FileBrowserView {

    void onTabSelected(int id);

    void onMessage(String msg, int position);

    void onHome();

    void onNavigated();

    void onAtRoot();

    void showFileList(List<FileItem> files);

    void showTabState(int position, int homeState, boolean empty);

    void setMenuVisible(
            int position,
            int homeState,
            boolean b,
            boolean isCopyOrMove);

    void showError(String message);

    void showError2(String message);

    void showError3(String s);

    void showErrorRes(int resId);

    void showTitle2(String currentTitle);

    void openTextFile(String absPath);

    void openUnknownFile(File selectedFileIn);

    void onClose2();

    void onRefresh4();

    void onCopyFileRow(File selectedFileIn, int tabIndex);

    void showPasteOptions();

    void showDeleteOptions();

    void onSelectModeOff();
  }

  /**
   * Searches the current folder with the current sort settings; settings must be non-null. Results
   * arrive in onSearchResults.
   */
  public void startSearch(String query) {
    TaskData data = new TaskData(getCurrentDir());
    data.setSortType(settings.getOutputPath());
    data.setSortReverse(settings.isPlaybackEnabled());
    data.setQuery(query);
    searchTask = new SearchTask(data, this);
    searchTask.execute();
  }
}
