/*
 * Drives a file browser over an insert folder under rootPath. The view calls the package-private
 * entry points, the presenter starts background tasks, and the results come back through the
 * callback methods it implements, which update the view through Listener. Each listing sets
 * currentFolder before its task starts, and the last listing is kept in items. When the insert
 * root lists as empty or fails, three default text files are written once and the folder is listed
 * again. Saves and deletes relist currentFolder when they succeed. release cancels pending tasks
 * and drops the view, after which reports to the view are skipped.
 */
package app.filebrowser;

import app.ui.CommonUtils;
import app.ui.FileNameUtils;
import app.ui.TtsPreferences;

import app.resources.ResourceIds;

import app.files2.FileHelper;
import app.files2.FileInfo;

import app.fileio.FileTask;
import app.fileio.LoadFileTask;
import app.fileio.ReadFileTask;
import app.fileio.WriteFileTask;
import app.fileio.WriteListTask;

import app.model.FileItem;

import io.task.BaseTask;

import app.model.TaskData;

import io.task.AsyncTaskRunner;
import io.task.ListFilesTask;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the insert-file browser.
 */
public class InsertFilePresenter implements BaseTask.ResultCallback, ListFilesTask.Callback, FileTask.Listener {

    /** Callback interface implemented by the view. */
    interface Listener {
        /**
         * Only ever called with false here; the listing callbacks use it to end the loading state.
         */
        void setLoading(boolean show);
        void showItems(List<FileItem> items);
        void setAtRoot(boolean atRoot);
        void showErrorText(String errorMessage);
        /**
         * Carries success notices as well as errors, for example deleted_ok after a delete.
         */
        void showErrorRes(int resErrorString);
        void openFileView(File file);
        void openFolder(File folder);
        void showFileContent(String description);
        void onFileCreated(File file);
        void showDescription(String description);
        void onEditFinished(TaskData td);
    }

    // ---------------------------------------------------------------- fields
    private final String logTag = this.getClass().getSimpleName();

    /**
     * Base path that getInsertDirPath builds the insert root from; every save path and root check
     * is derived from it.
     */
    private final String rootPath;

    /**
     * Last listing result, which may be null. It is also null before the first listing and after
     * release, which is what reloadIfIdle checks.
     */
    private List<FileItem> items;
    /**
     * Sort settings are read once in the constructor and passed to every listing, so changed
     * preferences only apply to a new presenter.
     */
    private final String sortKey;
    private final boolean sortDescending;
    /**
     * Folder being shown. It is null until loadCurrentFolder resolves the insert root, and it is
     * the target of every relist after a save or delete.
     */
    private File currentFolder;

    private TtsPreferences settings;
    private Resources resources;
    private Listener listener;

    /**
     * Task handles are kept so that cancelTasks can stop them and detach their listeners.
     */
    private ListFilesTask listFilesTask;

    private WriteListTask createDefaultInsertTask;
    /**
     * Makes sure the default insert files are written at most once per presenter, even if later
     * root listings are still empty.
     */
    private boolean defaultInsertCreated;

    private LoadFileTask descriptionTask;
    private WriteFileTask saveInsertFileTask;
    private ReadFileTask descriptionEditTask;
    private AsyncTaskRunner deleteFilesTask;
    // The file whose edit dialog is open; saveItem saves in its place.
    private File editedFile;

    InsertFilePresenter(final String rootPath, final TtsPreferences sett, final Resources res,
                        final Listener listener) {
        // settings must be assigned before loadSortKey and loadSortDescending run, because both
        // read it and fall back to defaults when it is null.
        this.rootPath       = rootPath;
        this.settings       = sett;
        this.resources      = res;
        this.sortKey        = loadSortKey();
        this.sortDescending = loadSortDescending();
        this.listener       = listener;
    }

    // ---------------------------------------------------------------- internal helpers

    private void loadFolder(File absPathFolder) {
        if (absPathFolder != null) {
            // currentFolder is updated before the listing starts, so onListLoaded computes the
            // root flag for the folder being listed.
            currentFolder = absPathFolder;
            final TaskData listTd = new TaskData(absPathFolder);
            listTd.setSortKey(sortKey);
            listTd.setSortDescending(sortDescending);
            startListFilesTask(listTd);
        } else {
            logInfo("folder null");
            // A null folder starts no listing, so the view's loading state is left as it is.
            reportErrorRes(ResourceIds.error_file_null);
        }
    }

    private void startEditDescriptionForEditTask(File file) {
        logInfo("initGetDescriptionForEditTask");
        // The presenter acts as both callback arguments. The read result reaches onFileRead, which
        // hands it to the view's edit flow.
        descriptionEditTask = new ReadFileTask(new TaskData(file), this, this);
        descriptionEditTask.execute();
    }

    private void startGetDescriptionTask(File file) {
        logInfo("initGetDescriptionTask");
        // The result reaches onLoaded, which shows the file's description or reports empty
        // content.
        descriptionTask = new LoadFileTask(new TaskData(file), this, this);
        descriptionTask.execute();
    }

    private void startListFilesTask(TaskData listTd) {
        listFilesTask = new ListFilesTask(listTd, this);
        listFilesTask.execute();
    }

    private void startSaveInsertFileTask(String inputText, String absPathFileName) {
        logInfo("initSaveInsertFileTask");
        final TaskData writeTd = new TaskData(new File(absPathFileName), inputText);
        saveInsertFileTask = new WriteFileTask(writeTd, this, this);
        saveInsertFileTask.execute();
    }

    private boolean rejectEmptyText(String inputText) {
        // Null and empty titles are both rejected and reported, so callers can return at once
        // without further checks.
        boolean reject = inputText == null || inputText.length() <= 0;
        if (reject) {
            reportErrorRes(ResourceIds.error_empty_text);
        }
        return reject;
    }

    private void reportErrorRes(int resErrorString) {
        if (listener != null) listener.showErrorRes(resErrorString);
    }

    private void reportError(String errorMsg) {
        if (listener != null) listener.showErrorText(errorMsg);
    }

    private void reportOnlyTxtAllowed() {
        // Fallback text for when resources has been cleared, for example after release; otherwise
        // the message is built from three resource strings.
        String resNoTxt = "only .txt files";
        if (resources != null) {
            resNoTxt = resources.getString(ResourceIds.txt_only_start)
                    + " " + resources.getString(ResourceIds.txt_only_ext)
                    + " " + resources.getString(ResourceIds.txt_only_end);
        }
        reportError(resNoTxt);
    }

    private String truncate(final String strToCut) {
        String retVal = strToCut;
        final int maxLenForSubject = 23;
        final String ellipsis = "…";
        // Cuts to 23 characters plus an ellipsis. A 30-character title becomes its first 23
        // characters followed by "…", which is 24 in total. Titles of 23 characters or fewer pass
        // through unchanged.
        if (strToCut.length() > maxLenForSubject) {
            try {
                final String subString = strToCut.substring(0, maxLenForSubject);
                retVal = subString + ellipsis;
            } catch (Exception e) {
                logError("ko substring, EXCEPTION: " + e);
            }
        }
        return retVal;
    }

    private boolean isRootFolder(File rootFolder) {
        String absPath;
        String absPathRoot;
        boolean ret = false;
        if (rootFolder != null) {
            absPath = rootFolder.getAbsolutePath();
            absPathRoot = getInsertDirPath();
            if (absPath != null) {
                // Plain string equality against the insert root path, so the same folder written
                // differently, such as with a trailing separator, is not treated as the root.
                ret = absPath.equals(absPathRoot);
            }
        }
        return ret;
    }

    /**
     * Each task is cancelled and its listener cleared, so a result that arrives late cannot call
     * back into a released presenter. The handle is then nulled.
     */
    private void cancelTasks() {
        if (listFilesTask != null) {
            listFilesTask.cancel(true);
            listFilesTask.clearListener();
        }
        listFilesTask = null;

        if (createDefaultInsertTask != null) {
            createDefaultInsertTask.cancel(true);
            createDefaultInsertTask.clearListener();
        }
        createDefaultInsertTask = null;

        if (descriptionTask != null) {
            descriptionTask.cancel(true);
            descriptionTask.clearListener();
        }
        descriptionTask = null;

        if (descriptionEditTask != null) {
            descriptionEditTask.cancel(true);
            descriptionEditTask.clearListener();
        }
        descriptionEditTask = null;

        if (saveInsertFileTask != null) {
            saveInsertFileTask.cancel(true);
            saveInsertFileTask.clearListener();
        }
        saveInsertFileTask = null;

        if (deleteFilesTask != null) {
            // The delete runner is stopped through release rather than cancel.
            deleteFilesTask.release();
        }
        deleteFilesTask = null;
    }

    private String getInsertDirPath() {
        // Plain concatenation: rootPath, a separator, FileHelper.appRootFolder() and then
        // "insert", with no separator added before "insert".
        return rootPath + File.separator + FileHelper.appRootFolder() + "insert";
    }

    private String[] getInsertFieldNames() {
        // Field names for the default insert files. Their order matches the paths built in
        // createInsertFilePaths, and both arrays are passed together to WriteListTask.
        return new String[]{"email", "tlf", "address"};
    }

    private File getInsertDir() {
        File dirInsert = null;
        String absPathInsertDir = this.getInsertDirPath();
        if (absPathInsertDir != null && absPathInsertDir.length() > 0) {
            dirInsert = new File(absPathInsertDir);
        } else {
            String errorMsg = "absPathInsertDir null";
            logError(errorMsg);
            reportError("Opps! " + errorMsg + " (contact developer)");
        }
        return dirInsert;
    }

    private List<String> createInsertFilePaths() {
        final List<String> fileNames = new ArrayList<>();
        final String insertDirPath = this.getInsertDirPath();
        final long now = System.currentTimeMillis();
        final String prefix = CommonUtils.formatFileTimestamp(now);
        // One timestamp prefix is shared by all default files. With prefix P this yields
        // insertDir/P_email.txt, insertDir/P_tlf.txt and insertDir/P_address.txt.
        final String prefixAbsPath = insertDirPath + File.separator + prefix + "_";
        final String[] insertFieldNames = this.getInsertFieldNames();
        final int insertFieldNamesLen = insertFieldNames.length;
        for (int i = 0; i < insertFieldNamesLen; i++) {
            final String absPathFile = prefixAbsPath + insertFieldNames[i] + ".txt";
            fileNames.add(absPathFile);
            logInfo("absPathFile " + absPathFile);
        }
        return fileNames;
    }

    private String sanitizeFileName(String inputTextTitle) {
        // Callers have already rejected null or empty titles through rejectEmptyText, so truncate
        // always gets a non-empty string.
        String title = truncate(inputTextTitle);
        try {
            // Line breaks become spaces so that a multi-line title yields a single-line file name.
            title = title.replaceAll("\\r\\n|\\r|\\n", " ");
        } catch (Exception er1) {
            logError("ko " + er1);
        }
        try {
            // File.separator is used as a regex here, so path separators in the title become
            // spaces and cannot create subfolders.
            title = title.replaceAll(File.separator, " ");
        } catch (Exception er1) {
            logError("ko " + er1);
        }
        if (title == null || title.length() <= 0) {
            // Fallback name made of a timestamp and "_default" when the title ends up null or
            // empty.
            title = CommonUtils.formatFileTimestamp(System.currentTimeMillis()) + "_default";
        }
        return title;
    }

    private boolean loadSortDescending() {
        if (settings != null) {
            // The descending flag is taken from settings.isPlaybackEnabled(), and it is false when
            // there are no settings.
            return settings.isPlaybackEnabled();
        }
        return false;
    }

    private String loadSortKey() {
        String sortKey = "sort_value_last_modified_type";
        if (settings != null) {
            // The settings value replaces the built-in default key whenever settings are present.
            sortKey = settings.getOutputPath();
        }
        return sortKey;
    }

    private void maybeCreateDefaultInsert(boolean isRootFolder, int resErrorString) {
        // Without a view nothing happens, not even the default-file creation.
        if (listener != null) {
            listener.setLoading(false);
            if (isRootFolder) {
                if (!defaultInsertCreated) {
                    // The flag is set before the task starts, so another empty root listing that
                    // arrives while it runs shows an error and does not start a second write.
                    defaultInsertCreated = true;
                    startCreateDefaultInsertTask();
                } else {
                    // The root is still empty after the defaults were already attempted.
                    listener.showErrorRes(resErrorString);
                }
            } else {
                listener.showErrorRes(resErrorString);
            }
        }
    }

    private void startCreateDefaultInsertTask() {
        logInfo("initCreateDefaultInsertTask");
        // Writes one file per field name to the three timestamped paths. On success, onListWritten
        // relists the root, which then shows these files.
        final TaskData listWriteTd = new TaskData(this.createInsertFilePaths(), this.getInsertFieldNames());
        createDefaultInsertTask = new WriteListTask(listWriteTd, this, this);
        createDefaultInsertTask.execute();
    }

    private void startDeleteFileTask(File file) {
        String absPathInsertDir = getInsertDirPath();
        List<File> filesToDel = new ArrayList<>();
        filesToDel.add(file);
        TaskData tdForDeleteInsertTask = new TaskData(filesToDel, absPathInsertDir);
        if (deleteFilesTask != null) {
            // The earlier runner is dropped here without release, and a new runner replaces it.
            deleteFilesTask = null;
        }
        deleteFilesTask = new AsyncTaskRunner(tdForDeleteInsertTask, new AsyncTaskRunner.TaskCallback() {
            @Override
            public void onResult(TaskData result) {
                logInfo("onPostExecute DeleteFilesTask");
                if (result != null) {
                    if (result.getDeletedCount() > 0) {
                        reportErrorRes(ResourceIds.deleted_ok);
                    } else {
                        reportErrorRes(ResourceIds.error_folder_not_deleted);
                    }
                }
                // Relists currentFolder whether or not anything was deleted, and also when result
                // is null.
                loadFolder(currentFolder);
            }

            @Override
            public void onCancelled() { /* no-op */ }

            @Override
            public void onError() {
                reportErrorRes(ResourceIds.error_generic);
            }
        });
        deleteFilesTask.execute();
    }

    // ---------------------------------------------------------------- UI entry points called by view

    void loadCurrentFolder() {
        if (currentFolder == null) {
            // On the first call the insert root is resolved and kept as currentFolder; later calls
            // relist wherever the user has navigated.
            currentFolder = getInsertDir();
        }
        this.loadFolder(currentFolder);
    }

    void reloadIfIdle() {
        if (items == null) {
            // Reloads only if no listing is held, a listing task has been created before and that
            // task is not running. If listFilesTask is null, this does nothing.
            if (listFilesTask != null && listFilesTask.getStatus() != AsyncTask.Status.RUNNING) {
                loadCurrentFolder();
            }
        }
    }

    // ---------------------------------------------------------------- logging (presenter owns logTag)
    protected void logInfo(String msg) {
        CommonUtils.logInfo(logTag, msg);
    }

    protected void logError(String msg) {
        CommonUtils.logDebug(logTag, msg);
    }

    void saveNewItem(String inputTextTitle, String inputTextContent) {
        if (rejectEmptyText(inputTextTitle)) {
            return;
        }
        String title = sanitizeFileName(inputTextTitle);
        if (currentFolder != null) {
            String absPathInsertDir = getInsertDirPath();
            // The save path is built from the insert root, the current folder and the sanitized
            // title. The write runs in the background and reports to onFileWritten.
            String absPathToSave = FileNameUtils.buildOutputPath(absPathInsertDir, currentFolder, title);
            logInfo("absPathToSave " + absPathToSave);
            if (absPathToSave != null && absPathToSave.length() > 0) {
                startSaveInsertFileTask(inputTextContent, absPathToSave);
            } else {
                reportErrorRes(ResourceIds.error_save_path);
            }
        } else {
            reportErrorRes(ResourceIds.error_file_null);
        }
    }

    void saveEditedItem(String inputTextTitle) {
        if (rejectEmptyText(inputTextTitle)) {
            return;
        }
        String title = sanitizeFileName(inputTextTitle);
        if (currentFolder != null) {
            final String rootInsert = getInsertDirPath();
            String relFolders = FileNameUtils.getRelativeFolders(currentFolder, rootInsert);
            // Unlike saveNewItem, this creates a folder named after the title, under the current
            // folder's path relative to the insert root. It then relists right away.
            String absPathToSave = rootInsert + relFolders + File.separator + title;
            logInfo("absPathToSave " + absPathToSave);
            // The path is a concatenation of non-null strings, so this check passes whenever
            // currentFolder is set.
            if (absPathToSave != null && absPathToSave.length() > 0) {
                FileHelper.createFolder(absPathToSave);
                loadFolder(currentFolder);
            } else {
                reportErrorRes(ResourceIds.error_save_path);
            }
        } else {
            reportErrorRes(ResourceIds.error_file_null);
        }
    }

    /**
     * The edited item is saved as a new one in place of the file being edited, which is deleted
     * first. An empty title keeps that file.
     */
    void saveItem(String inputTextTitle, String inputTextContent) {
        if (rejectEmptyText(inputTextTitle)) {
            return;
        }
        // Deletes the file from the last startEditDescription before the new save begins. If that
        // save is later rejected for a null currentFolder, the old file is already gone.
        FileHelper.deleteFile(editedFile);
        saveNewItem(inputTextTitle, inputTextContent);
    }

    void notifyFileCreated(File file) {
        if (listener != null) listener.onFileCreated(file);
    }

    void startEditDescription(File file) {
        // Recorded so that a later saveItem knows which file to replace.
        editedFile = file;
        this.startEditDescriptionForEditTask(file);
    }

    void showFileDescription(File file) {
        // Built synchronously on the calling thread, unlike the task-based description load in
        // openFile.
        String fileInfo = FileInfo.describeFile(file, resources);
        if (listener != null) listener.showFileContent(fileInfo);
    }

    void openFile(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                loadFolder(file);
            } else {
                final String extension = FileHelper.extensionOf(file.getAbsolutePath());
                // The extension is compared exactly with "txt", so a file ending in .TXT is
                // rejected as not being a text file.
                if (extension != null && extension.equals("txt")) {
                    startGetDescriptionTask(file);
                } else {
                    reportOnlyTxtAllowed();
                }
            }
        } else {
            reportErrorRes(ResourceIds.error_file_null);
        }
    }

    void goToParentFolder() {
        if (currentFolder != null) {
            if (currentFolder.isDirectory()) {
                // If currentFolder is not a directory, nothing happens and nothing is reported.
                File newFolder = currentFolder.getParentFile();
                if (FileHelper.fileExists(newFolder)) {
                    loadFolder(newFolder);
                } else {
                    reportErrorRes(ResourceIds.error_parent_folder);
                }
            }
        } else {
            reportErrorRes(ResourceIds.error_file_null);
        }
    }

    void openFileOrFolder(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                // Only forwards to the view; nothing is loaded here.
                if (listener != null) listener.openFolder(file);
            } else {
                if (listener != null) listener.openFileView(file);
            }
        } else {
            reportErrorRes(ResourceIds.error_file_null);
        }
    }

    // ---------------------------------------------------------------- task callbacks (presenter is the typed listener)

    @Override
    public void onResult(TaskData result) {
        // Any result delivered through this generic callback is reported as a generic error.
        reportErrorRes(ResourceIds.error_generic);
    }

    /** Called by {@link WriteListTask} once the default insert files are created. */
    @Override
    public void onListWritten(TaskData td) {
        logInfo("onPostExecuteCreateDefaultInsertTask");
        // Set again here in case the write finished. On success loadCurrentFolder relists
        // currentFolder, which is the root when the defaults were triggered.
        defaultInsertCreated = true;
        if (td != null) {
            if (td.isWritten()) {
                loadCurrentFolder();
            } else {
                reportError("Error create insert dir, isWrittenData false");
            }
        } else {
            reportError("Error create insert dir, td null");
        }
    }

    /**
     * Called by {@link ListFilesTask} with the listed items (or null on error).
     */
    @Override
    public void onListLoaded(List<FileItem> list) {
        logInfo("onPostExecuteGetListMyItemTask");
        // Stored even when null, which lets reloadIfIdle retry later. The view receives the null
        // list as well.
        this.items = list;
        // currentFolder was set by loadFolder before this listing started, so the root flag
        // matches the folder just listed.
        boolean isRootFolder = isRootFolder(currentFolder);
        if (listener != null) {
            listener.showItems(items);
            listener.setAtRoot(isRootFolder);
        }
        if (list != null) {
            if (list.size() > 0) {
                if (listener != null) {
                    listener.setLoading(false);
                }
            } else {
                logInfo("list empty");
                // An empty listing shows empty_list, except at the root where the first time
                // triggers the default files.
                this.maybeCreateDefaultInsert(isRootFolder, ResourceIds.empty_list);
            }
        } else {
            logInfo("list null");
            this.maybeCreateDefaultInsert(isRootFolder, ResourceIds.error_no_content);
        }
    }

    @Override
    public void onSearchResults(List<FileItem> list) {
        /* no-op */
    }

    /** Called by {@link WriteFileTask} once a new item is saved. */
    @Override
    public void onFileWritten(TaskData td) {
        logInfo("onPostExecuteSaveInsertFileTask");
        if (td != null) {
            if (td.isWritten()) {
                // Relists so that the newly saved file appears.
                loadFolder(currentFolder);
            } else {
                // The task's own message is shown on failure.
                reportError(td.getMessage());
            }
        } else {
            reportError("Error saving (td null)");
        }
    }

    /** Passes the read file data on to the view for editing. */
    @Override
    public void onFileRead(TaskData td) {
        if (td != null) {
            // Completes the flow started by startEditDescription; the view receives the read data
            // to fill its edit dialog.
            if (listener != null) listener.onEditFinished(td);
        } else {
            reportError("Error edit (td null)");
        }
    }

    @Override
    public void onError(TaskData td) {
        // Shared error callback for the file tasks. The task's message is shown when td is
        // present, and a generic task error otherwise.
        logError("onErrorInsertFilesBaseTask");
        if (td != null) {
            reportError(td.getMessage());
        } else {
            reportErrorRes(ResourceIds.error_task);
        }
    }

    @Override
    public void onLoaded(TaskData td) {
        logInfo("onPostExecuteGetDescriptionTask");
        if (td != null) {
            final String description = td.getDescription();
            // A null or empty description counts as no content.
            if (description != null && description.length() > 0) {
                if (listener != null) listener.showDescription(description);
            } else {
                reportErrorRes(ResourceIds.error_no_content);
            }
        } else {
            reportError("Error get description (td null)");
        }
    }

    /** Creates the insert dir if missing. */
    void ensureInsertDir() {
        File dirInsert = new File(getInsertDirPath());
        boolean fileExists = FileHelper.fileExists(dirInsert);
        // Only creates the folder when it is missing; an existing folder is left as it is.
        if (!fileExists) {
            boolean isFolderCreated = FileHelper.ensureFolder(dirInsert.getAbsolutePath());
            if (!isFolderCreated) {
                final String errMsg = "Error creating insert folder";
                reportError(errMsg);
                logError(errMsg);
            }
        }
    }

    /** Deletes the given file directly, or the given folder through a background task. */
    void importFile(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                // A folder is deleted in the background with the insert root passed along, and its
                // callback always relists.
                startDeleteFileTask(file);
            } else {
                // A plain file is deleted synchronously on the calling thread, and the folder is
                // relisted only if the delete worked. A null file is ignored without a report.
                boolean isDeleted = FileHelper.deleteFile(file);
                if (isDeleted) {
                    reportErrorRes(ResourceIds.deleted_ok);
                    loadFolder(currentFolder);
                } else {
                    reportErrorRes(ResourceIds.error_file_not_deleted);
                }
            }
        }
    }

    void release() {
        // Tasks are cancelled first, so no callback runs after the view has been dropped. The view
        // reference is cleared last, which turns every later report into a no-op.
        cancelTasks();
        items = null;
        resources = null;
        settings = null;
        listener = null;
    }
}
