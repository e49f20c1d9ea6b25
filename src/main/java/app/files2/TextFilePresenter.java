/*
 * Coordinates operations on a current document (file), a separately held audio or folder entry
 * (audioFile) and a storage root (folder). It builds target names and paths for saved text, shared
 * files, recordings and TTS audio, opens FileDialogs for rename, move, delete, info and save, and
 * receives their outcomes as FileDialogs.Listener, reporting through ViewCallback. Multi-item and
 * current-file deletions run in an AsyncTaskRunner, while renames, folder creation and audio
 * deletion run directly. Until setFolderName is called, getFolder is null and getFolderPath is "".
 * release cancels the tasks and clears the references, after which the null-guarded reports stop.
 */
package app.files2;

import app.ui.CommonUtils;
import app.ui.FileNameUtils;
import app.ui.ShareIntents;
import app.ui.TtsPreferences;

import io.task.AsyncTaskRunner;
import app.filetype.BookFileType;
import app.dialogs.DirectoryChooserDialog;
import app.lines.dialogs.DismissingListDialog;
import app.lines.dialogs.ListOneDialog;
import app.lines.dialogs.ListThreeDialog;
import app.lines.dialogs.ListTwoDialog;
import app.resources.ResourceIds;
import app.model.TaskData;
import app.task.TaskHandle;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for saving, renaming, deleting and sharing text and audio files.
 */
public class TextFilePresenter implements FileDialogs.Listener {

    /**
     * Callbacks the presenter sends its results to. Calls are guarded by a null check because
     * release clears the reference.
     */
    public interface ViewCallback {
        void showMessage(String message, boolean visible);
        void showError(String message);
        void showErrorRes(int stringIdRes);
        void onFileChanged(File newFile);
        void onRenameResult(boolean success);
        void onDeleteDone();
        void onSingleFileDeleted(boolean success);
        void onAudioDeleted(boolean success);
        void showShareText(String text);
        void showTitle(String title);
        void setAudioFile(File audioFile);
        String getRecordingName();
        void showSavedFile(File savedFile, String text);
        void onReset();
        void onRefresh();
        void onFolderDetected();
        void onTaskUpdate(TaskData taskData);
    }

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String logTag = this.getClass().getSimpleName();
    private Activity activity;
    private Resources resources;
    private ViewCallback callback;
    private TtsPreferences prefs;
    private StoragePaths provider;
    /**
     * Only cancelled and cleared by stopAudio and release.
     */
    private TaskHandle viewTask;
    /**
     * Latest delete runner. Starting a new delete replaces the reference without cancelling the
     * old one, and release cancels the current one.
     */
    private AsyncTaskRunner deleteTask;
    private FileDialogs actions;

    /**
     * Current document or folder entry. Rename and delete of the current item work on it, and a
     * failed rename sets it to null.
     */
    private File file;
    /**
     * Target of the audio and folder dialogs (rename, create, delete). It is cleared after
     * onFolderRenamed, a failed rename and a successful delete.
     */
    private File audioFile;
    private File folder;

    public TextFilePresenter(Activity activity, Resources resources, TtsPreferences prefs,
                                   StoragePaths provider, ViewCallback callback) {
        this.activity = activity;
        this.resources = resources;
        this.prefs = prefs;
        this.provider = provider;
        this.callback = callback;
        // Passes this as the listener, so dialog results come back through the on* methods below.
        this.actions = new FileDialogs(activity, resources, this);
    }

    private String getAudioExtension() {
        // ".mp3" is used when prefs is null, for example after release.
        return (prefs != null) ? prefs.getFileExtension() : ".mp3";
    }

    protected void logDebug(String message) {
        CommonUtils.logInfo(logTag, message);
    }

    //Main ops. run in Background.
    private void startDeleteFiles(List<File> files, int optionSelected) {
        logDebug("initAndStartDeleteFilesTask");
        // The target path is taken from the folder and the option's pattern at start time and travels
        // with the files in TaskData.
        String filePath = buildSavePath(optionSelected);
        TaskData taskData = new TaskData(files, filePath);
        //previous task reference is dropped, not cancelled
        if(deleteTask != null) {
            deleteTask = null;
        }
        // onResult does nothing once the activity is gone or release() has cleared the
        // callback. A single deletion ends with onSingleFileDeleted and skips onDeleteDone. Every
        // other outcome, including nothing deleted or null taskData, ends with onDeleteDone.
        deleteTask = new AsyncTaskRunner(taskData, new AsyncTaskRunner.TaskCallback() {
            @Override
            public void onPreExecute() {
                if (resources != null) {
                    String msg = resources.getString(ResourceIds.d2);
                    showMessage(msg, true);
                }
            }
            @Override
            public void onResult(TaskData taskData) {
                logDebug("onPostExecute DeleteFilesTask");
                // Guards against a result arriving after the activity is gone or release cleared
                // the callback.
                if(CommonUtils.isActivityGone(activity) || callback == null) return;
                callback.showMessage("", false);
                if(taskData != null) {
                    long deleted = taskData.getDeletedCount();
                    if(deleted > 0) {
                        String msg = "";
                        // buildSavePath appends the option's pattern, so after the favorite folder
                        // is deleted, the same option clears that pattern and later paths stop
                        // pointing into the removed folder.
                        if(taskData.isFavoriteDeleted()) {
                            setSavePreference(optionSelected);
                            if(resources != null) {
                                logDebug("Favorite folder deleted");
                                String favoriteStr = resources.getString(ResourceIds.v3);
                                String deletedStr = resources.getString(ResourceIds.V1);
                                msg = "\n" + favoriteStr + " " + deletedStr;
                            }
                        }
                        if(resources != null) {
                            String itemsDeletedStr = resources.getString(ResourceIds.C7);
                            String itemsStr = String.valueOf(deleted);
                            String messageStr = itemsDeletedStr + " " + itemsStr + msg;
                            showToast(messageStr);
                        }
                        // A single deletion reports through onSingleFileDeleted and returns before
                        // onDeleteDone.
                        if(deleted == 1) {
                            callback.onSingleFileDeleted(true);
                            return;
                        }
                    } else {
                        // NOTHING DELETED
                        String errorStr = resources.getString(ResourceIds.A2);
                        callback.showMessage(errorStr, false);
                    }
                }
                callback.onDeleteDone();
            }
            @Override
            public void onCancelled() {
                showMessage(resources.getString(ResourceIds.O0), false);
            }
        });
        deleteTask.execute();
    }

    /**
     * A null directory or an exception from isDirectory both give false.
     */
    private boolean isDirectorySafe(File dir) {
        if(dir == null) return false;
        try {
            return dir.isDirectory();
        }catch(Exception e) {
            logMessage("ko " + e);
        }
        return false;
    }

    private boolean isCurrentDirectory() {
        if(file == null) return false;
        try {
            return file.isDirectory();
        }catch(Exception e) {
            logMessage("ko " + e);
        }
        return false;
    }

    /**
     * Reports an error and returns true when the current entry is a folder, so callers can stop
     * early.
     */
    private boolean warnIfDirectory() {
        if (isCurrentDirectory()) {
            onError(ResourceIds.L3);
            return true;
        }
        return false;
    }

    /**
     * The saved path is plain concatenation: folder path, separator, FileHelper.appRootFolder()
     * and "saved", so any separator before "saved" has to come from appRootFolder. The check is a
     * substring match, so files in deeper subfolders also count.
     */
    private boolean isInAppSavedFolder(File file) {
        logDebug("isFileInAppFolderSavedText");
        String absPath = file.getAbsolutePath();
        logDebug("absPath " + absPath);
        if(!isNonEmpty(absPath)) return false;
        String pathStr = getFolderPath();
        String appSubFolder = FileHelper.appRootFolder();
        String appPathSaved = pathStr + File.separator + appSubFolder + "saved";
        logDebug("appPathSaved " + appPathSaved);
        if(!isNonEmpty(appPathSaved)) return false;
        return (absPath.contains(appPathSaved));
    }

    private boolean isNonEmpty(String value) {
        return (value != null) && (value.length() > 0);
    }

    private void showMessage(String message, boolean visible) {
        if(callback != null) {
            callback.showMessage(message, visible);
        }
    }

    /**
     * The current document's default name wins over the given name, and either one gets a ".txt"
     * extension.
     */
    private String prepareTxtFileName(String name) {
        String fileName;
        String defFileName = getDefaultName();
        if(isNonEmpty(defFileName)) {
            fileName = FileHelper.withExtension(defFileName, ".txt");
        } else {
            fileName = FileHelper.withExtension(name, ".txt");
        }
        logDebug("prepareFromCurrentFileOrText END: " + fileName);
        return fileName;
    }

    /**
     * Strips the extension and then the timestamp from the given name. When the name is null or
     * empty, or nothing is left after stripping, the name comes from prepareTxtFileName instead.
     */
    private String prepareFileNameToSave(String name, String textIfNoFileName) {
        logDebug("prepareFileNameToSaveTxt START: " + name);
        String fileName;
        boolean hasValue = isNonEmpty(name);
        if(hasValue) {
            String sinTxtExtension = FileNameUtils.removeExtension(name);
            String sinTimestamp = FileNameUtils.stripTimestamp(sinTxtExtension);
            if(isNonEmpty(sinTimestamp)) {
                fileName = FileHelper.withExtension(sinTimestamp, ".txt");
            } else {
                fileName = prepareTxtFileName(textIfNoFileName);
            }
        } else {
            fileName = prepareTxtFileName(textIfNoFileName);
        }
        logDebug("prepareFileNameToSaveTxt END: " + fileName);
        return fileName;
    }

    private File saveTextInNewFile(String fileName, String textIfNoFileName) {
        return FileHelper.saveTextInFile(getFolder(), FolderPaths.savedFolder(prefs), textIfNoFileName, fileName);
    }

    //clears the stored preference of the given save option
    private void setSavePreference(int optionSelected) {
        // Uses the same option mapping as buildSavePath: 0 is the match pattern, 1 the title
        // pattern and 3 the filter text. Option 2 and any other value leave prefs unchanged.
        switch (optionSelected) {
            case 0:
                prefs.setMatchPattern("");
                break;
            case 1:
                prefs.setTitlePattern("");
                break;
            case 3:
                prefs.setFilterText("");
                break;
        }
    }

    private boolean fileExists(File file) {
        if(file != null) {
            try {
                return file.exists();
            } catch (SecurityException exception) {
                logMessage("ko " + exception);
            }
        }
        return false;
    }
    /**
     * Reports an error when the current file is missing, so callers only need the returned flag.
     */
    private boolean checkFileExists() {
        boolean hasFile = fileExists(file);
        if(!hasFile) {
            onError(ResourceIds.C2);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Layout: folder path, separator, app root folder, type folder, then separator and the
     * option's stored pattern when one is set (0 match pattern, 1 title pattern, 3 filter text,
     * none for 2), the same folders FolderPaths builds.
     */
    private String buildSavePath(int optionSelected) {
        String baseDir = getFolderPath();
        String sep = File.separator;
        String appSubFolder = FileHelper.appRootFolder();
        String typeSubFolder = FileHelper.folderNameForType(optionSelected);
        String absPathWithPref = baseDir + sep + appSubFolder + typeSubFolder;

        logDebug("absPathWithPref1 " + absPathWithPref);
        // Option 1 reads the title pattern, option 3 the filter text, option 2 nothing, and 0 or
        // any other value the match pattern. For example, option 3 with filter text "abc" ends the
        // path with a separator and "abc".
        String matchPattern = (prefs == null || optionSelected == 2) ? ""
                : (optionSelected == 1) ? prefs.getTitlePattern()
                : (optionSelected == 3) ? prefs.getFilterText() : prefs.getMatchPattern();
        if(!FileNameUtils.isEmpty(matchPattern)) {
            absPathWithPref = absPathWithPref + sep + matchPattern;
            logDebug("absPathWithPref2 " + absPathWithPref);
        }
        return absPathWithPref;
    }

    /**
     * Opens the new-name dialog. Reached from showSaveDialogOrNewName when there is no existing
     * current file.
     */
    private void releaseActions() {
        if(actions != null) {
            actions.showNewNameDialog();
        }
    }

    private String getFileExtension(File file) {
        if(file == null) return "";
        String name = file.getName();
        return extractExtension(name);
    }

    /**
     * lastIndexOf returns -1 when there is no dot, so the substring starts at 0 and the whole name
     * is used: "README" gives "readme", and "a.TXT" gives "txt".
     */
    private String extractExtension(String name) {
        if(name == null) return "";
        String ext = "";
        try {
            ext = name.substring(name.lastIndexOf(".") + 1);
        }catch(Exception e) {
            logMessage("ko " + e);
        }
        String lower = "";
        try {
            lower = ext.toLowerCase();
        } catch(Exception e) {
            logMessage("ko " + e);
        }
        return lower;
    }

    /**
     * Treated as TXT when there is no current file.
     */
    private BookFileType getDocumentType() {
        BookFileType fileType = BookFileType.TXT;
        if(file != null) {
            fileType = typeFromFile(file);
        }
        return fileType;
    }

    private String getFileName() {
        if(file != null) return file.getName();
        else return "";
    }

    private void showToast(String message) {
        if(callback != null) {
            callback.showError(message);
        }
    }

    private File getBaseDirectory() {
        File baseDir = null;
        if(provider != null) {
            baseDir = provider.getStorageFile();
        }
        return baseDir;
    }

    /**
     * Prefers the file FileHelper creates in the saved subfolder. If that is null, it builds the
     * same path as a File without creating it. A null folder makes getAbsolutePath throw, and the
     * result is then null.
     */
    private File resolveSaveFile(String fileName,
                                 String textIfNoFileName){
        File folder = getFolder();
        String ttsSubFolder = FolderPaths.savedFolder(prefs);
        String fileNameValid = prepareFileNameToSave(fileName, textIfNoFileName);
        File fileOut = FileHelper.createFileInFolder(folder, ttsSubFolder,
                fileNameValid);
        if(fileOut != null) return fileOut;
        try {
            String folderPath = folder.getAbsolutePath();
            String sep = File.separator;
            String appSubFolder = FileHelper.appRootFolder();
            String savedOneAbsPath = folderPath + sep + appSubFolder + ttsSubFolder + sep + fileNameValid;
            logMessage("absPath " + savedOneAbsPath);
            return new File(savedOneAbsPath);
        }catch(Exception e) {
            logMessage("ko " + e);
        }
        return fileOut;
    }

    /**
     * With replaceOnSave, an existing current file inside the app's saved folder is returned as
     * the target. Any other case resolves a new target in the saved subfolder.
     */
    public File saveEditedText(String fileName, String textIfNoFileName,
                               boolean replaceOnSave) {
        if(replaceOnSave) {
            File currentFile = getCurrentFile();
            boolean fileExistsInDoc = fileExists(currentFile);
            if (fileExistsInDoc) {
                boolean isInFolderSaved = isInAppSavedFolder(currentFile);
                if (isInFolderSaved) {
                    logDebug("saveTextEdited, SAME FILE");
                    return getCurrentFile();
                }
            }
        }
        logDebug("saveTextEdited, NOT SAME FILE");
        return resolveSaveFile(fileName, textIfNoFileName);
    }

    /**
     * Unlike resolveSaveFile, this has no path fallback, so a null from createFileInFolder is
     * passed to the caller.
     */
    public File getNewTextFile(String fileName, String defaultFileName) {
        File folder = getFolder();
        String ttsSubFolder = FolderPaths.savedFolder(prefs);
        String fileNameValid = prepareFileNameToSave(fileName, defaultFileName);
        File fileOut = FileHelper.createFileInFolder(folder, ttsSubFolder,
                fileNameValid);
        return fileOut;
    }
    /**
     * Same same-file rule as saveEditedText, but a new target comes from getNewTextFile, so it can
     * be null.
     */
    public File getTextSaveTarget(String fileName, String textIfNoFileName,
                                  boolean replaceOnSave) {
        if(replaceOnSave) {
            File currentFile = getCurrentFile();
            boolean fileExistsInDoc = fileExists(currentFile);
            if (fileExistsInDoc) {
                boolean isInFolderSaved = isInAppSavedFolder(currentFile);
                if (isInFolderSaved) {
                    logDebug("save in SAME FILE ");
                    return currentFile;
                }
            }
        }
        logDebug("save NOT SAME FILE");
        return getNewTextFile(fileName, textIfNoFileName);
    }
    /**
     * Created in the "shared" subfolder with the audio extension from prefs.
     */
    public File getSharedFile(String fileName,String textIfNoFileName){
        return FileHelper.createFile(getFolder(), "shared",
                textIfNoFileName, fileName, getAudioExtension());
    }
    /**
     * The timestamp name is only kept when callback is null; otherwise the recording name from the
     * view replaces it.
     */
    public File getNewGrabadoraFile() {
        String filename = CommonUtils.formatFileTimestamp(System.currentTimeMillis());
        if(callback != null) {
            filename = callback.getRecordingName();
        }
        File folder = getFolder();
        String extension = getAudioExtension();
        logDebug("getNewFileForGrabadora, filename " + filename);
        return FileHelper.createFile(folder, FolderPaths.recorderFolder(prefs), filename,
                filename, extension);
    }
    public File getNewTtsFile(String fileName, String textIfNoFileName){
        logDebug("getNewFileForRecordingTTS, fileName " + fileName);
        File folder = getFolder();
        String extension = getAudioExtension();
        return FileHelper.createFile(folder, FolderPaths.voicesFolder(prefs),
                textIfNoFileName, fileName, extension);
    }
    /**
     * Sets the root that all later save, delete and saved-folder checks are built from.
     */
    public void setFolderName(String folderPath) {
        folder = provider.selectStorage(folderPath);
    }
    @Override
    public void onPdfPasswordEntered(TaskData data) {
        if(callback != null) {
            callback.onTaskUpdate(data);
        }
    }

    /**
     * OK of the name dialogs: the text is saved under the name, as on Rename.
     */
    @Override
    public void onNewNameEntered(String name) {
        // An empty name skips showTitle, but the view is still refreshed.
        if(isNonEmpty(name)) {
            onRenameEntered(name);
        }
        onDialogClosed();
    }

    /**
     * Resets the folder-related preference for the file before renaming it in place, and reports
     * the result even when the file was missing.
     */
    @Override
    public void onFileRenamedInPrefFolder(String name) {
        boolean renamed = false;
        boolean exists = existsOrToast(file, true);
        if(exists) {
            String pathStr = getFolderPath();
            FileHelper.resetPrefForFolder(prefs, pathStr, file);
            renamed = FileHelper.renameInPlace(file, name);
        }
        if(callback != null) {
            callback.onRenameResult(renamed);
        }
    }

    @Override
    public void onFolderCreated(String name) {
        logDebug("renameFileAudio");
        File renamed = null;
        // audioFile becomes the renamed file if it exists afterwards, or null otherwise. The view
        // always receives the new value.
        boolean exists = existsOrToast(audioFile, true);
        if(exists) {
            renamed = FileHelper.renameFile(audioFile, name);
        }
        if(fileExists(renamed)) {
            audioFile = renamed;
        } else {
            audioFile = null;
        }
        if(audioFile != null) {
            String nameNoExtension = FileNameUtils.getFileNameWithoutExtension(audioFile);
            String renamedStr = "";
            if(resources != null) {
                renamedStr = resources.getString(ResourceIds.I7);
            }
            showToast(renamedStr + ":\n" + nameNoExtension);
        } else {
            onError(ResourceIds.V2);
        }
        if(callback != null) {
            callback.setAudioFile(audioFile);
        }
    }

    @Override
    public void onRenameEntered(String name) {
        if(callback != null) {
            callback.showTitle(name);
        }
    }

    @Override
    public void onFileRenamed(String name) {
        logDebug("renameFile");
        File renamed = null;
        // On failure the current file becomes null, and onFileChanged receives that null.
        if(existsOrToast(file, true)) {
            renamed = FileHelper.renameFile(file, name);
        }
        if(fileExists(renamed)) {
            file = renamed;
        } else {
            file = null;
        }
        if(file != null) {
            String nameNoExtension = FileNameUtils.getFileNameWithoutExtension(file);
            String renamedStr = "";
            if(resources != null) {
                renamedStr = resources.getString(ResourceIds.I7);
            }
            if(callback != null) {
                callback.showTitle(nameNoExtension);
            }
            showToast(renamedStr + ":\n" + nameNoExtension);
        } else {
            onError(ResourceIds.V2);
        }
        if(callback != null) {
            callback.onFileChanged(file);
        }
    }

    //name of the current document, or the recording name for the temporal file or when there is no name
    @Override
    public String getDefaultName() {
        // If there is no callback, the stripped document name is returned unchanged, and it can be
        // empty.
        String documentName = FileNameUtils.stripExtensionAndTimestamp(getFileName());
        String defFileName = documentName;
        if(isNonEmpty(documentName)) {
            final String fileNameTtsStandard = "vttv_view_temporal";
            if (fileNameTtsStandard.equals(documentName)) {
                if(callback != null) {
                    defFileName = callback.getRecordingName();
                }
            } else {
                defFileName = documentName;
            }
        } else {
            if(callback != null) {
                defFileName = callback.getRecordingName();
            }
        }
        return defFileName;
    }

    /**
     * Only reports the error when toast is true. The check itself is the same either way.
     */
    public boolean existsOrToast(File file, boolean toast) {
        boolean exists = fileExists(file);
        logDebug("isFileNotNullAndExitsWithToastOrNot, exits: " + exists);
        if(toast) {
            if(!exists) {
                onError(ResourceIds.C2);
            }
        }
        return exists;
    }
    @Override
    public void onFolderRenamed(String name) {
        boolean renamed = false;
        // audioFile is cleared whether or not the rename succeeded.
        boolean exists = existsOrToast(audioFile, true);
        if(exists) {
            String pathStr = getFolderPath();
            FileHelper.resetPrefForFolder(prefs, pathStr, audioFile);
            renamed = FileHelper.renameInPlace(audioFile, name);
        }
        audioFile = null;
        if(callback != null) {
            callback.onRenameResult(renamed);
        }
    }
    @Override
    public void onMoveRequested(File parent, String name) {
        // Creates a folder named name inside parent. An existing entry with that name stops the
        // operation with a message, and only a successful creation notifies onFolderDetected.
        boolean fileExists = existsOrToast(parent, true);
        if(fileExists) {
            String pathStr = parent.getAbsolutePath() + File.separator + name;
            boolean alreadyExists = fileExists(new File(pathStr));
            String msg = "";
            if(alreadyExists) {
                if(resources != null) {
                    msg = msg + resources.getString(ResourceIds.M3);
                }
                msg = msg + ":\n" + name;
                showToast(msg);
                return;
            }
            boolean accessFileAudio = FileHelper.createFolder(pathStr);
            if(accessFileAudio) {
                if(resources != null) {
                    msg = msg + resources.getString(ResourceIds.E7);
                }
                msg = msg + ":\n" + name;
                showToast(msg);
                if(callback != null) {
                    callback.onFolderDetected();
                }
            } else {
                if(resources != null) {
                    msg = msg + resources.getString(ResourceIds.y2);
                }
                msg = msg + ":\n" + name;
                showToast(msg);
            }
        }
    }
    public boolean isTextFile() {
        BookFileType typeBook = getDocumentType();
        return (BookFileType.TXT == typeBook);
    }

    @Override
    public void onMultiDeleteConfirmed(List<File> listToDelete, int optionSelected) {
        logDebug("deleteAllFileChecked2");
        // A null or empty list reports an error and starts no task.
        if(listToDelete == null || listToDelete.isEmpty()) {
            onError(ResourceIds.p6);
            logDebug("Error listToDelete null");
            return;
        }
        startDeleteFiles(listToDelete, optionSelected);
    }

    @Override
    public void onItemDeleted(int optionSelected) {
        logDebug("deleteFile");
        // Deletes the current file through the same background path as a multi-delete, as a
        // one-item list.
        boolean fileExists = existsOrToast(file, true);
        if(fileExists) {
            ArrayList<File> listFile = new ArrayList<>();
            listFile.add(file);
            startDeleteFiles(listFile, optionSelected);
        }
    }

    protected void logMessage(String message) {
        CommonUtils.logDebug(logTag, message);
    }

    @Override
    public void onDeleteConfirmed() {
        logDebug("deleteFileAudio");
        // Deletes directly on the calling thread. When the file is missing, only the error is
        // shown and onAudioDeleted is not called.
        boolean fileExists = existsOrToast(audioFile, true);
        boolean deleted = false;
        if(fileExists) {
            deleted = FileHelper.deleteFile(audioFile);
            if(deleted) {
                audioFile = null;
            }
            if(callback != null) {
                callback.onAudioDeleted(deleted);
            }
        }
    }

    @Override
    public void onDialogClosed() {
        if(callback != null) {
            callback.onRefresh();
        }
    }

    @Override
    public void onError(int resId) {
        if(callback != null) {
            callback.showErrorRes(resId);
        }
    }

    public void saveAndShowText(String text, String defaultName) {
        File fileOut = getSharedFile(text, defaultName);
        if(fileOut != null) {
            // The text handed to the view is the default name followed by two lines, each holding
            // a single space.
            String proofPoints = defaultName + "\n" + " " + "\n" + " " + "\n";
            if(callback != null) {
                callback.showSavedFile(fileOut, proofPoints);
            }
        } else {
            onError(ResourceIds.X2);
        }
    }
    /**
     * Writes the text immediately on the calling thread: into the current file when saveInSame
     * applies, otherwise into a new file in the saved subfolder.
     */
    public File getSaveTargetNoTask(String fileName,
                                    String textToSave,
                                    boolean saveInSame) {
        if (saveInSame) {
            File currentFile = getCurrentFile();
            boolean fileExistsInBook = fileExists(currentFile);
            if (fileExistsInBook) {
                boolean isInFolderSaved = isInAppSavedFolder(currentFile);
                if (isInFolderSaved) {
                    logDebug("saveTextNoTaskWithPrefSaveInSame, SAME FILE");
                    return FileHelper.saveText(currentFile, textToSave);
                }
            }
        }
        logDebug("saveTextNoTaskWithPrefSaveInSame, NOT SAME FILE");
        return saveTextInNewFile(fileName, textToSave);
    }
    public void setFile(File newFile) {
        file = newFile;
    }

    /**
     * The current document by its path; an empty name or a missing file leaves none.
     */
    public void setCurrentName(String name) {
        setFile(isNonEmpty(name) ? getExistingFile(name) : null);
    }

    /**
     * The current document from a file Uri; null or any other scheme leaves none.
     */
    public void setCurrentUri(Uri uri) {
        setFile(uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? getExistingFile(uri.getPath()) : null);
    }

    /**
     * Cancels the running view task, if any; the current files are kept.
     */
    public void stopAudio() {
        if(viewTask != null) viewTask.cancel();
        viewTask = null;
    }

    public void shareFile() {
        shareFileAudio2(file);
    }

    public void shareFileText() {
        logDebug("shareFileText");
        if (warnIfDirectory() || !checkFileExists()) return;
        ShareIntents.shareTextFile(activity, file);
    }

    /**
     * Opens the item delete confirmation for the current file and tells the dialog whether it is a
     * folder.
     */
    public void setPlayerOption(int option) {
        if(actions != null) {
            actions.confirmItemDelete(isDirectorySafe(file), file, option);
        }
    }

    /**
     * Stores the entry and immediately asks for delete confirmation, so a later onDeleteConfirmed
     * works on this file.
     */
    public void setAudioFile(File newFile) {
        audioFile = newFile;
        if(actions != null) {
            actions.confirmDelete(isDirectorySafe(audioFile), audioFile);
        }
    }

    public List<String> getItemNames() {
        return (provider != null) ? provider.getStoragePaths() : new ArrayList<String>();
    }

    /**
     * Passes the name, files and save option to FileDialogs.confirmMultiDelete.
     */
    public void exportFiles(String zipFileName, List<File> files, int savePref) {
        if(actions != null) {
            actions.confirmMultiDelete(zipFileName, files, savePref);
        }
    }

    public File getCurrentFile() {
        return file;
    }
    public String getFilePath() {
        String absPath = "";
        if(file != null) {
            absPath = file.getAbsolutePath();
        }
        return absPath;
    }
    public void startPlayback() {
        if(actions != null) {
            actions.showNameEditDialog();
        }
    }
    /**
     * Copies the storage paths into an ArrayList for the chooser. The cast requires the activity
     * to be an AppCompatActivity.
     */
    public void openChooser() {
        List<String> items = getItemNames();
        if(items != null) {
            ArrayList<String> fromProvider = new ArrayList<>(items.size());
            fromProvider.addAll(items);

            String pathStr = getFolderPath();
            DirectoryChooserDialog.show((AppCompatActivity) activity, pathStr, fromProvider);
        }
    }

    public void editFile(String id) {
        boolean fileOrFolder = existsOrToast(file, true);
        if(fileOrFolder) {
            if(actions != null) {
                actions.showFileInfo(file, id);
            }
        }
    }

    /**
     * Matches the lower-cased extension: "htm" and "html" both map to HTML, and anything unlisted,
     * including no extension, gives NOT_ALLOW.
     */
    public BookFileType typeFromFile(File file) {
        String extension = getFileExtension(file);
        switch (extension) {
            case "doc":
                return BookFileType.DOC;
            case "epub":
                return BookFileType.EPUB;
            case "html":
                return BookFileType.HTML;
            case "htm":
                return BookFileType.HTML;
            case "pdf":
                return BookFileType.PDF;
            case "txt":
                return BookFileType.TXT;
        }
        return BookFileType.NOT_ALLOW;
    }

    public void openFile(File file) {
        if(actions != null) {
            actions.showMoveDialog(file);
        }
    }

    public void onTaskProgress(TaskData data) {
        if(actions != null) {
            actions.showPdfPasswordDialog(data);
        }
    }

    /**
     * Returns null rather than a File when nothing exists at that path.
     */
    public File getExistingFile(String fileName) {
        File fileOut = new File(fileName);
        if (fileExists(fileOut)) return fileOut;
        return null;
    }
    /**
     * A folder opens the file-name dialog and any other entry opens the rename dialog.
     */
    public void openTextFile() {
        if(isCurrentDirectory()) {
            if(actions != null) {
                actions.showFileNameDialog(file);
            }
        } else {
            if(actions != null) {
                actions.showRenameFile(file);
            }
        }
    }

    public void openAudioFile(File file) {
        // Stores the entry first, because the rename and folder callbacks later act on audioFile.
        audioFile = file;
        if(isDirectorySafe(audioFile)) {
            if(actions != null) {
                actions.showFolderNameDialog(audioFile);
            }
        } else {
            if(actions != null) {
                actions.showRenameFolder(audioFile);
            }
        }
    }

    /**
     * Reports a different error for a missing file, an unreadable file and a share that could not
     * start.
     */
    public void shareFileAudio2(File myFile) {
        logDebug("shareFileAudio(File file)");
        if(fileExists(myFile)) {
            boolean accessFileAudio = myFile.canRead();
            if(accessFileAudio) {
                boolean shared = ShareIntents.shareAudioFile(activity, myFile);
                if(!shared) {
                    onError(ResourceIds.X2);
                }
            } else {
                onError(ResourceIds.C2);
            }
        } else {
            onError(ResourceIds.jc);
        }
    }
    public File getFolder() {
        return folder;
    }

    public void stopRecording() {
        if(actions != null) {
            actions.showSaveDialog();
        }
    }

    //the dialog depends on whether the file is already in the app's saved folder
    public void showFileSaveDialog() {
        if(fileExists(file)) {
            if(isInAppSavedFolder(file)) {
                ListOneDialog.show((AppCompatActivity) activity);
                return;
            }
            ListTwoDialog.show((AppCompatActivity) activity);
            return;
        }
        // A missing current file reports an error instead of showing a dialog.
        onError(ResourceIds.M8);
    }

    public void showSaveDialogOrNewName() {
        if(fileExists(file)) {
            if(isInAppSavedFolder(file)) {
                ListThreeDialog.show((AppCompatActivity) activity);
                return;
            }
            DismissingListDialog.show((AppCompatActivity) activity);
            return;
        }
        // Without an existing current file, the new-name dialog is shown instead.
        releaseActions();
    }

    public void showMenu() {
        if(actions != null) {
            actions.showCreateDialog();
        }
    }

    public String getFolderPath() {
        String pathStr = "";
        if(folder != null) {
            pathStr = folder.getAbsolutePath();
        }
        return pathStr;
    }

    @Override
    public void onSkipped() {
        if(callback != null) {
            callback.onReset();
        }
    }
    public File getFileForText(String defaultName) {
        File folder = getFolder();
        String ttsSubFolder = FolderPaths.savedFolder(prefs);
        // "AS_TXT" is the fallback source for the name when the given default name gives nothing
        // usable.
        String fileNameValid = prepareFileNameToSave(defaultName, "AS_TXT");
        File fileOut = FileHelper.createFileInFolder(folder, ttsSubFolder,
                fileNameValid);
        return fileOut;
    }

    public File getTempFileForText(String extension) {
        final File baseTextFolder = getBaseDirectory();
        final String tempSubFolder = "temp";
        // The same fixed name that getDefaultName treats as temporary and replaces with the
        // recording name.
        final String fileNameTtsTemporal = "vttv_view_temporal";

        // Placed in a "temp" subfolder of the provider's storage file, not of the chosen folder.
        return FileHelper.createFileInFolder(baseTextFolder, tempSubFolder, fileNameTtsTemporal + "." + extension);
    }
    /**
     * Cancels both tasks and clears every reference, so later null-guarded callbacks and dialog
     * results do nothing.
     */
    public void release() {
        if(viewTask != null) viewTask.cancel();
        viewTask = null;

        if(deleteTask != null) deleteTask.cancel();
        deleteTask = null;
        
        if(actions != null) {
            actions.release();
        }
        actions = null;
        callback = null;
        provider = null;
        prefs = null;
        resources = null;
        activity = null;
        file = null;
    }
}
