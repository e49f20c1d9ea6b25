/*
 * Connects a book screen (BookView) to a reader (ReaderPresenter), a file manager
 * (TextFilePresenter), the stored preferences and two background task helpers. FileTaskListener
 * loads, copies and saves books, and BookTaskListener runs searches, text saves and content-URI
 * copies. Both report back through the listener methods declared here, and many of those methods
 * post their work to the UI thread with runOnUiThread. Navigation and playback calls are passed
 * straight to the reader, while load, save and copy results update the current file, the title,
 * the last path and the stored position. A load clears taskRunning until onLoadComplete sets it,
 * and after release() the tasks and reader are null, so most forwarding methods then do nothing.
 */
package app.book;

import app.files2.FileHelper;
import app.files2.FileInfo;
import app.files2.TextFilePresenter;
import app.filetype.BookFileType;
import app.intents.IntentHandler;
import app.model.Book;
import app.model.Page;
import app.model.TaskData;
import app.reader.TextLoaderBase;
import app.reader2.ReaderPresenter;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.task.BookTaskListener;
import app.task.FileTaskListener;
import app.ui.CommonUtils;
import app.ui.DialogWindowHelper;
import app.ui.FileNameUtils;
import app.ui.TtsPreferences;

import io.task.FileWriteTask;
import io.task.JobSearchTask;
import io.task.UriCopyTask;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Calendar;

/**
 * Abstract base: subclasses supply opening (openUrlPath, openDocument), failure reporting
 * (onOpenFailed) and playback (readAloud, readAloudWithTimer, playCurrentLineCdt, resetView). This
 * class is the listener for file, load, write, search and URI-copy tasks.
 */
public abstract class BookPresenter
        implements FileTaskListener.Listener, TextLoaderBase.Listener,
        FileWriteTask.WriteListener, BookTaskListener.Listener,
        UriCopyTask.UriCopyListener {

    /**
     * Simple name of the runtime subclass, used as the log tag by logError.
     */
    final String tag2 = getClass().getSimpleName();
    /**
     * May be null; every read and write of a preference checks for null and falls back to "", 0 or
     * 25.
     */
    private final TtsPreferences preferences;
    private final Context appContext2;
    private final Resources resources2;
    /**
     * One-shot flag. While it is set, the next onPageSeek, moveToPreviousPageNoPlay or
     * moveToNextPageNoPlay call goes to the view instead of the reader and clears it.
     */
    boolean etClicked;
    /**
     * Runs searches, text save tasks and URI copies. release() sets it to null, and every use
     * checks for null first.
     */
    BookTaskListener searchTask;
    /**
     * Runs load, copy and book-save tasks. release() sets it to null, and every use checks for
     * null first.
     */
    FileTaskListener taskRunner;
    /**
     * Last submitted search text. restartSearch and rerunSearchFromStart run it again without a
     * new query from the view.
     */
    String query = "";
    /**
     * When true, confirmIfReadOnly and the non-text branch of onEditPressed show the confirm
     * dialog instead of saving.
     */
    boolean readOnly;
    /**
     * Target of nearly all navigation and playback calls. Every use copies it to a local and
     * checks for null, because release() sets it to null.
     */
    ReaderPresenter bookLogic;
    final TextFilePresenter fileManager;
    final Activity activity;
    final BookView view;
    /**
     * Set false whenever a load task is started (openUrl, startLoadTask) and true only once
     * onLoadComplete reports the book loaded. onEditPressed uses it to choose between the
     * save-new dialog and saving over the current file.
     */
    private boolean taskRunning;
    /**
     * Set by saveTextWithTask and saveEditedText from the view's same-file setting.
     * onWriteFinished reads it to add the "same file" suffix and then resets it to false, so each
     * save starts without the suffix.
     */
    private boolean prefSaveInSame;

    /**
     * The application context supplies the content resolver and the task runner. Both task
     * listeners are created here and released by release().
     */
    BookPresenter(Activity activity, Context context, Resources resources, TtsPreferences preferences,
                  TextFilePresenter fileManager, ReaderPresenter bookLogic, BookView view) {
        super();
        this.activity = activity;
        this.appContext2 = context.getApplicationContext();
        this.resources2 = resources;
        this.preferences = preferences;
        this.fileManager = fileManager;
        this.bookLogic = bookLogic;
        this.view = view;
        // The search helper reports back to this presenter.
        this.searchTask = new BookTaskListener(this);
        // The task runner is built on the application context and is given this presenter for both
        // listener parameters.
        this.taskRunner = new FileTaskListener(appContext2, this,
                this);
    }

    /**
     * Decides from a two-element position whether the search must not run. A null position or a
     * first element other than -1 lets the search go on. With {-1, -1} the search restarts from
     * {0, 0} and this returns true, so the caller stops. With {-1, 5} it shows the "finished"
     * error and also returns true. The restart passes {0, 0}, whose first element is not -1, so it
     * cannot loop back into this branch.
     */
    private boolean isSearchFinished(int[] lastIndex) {
        if (lastIndex == null) {
            return false;
        }
        if (lastIndex[0] != -1) {
            return false;
        }
        if (lastIndex[1] == -1) {
            // RESTART
            restartSearch();
            return true;
        }
        showError("Search in document finished.\n" +
                "Please, start from line zero");
        return true;
    }

    /**
     * Wraps the target file and the typed name in a TaskData and runs it on the search helper,
     * with this presenter as the listener. If release() has already run, nothing is started.
     */
    private void runSaveTask(File fileDest, String destFileName) {
        TaskData data = new TaskData(fileDest, destFileName);
        BookTaskListener task = searchTask;
        if (task != null) {
            task.execute(data, this);
        }
    }

    /**
     * False when there are no preferences.
     */
    private boolean isPreview() {
        TtsPreferences pref = this.preferences;
        return (pref != null && pref.isPreview());
    }

    /**
     * Hands the target file and the current book to the runner's loadBook. If the runner has been
     * released, no save happens and no message is shown.
     */
    private void saveFileWithBook(File fileSave, Book book) {

        TaskData data = new TaskData(fileSave, book);
        FileTaskListener runner = this.taskRunner;
        if (runner != null) {
            runner.loadBook(data);
        }
    }

    /**
     * Without a view the same-file option counts as off.
     */
    private boolean isPrefSaveInSameView() {
        BookView v = view;
        if (v == null) {
            return false;
        }
        return v.isPrefSaveInSameView();

    }

    /**
     * Saves on the calling thread. The file manager picks the target using the same-file setting,
     * and onSaveTextDone reports the result at once; a null target there becomes the error_saving
     * text.
     */
    private void saveTextNoTaskWithPref(String text, String fileNameToSave) {
        logDebug("saveTextNoTaskWithPrefSaveInSame");
        TextFilePresenter fileManager = this.fileManager;
        if (fileManager == null) {
            return;
        }
        boolean saveSameFile = isPrefSaveInSameView();
        File fileSave = fileManager.getSaveTargetNoTask(
                text, fileNameToSave, saveSameFile);
        onSaveTextDone(fileSave, saveSameFile);
    }

    /**
     * The second value is passed to TaskData unchanged; saveEditedText supplies the reader's book
     * text here.
     */
    private void runCopyTask(File fileDest, String sourceFile) {
        TaskData data = new TaskData(fileDest, sourceFile);
        FileTaskListener runner = taskRunner;
        if (runner != null) {
            runner.runTask(data);
        }
    }

    /**
     * Both null and "" count as empty.
     */
    private boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * The URI is copied into a temp file named from fileName, and onCopyFinished or onCopyError
     * gets the outcome. If no temp file can be made, an error is shown. If the app context,
     * content resolver or search helper is missing, the copy is skipped without a message.
     */
    private void copyUriToFile(Uri uri, String fileName) {
        File appDir = null;
        TextFilePresenter fileManager = this.fileManager;
        if (fileManager != null) {
            appDir = fileManager.getTempFileForText(fileName);
        }
        if (appDir == null) {
            showErrorRes(
                    ResourceIds.error_temp_file);
            return;
        }
        TaskData data = new TaskData(appDir, uri);
        Context app = this.appContext2;
        if (app != null) {
            ContentResolver cr = app.getContentResolver();
            if (cr != null && searchTask != null) {
                searchTask.copyUri(cr, data, this);
            }
        }
    }

    /**
     * Without a file manager the folder path stays "" and is still passed to FileHelper.
     */
    private void createAppFolders() {
        String filePath;
        TextFilePresenter fileManager = this.fileManager;
        filePath = "";
        if (fileManager != null) {
            filePath = fileManager.getFolderPath();
        }
        FileHelper.createAppFolders(filePath);
    }

    /**
     * The path starts as "", so without a file manager an empty path is shown. Only a null path
     * returned by the file manager shows error_no_path.
     */
    private void showCurrentFilePath() {
        String path = "";
        TextFilePresenter fileManager = this.fileManager;
        if (fileManager != null) {
            path = fileManager.getFilePath();
        }
        if (path != null) {
            showFilePath(path);
        } else {
            showErrorRes(
                    ResourceIds.error_no_path);
        }
    }

    /**
     * Opens the platform calendar editor with an ACTION_EDIT event intent pre-filled with title,
     * begin and end. Any exception from startActivity, such as no app handling the intent, is
     * caught and shown as an error instead of crashing.
     */
    private void addCalendarEvent(String title, long startMillis, long endMillis) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        try {
            if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            showError("Error opening Calendar");
        }
    }

    private void showFilePath(String filePath) {
        BookView form = view;
        if (form != null) {
            form.showPath(filePath);
        }
    }

    /**
     * Dialogs are hidden first so the message is not covered. The text is error_saving followed by
     * a space and the target.
     */
    private void showSaveFailure(String target) {
        BookView form = this.view;
        if (form != null) {
            form.hideDialogs();
            final Resources r = this.resources2;
            String msg = r.getString(
                            ResourceIds.error_saving) +
                    " " +
                    target;
            form.showMessage(msg, false);
        }
    }

    /**
     * Writes only the path into label B. savePrefPath below also zeroes the stored position.
     */
    private void savePrefLastPath(String path) {
        TtsPreferences p = this.preferences;
        if (p != null) {
            p.setLabelB(path);
        }
    }

    private void showMessage(String message) {
        BookView form = view;
        if (form != null) {
            form.showMessage(message, false);
        }
    }

    /**
     * Label B holds the last opened path and is read back by getPrefLastPath. Step size and block
     * size are zeroed in the same way resetPrefPosition does.
     */
    private void savePrefPath(String path) {
        TtsPreferences p = preferences;
        if (p != null) {
            p.setLabelB(path);
            // Reset preference positions
            p.setStepSize(0);
            p.setBlockSize(0);
        }
    }

    /**
     * Keeps the query that came with a picked URI.
     */
    private void savePrefQuery(String query) {
        TtsPreferences preferences = this.preferences;
        if (preferences != null) {
            preferences.setLastQuery(query);
        }
    }

    /**
     * Creates and shows the dialog, then applies full width to the shown dialog.
     */
    private void showDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        if (dialog != null) {
            dialog.show();
            DialogWindowHelper.applyFullWidth(dialog);
        }
    }

    /**
     * Overwrite confirmation. Cancel and Overwrite both dismiss explicitly, and Overwrite saves
     * through saveToFile. Without resources the message stays empty.
     */
    private void showSaveDialog(final String text) {
        String msg = "";
        final Resources r = this.resources2;
        if (r != null) {
            msg =
                    r.getString(
                            ResourceIds.save_same_file_message) +
                    " " +
                    r.getString(ResourceIds.save_same_file_question);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(DrawableIds.ic_warning);
        builder.setTitle(
                ResourceIds.save);
        builder.setMessage(msg);
        addCancelButton(builder);
        builder.setPositiveButton(
                ResourceIds.overwrite,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        saveToFile(text);
                        dismissDialog(dialog);
                    }
                });
        showDialog(builder);
    }

    /**
     * Used while no load has completed (taskRunning false). The Save button calls saveToFile, the
     * same path as Overwrite, so both dialogs end in a book-save task.
     */
    private void showSaveNewDialog(final String text) {
        final Activity act = this.activity;
        if (act != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(
                    ResourceIds.save_new_file);
            String msg = "";
            Resources r = resources2;
            if (r != null) {
                msg = r.getString(ResourceIds.save_new_file_message);
            }
            builder.setMessage(msg);
            addCancelButton(builder);
            builder.setPositiveButton(
                    ResourceIds.save,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            saveToFile(text);
                        }
                    });
            showDialog(builder);
        }
    }

    /**
     * Strips extension and timestamp from the task's name, for titles and messages.
     */
    private String getFileName(TaskData state) {
        String fileName = state.getName();
        return FileNameUtils.stripExtensionAndTimestamp(fileName);
    }

    /**
     * Positive action of the read-only confirm dialog.
     */
    private void hideProgressAndShowPath() {
        BookView form = view;
        if (form != null) {
            form.setProgressVisible(false);
        }
        showCurrentFilePath();
    }

    /**
     * Dialog titled by actionId with the progress warning text. Its positive button hides progress
     * and shows the current path instead of saving.
     */
    private void showConfirmDialog(int actionId) {
        final Activity act = this.activity;
        if (act != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(actionId);
            final Resources r = this.resources2;
            String errorMessage = buildErrorMessage(
                    r.getString(
                            ResourceIds.progress_warning));
            builder.setMessage(errorMessage);
            addCancelButton(builder);

            String altLabel = getAltLabel();
            builder.setPositiveButton(altLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            hideProgressAndShowPath();
                        }
                    });
            showDialog(builder);
        }
    }

    /**
     * Positive action of the fullscreen warning dialog.
     */
    private void exitFullscreenAndShowPath() {
        BookView form = view;
        if (form != null) {
            form.setFullscreen(false);
        }
        showCurrentFilePath();
    }

    /**
     * Same layout as showConfirmDialog but with a warning icon and the fullscreen warning text.
     * Its positive button leaves fullscreen.
     */
    private void showWarnDialog(int actionId) {
        final Activity act = this.activity;
        if (act != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setIcon(DrawableIds.ic_warning);
            builder.setTitle(actionId);
            final Resources r = this.resources2;
            String errorMessage = buildErrorMessage(
                    r.getString(
                            ResourceIds.fullscreen_warning));
            builder.setMessage(errorMessage);
            addCancelButton(builder);

            String altLabel = getAltLabel();
            builder.setPositiveButton(altLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            exitFullscreenAndShowPath();
                        }
                    });
            showDialog(builder);
        }
    }

    /**
     * The stored file-name pattern is used directly as a file path by openAudioFromNotification.
     */
    private String getPrefAudioPath() {
        TtsPreferences pref = preferences;
        if (pref != null) {
            return pref.getFileNamePattern();
        }
        return "";
    }

    /**
     * Returns "" without preferences, which openLastFile treats as "no last file".
     */
    private String getPrefLastPath() {
        String path = "";
        TtsPreferences pref = preferences;
        if (pref != null) {
            path = pref.getLabelB();
        }
        return path;
    }

    /**
     * Uses the activity's resources, not resources2. The text "file_saved", a newline and the path
     * goes out through showError.
     */
    private void showPathMessage(String filePath) {
        String message = "";
        Context con = activity;
        if (con != null) {
            Resources res = con.getResources();
            message = res.getString(
                    ResourceIds.file_saved);
        }
        showError(message + "\n" + filePath);
    }

    /**
     * The start-delay preference serves as the last line index, 0 by default.
     */
    private int getPrefLineIndex() {
        TtsPreferences p = preferences;
        if (p != null) {
            return p.getStartDelay();
        }
        return 0;
    }

    private void showText(String text) {
        BookView form = view;
        if (form != null) {
            form.showText(text);
        }
    }

    /**
     * Builds "intro", a newline, the source, a space, "option (detail).", a newline, "hint." and a
     * final newline, all from string resources except the source.
     */
    private String buildErrorMessage(String source) {
        Resources res = resources2;
        return res.getString(
                ResourceIds.warning_intro) +
                "\n" +
                source +
                " " +
                res.getString(
                        ResourceIds.warning_option) +
                " (" +
                res.getString(
                        ResourceIds.warning_option_detail) +
                ")." +
                "\n" +
                res.getString(
                        ResourceIds.warning_hint) +
                "." +
                "\n";
    }

    /**
     * Package-visible so task callbacks and subclasses can hide progress.
     */
    void hideProgressView() {
        BookView form = view;
        if (form != null) {
            form.hideProgressView();
        }
    }

    /**
     * The end-delay preference serves as the target page index, 0 by default.
     */
    private int getPrefPageIndex() {
        TtsPreferences p = preferences;
        if (p != null) {
            return p.getEndDelay();
        }
        return 0;
    }

    /**
     * Label such as "Hide & Show path", shared by the confirm and warning dialogs.
     */
    private String getAltLabel() {
        Resources res = resources2;
        return res.getString(ResourceIds.hide_label) +
                " & " +
                res.getString(
                        ResourceIds.show_path_label);
    }

    /**
     * Cleanup after a failed or cancelled load. It shows the info, clears the file in both the
     * file manager and the reader, hides dialogs and progress, and empties the last path and
     * position. A later openLastFile then finds "" and shows no_last_file.
     */
    private void onTaskFinished(String info) {
        showLoadMessage(info);
        TextFilePresenter fileManager = this.fileManager;
        if (fileManager != null) {
            fileManager.setFile(null);
        }
        setBookFile(null);
        BookView form = view;
        if (form != null) {
            form.hideDialogs();
        }
        hideProgressView();
        savePrefPath("");
    }

    /**
     * Hands the [start, end]-style result from the search task to the reader.
     */
    private void onSearchResult(int[] pair) {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.onSearchResult(pair);
        }
    }

    /**
     * Reports a synchronous save. A null file gives the error_saving text. Otherwise the saved
     * path becomes the last path only while the reader is in open-last-file mode, and the message
     * names the file with its header stripped.
     */
    private void onSaveTextDone(File fileSave, boolean saveCurrentFile) {
        logDebug("onSaveTextNoTask");
        Activity act = activity;
        if (act != null) {
            Resources res = resources2;
            if (res != null) {
                String msg;
                if (fileSave != null) {
                    String filePath = fileSave.getAbsolutePath();
                    ReaderPresenter logic = bookLogic;
                    if (logic != null && logic.isOpenLastFile()) {
                        savePrefPath(filePath);
                    }
                    msg = resources2.getString(
                            ResourceIds.file_saved) + ":\n" +
                            FileNameUtils.stripHeader(fileSave.getName());
                } else {
                    msg = res.getString(
                            ResourceIds.error_saving);
                }
                msg = appendSuffix(saveCurrentFile, msg);
                showText(msg);
            }
        }
    }

    /**
     * A null file is ignored, so a failed save keeps the previous current file.
     */
    private void setCurrentFile(File file) {
        if (file == null) {
            return;
        }
        TextFilePresenter fileManager = this.fileManager;
        if (fileManager != null) {
            fileManager.setFile(file);
        }
        setBookFile(file);
    }

    /**
     * Returns true after showing error_empty_name, so the caller stops; a non-empty name returns
     * false.
     */
    private boolean isEmptyText(String fileNameToSave) {
        if (fileNameToSave == null || fileNameToSave.length() == 0) {
            // Warn and exit
            showErrorRes(
                    ResourceIds.error_empty_name);
            return true;
        }
        return false;
    }

    /**
     * Every dialog here gets the same Cancel button, which only dismisses.
     */
    private void addCancelButton(AlertDialog.Builder builder) {
        builder.setNegativeButton(
                ResourceIds.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismissDialog(dialog);
                    }
                });
    }

    /**
     * Adds "(saved_in same_file)" on a new line only when the flag is true. For example "notes"
     * becomes "notes", a newline and "(Saved in same file)".
     */
    private String appendSuffix(boolean saveLeftFile, String msg) {
        if (saveLeftFile) {
            Resources res = resources2;
            msg += "\n(" +
                    res.getString(
                            ResourceIds.saved_in) +
                    " " +
                    res.getString(ResourceIds.same_file) +
                    ")";
        }
        return msg;
    }

    /**
     * Needs both a loaded book and a target file from the file manager. Each missing one shows its
     * own error and stops. Folders are created before the task starts writing.
     */
    private void saveToFile(String text) {
        Book info = null;
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            info = logic.getBook();
        }
        if (info == null) {
            showErrorRes(
                    ResourceIds.error_no_book);
            return;
        }
        File fileSave = null;
        TextFilePresenter fileManager = this.fileManager;
        if (fileManager != null) {
            fileSave = fileManager.getFileForText(text);
        }
        if (fileSave == null) {
            showErrorRes(
                    ResourceIds.error_file_not_found);
            return;
        }
        createAppFolders();
        saveFileWithBook(fileSave, info);
    }

    /**
     * Runs the current query again from the start of the document, once the search has passed the
     * last match.
     */
    void restartSearch() {
        // {0, 0} makes isSearchFinished let the search run.
        createSearchTask(query, new int[]{0, 0});
    }

    abstract void onOpenFailed(String msg);

    public abstract void readAloud(String filePath);

    public abstract void readAloudWithTimer(String newName);

    /**
     * TXT is returned only when there is no file manager; otherwise the file manager decides.
     */
    BookFileType getFileType(File logFile) {
        BookFileType type = BookFileType.TXT;
        TextFilePresenter fileManager = this.fileManager;
        if (fileManager != null) {
            return fileManager.typeFromFile(logFile);
        }
        return type;
    }

    boolean isFullscreen() {
        BookView form = view;
        return form != null && form.isFullscreen();
    }

    boolean isLocked() {
        BookView form = view;
        // Counts as locked while the view shows its preferences.
        return form != null && form.isPrefsVisible();
    }

    /**
     * A null or empty path is not stored, so the previous last path stays.
     */
    void saveCurrentPathAsLastPath() {
        String lastPath = "";
        TextFilePresenter fileManager = this.fileManager;
        if (fileManager != null) {
            lastPath = fileManager.getFilePath();
        }
        if (isNotEmpty(lastPath)) {
            savePrefLastPath(lastPath);
        }
    }

    abstract void openUrlPath(String cleanPath);

    void setTaskRunning(boolean running) {
        // onEditPressed reads this flag to choose which save dialog to show.
        taskRunning = running;
    }

    /**
     * Exceptions from dismiss, for example when the dialog's window is already gone, are logged
     * instead of thrown.
     */
    void dismissDialog(DialogInterface dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                logError("ko dismiss, EXCEPTION: " + e);
            }
        }
    }

    void showViewMessage(int messageArgId) {
        BookView form = view;
        if (form != null) {
            form.showViewMessage(messageArgId, false);
        }
    }

    void showLoadMessage(String info) {
        BookView form = view;
        if (form != null) {
            form.showLoadMessage(info);
        }
    }

    /**
     * Task callbacks return early here so they do not touch a destroyed or finishing activity.
     */
    boolean isActivityGone(Activity act) {
        return act == null || act.isDestroyed() || act.isFinishing();
    }

    /**
     * Errors are logged through CommonUtils with this class's tag. logDebug and logInfo below are
     * empty, so debug and info messages are dropped unless a subclass overrides them.
     */
    protected void logError(String msg) {
        CommonUtils.logDebug(tag2, msg);
    }

    protected void logDebug(String msg) {
    }

    protected void logInfo(String msg) {
    }

    /**
     * The encoding name is read from the title-label preference; "" without preferences.
     */
    protected String getPrefEncoding() {
        TtsPreferences p = preferences;
        if (p != null) {
            return p.getTitleLabel();
        }
        return "";
    }

    public abstract void openDocument(String filePath);

    public abstract void resetView();

    public abstract void playCurrentLineCdt();

    /**
     * A file of a type that is not allowed is not opened; the user is told so.
     */
    void showFileNotSupported() {
        showErrorRes(ResourceIds.fileNotSupported);
    }

    /**
     * An empty path returns without a message. A path to a file that does not exist shows
     * error_file_not_found. Otherwise the view opens the file.
     */
    public void openPathFile(String logPath) {
        if (FileNameUtils.isEmpty(logPath)) {
            return;
        }
        File logFile = new File(logPath);
        if (!FileHelper.fileExists(logFile)) {
            showErrorRes(
                    ResourceIds.error_file_not_found);
            return;
        }
        BookView form = view;
        if (form != null) {
            form.openFile(logFile);
        }
    }

    public void playFromStart() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.playFromStart();
        }
    }

    /**
     * Same checks as openPathFile, but the path comes from the stored file-name pattern.
     */
    public void openAudioFromNotification() {
        logDebug("onCreateIntentPathAudioFromNotification");
        String logPath = getPrefAudioPath();
        if (FileNameUtils.isEmpty(logPath)) {

            return;
        }
        File logFile = new File(logPath);
        if (!FileHelper.fileExists(logFile)) {
            showErrorRes(
                    ResourceIds.error_file_not_found);
            return;
        }
        BookView form = view;
        if (form != null) {
            form.openFile(logFile);
        }
    }

    public void startPlayingInSelection(int start) {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.startPlayingInSelection(start);
        }
    }

    public void onItemInstantiated() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.onItemInstantiated();
        }
    }

    public void onPageSelected(int progress) {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.onPageSelected(progress);
        }
    }

    public void refreshCurrentLine() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.refreshCurrentLine();
        }
    }

    public void onPageSelectedEditing(int progress) {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.onPageSelectedEditing(progress);
        }
    }

    public void onPause() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.onPause();
        }
    }

    public void onSeekBarLinePositioned(int progress) {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.onSeekBarLinePositioned(progress);
        }
    }

    public void onStopSeekBarLineEditing(int progress) {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.onStopSeekBarLineEditing(progress);
        }
    }

    public void onPageSeekStopped(int progress) {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.onPageSeekStopped(progress);
        }
    }

    /**
     * If the reader has no pages, onOpenFailed gets the message. If the reader still has matches
     * in the current line, it moves through them itself and no task starts. Otherwise a search
     * task starts from the reader's query position.
     */
    public void handleQuerySubmitted(String query, String message) {
        // Stored before the null check so rerunSearchFromStart(String) can rerun this query even if
        // this attempt stops here.
        this.query = query;
        ReaderPresenter logic = bookLogic;
        if (logic == null) {
            logError("ko mBookLogic null 1");
            showErrorRes(
                    ResourceIds.error_book_logic);
            return;
        }
        logic.setSearchQuery(query);
        boolean opened = logic.hasPages();
        if (opened) {
            logDebug("handleQuerySubmitted isBookOK TRUE");
            if (!logic.hasMoreQueryInLine()) {
                int[] startLine = getQueryPosition();
                createSearchTask(query, startLine);
            }
        } else {
            logDebug("handleQuerySubmitted isBookOK FALSE");
            onOpenFailed(message);
        }
    }

    /**
     * Runs the last search query again from the start of the document.
     */
    public void rerunSearchFromStart(String message) {
        // Unlike handleQuerySubmitted, the reader's query is not set again, and the search always
        // starts at {0, 0}.
        ReaderPresenter logic = bookLogic;
        if (logic == null) {
            logError("ko mBookLogic null 2");
            showErrorRes(
                    ResourceIds.error_book_logic);
            return;
        }
        boolean opened = logic.hasPages();
        if (opened) {
            int[] startLine = new int[2];
            startLine[0] = 0;
            startLine[1] = 0;
            createSearchTask(this.query, startLine);
        } else {
            onOpenFailed(message);
        }
    }

    public boolean isEtClicked() {
        return etClicked;
    }

    public void setEtClicked(boolean isClickedEt) {
        logInfo("setIsClickedEt " + isClickedEt);
        this.etClicked = isClickedEt;
    }

    /**
     * A null result or a copy that is not done shows error_copy.
     */
    @Override
    public void onCopyFinished(TaskData result) {
        logDebug("onPostExecuteCopyUriDataTask");
        if (isActivityGone(activity)) {
            return;
        }
        if (result != null) {
            boolean doneCopyUriData = result.isDone();

            if (doneCopyUriData) {
                // The copied file becomes the current file and title before the stored position
                // and the reader are reset, and is then opened.
                File fileSave = result.getFile();
                // Shows loading and makes the copied file current and titled, as long as it is not
                // null.
                onCopyFileDone(fileSave);
                resetPrefPosition();
                ReaderPresenter logic = bookLogic;
                if (logic != null) {
                    logic.resetBook();
                }
                // A null file gives a null path, and openFile then shows error_no_path.
                openFile(fileSave != null ? fileSave.getAbsolutePath() : null);
            } else {
                showErrorRes(
                        ResourceIds.error_copy);
            }

            logDebug("onPostExecuteCopyUriDataTask, doneCopyUriData " + doneCopyUriData);
        } else {
            showErrorRes(
                    ResourceIds.error_copy);
        }
    }

    /**
     * May be called off the UI thread, so view updates are posted with runOnUiThread.
     */
    @Override
    public void onCopyError() {
        final Activity act = this.activity;
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BookView form = view;
                    if (form != null) {
                        form.hideDialogs();
                    }
                    showErrorRes(
                            ResourceIds.error_copy);
                }
            });
        }
    }

    /**
     * Lets the view show itself when loading starts.
     */
    @Override
    public void onLoadStarted() {
        BookView form = view;
        if (form != null) {
            form.onShow();
        }
    }

    /**
     * When etClicked is set, the progress value becomes the view's line spacing and the reader is
     * not moved.
     */
    public void onPageSeek(int progress) {
        if (etClicked) {
            BookView form = view;
            if (form != null) {
                form.setLineSpacing(progress);
            }
            etClicked = false;
            return;
        }
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.onPageSeek(progress);
        }
    }

    /**
     * Does nothing for a null file. Otherwise it shows loading, stores the file in the file
     * manager and the reader, and shows its name as the title.
     */
    @Override
    public void onCopyFileDone(File fileSave) {
        if (fileSave != null) {
            BookView form = view;
            if (form != null) {
                form.showViewMessage(
                        ResourceIds.loading, true);
            }
            setCurrentFile(fileSave);
            updateFileTitle();
        }
    }

    public void openUrl(String filePath) {
        BookView form = view;
        if (form != null) {
            form.showViewMessage(
                    ResourceIds.loading, true);
        }
        // The stored position and the reader are reset before the load task starts. taskRunning
        // stays false until onLoadComplete reports completion.
        resetPrefPosition();
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.resetBook();
        }
        BookFileType type = BookFileType.URL;
        // Load data for a URL, split into chunks of getLinesPerChunk() lines (25 without
        // preferences).
        TaskData data = new TaskData(filePath, type, getLinesPerChunk());
        BookView form2 = view;
        if (form2 != null) {
            form2.onHideProgress();
        }
        setTaskRunning(false);
        FileTaskListener runner = this.taskRunner;
        if (runner != null) {
            runner.startTask(data);
        }
    }

    /**
     * The query is stored before the copy starts, so it is kept even if the copy fails.
     */
    public void onUriSelected(Uri uri, String query, String fileName) {
        if (uri == null) {
            showError("ERROR getting file (uri null)");
            return;
        }
        savePrefQuery(query);
        copyUriToFile(uri, fileName);
    }

    /**
     * Supported documents go to the subclass's openUrlPath. Other non-empty paths only run
     * onDocumentOpened, which clears the message and notifies the view without loading anything.
     */
    public void openFile(String cleanPath) {
        if (isNotEmpty(cleanPath)) {
            boolean isUrl = FileNameUtils.isSupportedDocument(cleanPath);
            if (isUrl) {
                openUrlPath(cleanPath);
            } else {
                onDocumentOpened();
            }
        } else {
            showViewMessage(
                    ResourceIds.error_no_path);
        }
    }

    /**
     * The reader keeps its own reference to the current file; null clears it.
     */
    public void setBookFile(File file) {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.setBookFile(file);
        }

    }

    /**
     * @return true when the warning dialog was shown
     */
    public boolean warnIfFullscreen(int messageId) {
        // Returns true only after showing the warning, so callers such as onEditPressed stop
        // there.
        boolean isFullscreen = isFullscreen();
        if (isFullscreen) {
            showWarnDialog(messageId);
            return true;
        }
        return false;
    }

    public void playCurrentLine() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.playCurrentLine();
        }
    }

    public void newBook() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.newBook();
        }
    }

    public void handlePageSelected(int progress) {
    }

    public void moveToNextLineAndPlay() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.moveToNextLineAndPlay();
        }
    }

    /**
     * Passes screen-on and reload flags to the reader's focus options.
     */
    public void setDisplayFlags(boolean keepScreenOn, boolean isRequiredReload) {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.setFocusOptions(keepScreenOn, isRequiredReload);
        }
    }

    /**
     * Enables last-file mode and passes getPrefPageIndex() as the target page index and
     * getPrefLineIndex() as the last line index. Each is 0 without preferences.
     */
    public void applyPrefs() {
        // Must run before the load starts so the reader knows where to go once pages arrive.
        // openLastFile calls it just before openFile.
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.setLastFile(true);
            logic.setTargetPageIndex(
                    getPrefPageIndex());
            logic.setLastFileLineIndex(
                    getPrefLineIndex());
        }
    }

    public void displayPage() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.displayPage();
        }
    }

    /**
     * Only asks the reader to save its last position.
     */
    public void playCurrentLineCdtIfLoaded() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.saveLastPosition();
        }
    }

    public void refreshPreferences() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.refreshPreferences();
        }
    }

    /**
     * Only forwards notifyStop to the reader.
     */
    public void playCurrentLineNormal() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.notifyStop();
        }
    }

    public void increasePosition(String path) {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.increasePosition(path);
        }
    }

    /**
     * With a current file, the title is its name without extension and timestamp. For example
     * "book.txt" becomes "book", depending on FileNameUtils. Without a file, dialogs are hidden
     * and the title is left unchanged.
     */
    public void updateFileTitle() {
        File fileSource = null;
        TextFilePresenter fileManager = this.fileManager;
        if (fileManager != null) {
            fileSource = fileManager.getCurrentFile();
        }
        if (fileSource != null) {
            String headerName = fileSource.getName();
            String name = FileNameUtils.stripExtensionAndTimestamp(headerName);
            BookView form = view;
            if (form != null) {
                form.showTitle(name);
            }
        } else {
            BookView form = view;
            if (form != null) {
                form.hideDialogs();
            }
        }
    }

    /**
     * Releases the tasks and the reader
     */
    public void release() {
        // Each field is cleared after release. Later calls then do nothing, and isBookOk returns
        // true.
        if (searchTask != null) {
            searchTask.release();
        }
        searchTask = null;

        if (taskRunner != null) {
            taskRunner.release();
        }
        taskRunner = null;

        if (bookLogic != null) {
            bookLogic.release();
        }
        bookLogic = null;
    }

    public void moveToPreviousLine() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.moveToPreviousLine();
        }
    }

    public void openLastFile() {
        // Label B holds the path that savePrefPath, savePrefLastPath and saveCurrentPathAsLastPath
        // wrote.
        String prefPath = getPrefLastPath();
        logDebug("checkPrefLastFileOpened, path: " + prefPath);
        if (FileNameUtils.isEmpty(prefPath)) {
            showErrorRes(
                    ResourceIds.no_last_file);
        } else {
            // Target page and line are set before the load starts, so the reader can return to the
            // stored position.
            applyPrefs();
            openFile(prefPath);
        }
    }

    /**
     * When etClicked is set, the view restores its state instead of the reader moving back a page.
     */
    public void moveToPreviousPageNoPlay() {
        if (etClicked) {
            BookView form = view;
            if (form != null) {
                form.onRestore();
            }
            etClicked = false;
            return;
        }

        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.moveToPreviousPageNoPlay();
        }
    }

    public void moveToPreviousPage() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.moveToPreviousPage();
        }
    }

    public void resumePlayback() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.resumePlayback();
        }
    }

    /**
     * Returns true after showing the dialog, so the caller skips its action.
     */
    public boolean confirmIfReadOnly() {
        if (readOnly) {
            showConfirmDialog(
                    ResourceIds.read_only);
            return true;
        }
        return false;
    }

    public void clearSearchQuery() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.clearSearchQuery();
        }
    }

    public void removeEmptyPage() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.removeEmptyPage();
        }
    }

    /**
     * When etClicked is set, the view's onNext2 runs instead of the reader moving forward a page.
     */
    public void moveToNextPageNoPlay() {
        if (etClicked) {
            BookView form = view;
            if (form != null) {
                form.onNext2();
            }
            etClicked = false;
            return;
        }
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.moveToNextPageNoPlay();
        }
    }

    @Override
    public void onLoadCancelled() {
        // A cancelled load is cleaned up like an error, with empty info.
        onError(0, "");
    }

    public void showError(String message) {
        BookView form = view;
        if (form != null) {
            form.showError(message);
        }
    }

    public void showErrorRes(int resId) {
        BookView form = view;
        if (form != null) {
            form.showErrorRes(resId);
        }
    }

    public void moveToNextLine() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.moveToNextLine();
        }
    }

    /**
     * The event starts now and lasts one hour. For example a start of 10:00 gives an end of 11:00,
     * since HOUR_IN_MILLIS is 3,600,000 ms.
     */
    public void addEventToCalendar(String title) {
        long startMillis;
        long endMillis;
        Calendar beginTime = Calendar.getInstance();
        startMillis = beginTime.getTimeInMillis();
        // set the end time one hour later
        endMillis = startMillis + 1 * DateUtils.HOUR_IN_MILLIS;
        addCalendarEvent(title, startMillis, endMillis);
    }

    public void moveToNextPage() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.moveToNextPage();
        }
    }

    /**
     * Each loaded page is posted to the UI thread and handed to the reader. If no activity is
     * present, the page is dropped.
     */
    @Override
    public void onChunk(final Page page) {
        Activity act = activity;
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReaderPresenter logic = bookLogic;
                    if (logic != null) {
                        logic.onPageLoaded(page);
                    }
                }
            });
        }
    }

    /**
     * Called when the save task finishes.
     *
     * @param task the finished task
     */
    @Override
    public void onWriteFinished(TaskData task) {
        // Returns before any UI work if the activity is gone.
        logDebug("onPostExecuteTaskSaveBook");
        if (isActivityGone(activity)) {
            return;
        }
        String fileName = "";
        if (task != null) {
            fileName = getFileName(task);
            if (task.isSuccess()) {
                File fileSave = task.getFile();
                // The written file becomes current. In open-last-file mode its path becomes the
                // last path and the stored position is reset.
                setCurrentFile(fileSave);
                ReaderPresenter logic = bookLogic;
                if (logic != null && logic.isOpenLastFile()) {
                    saveCurrentPathAsLastPath();
                    // Reset preference position
                    resetPrefPosition();

                }
                // The message is the stripped file name plus the same-file suffix when
                // prefSaveInSame was set.
                String msg = appendSuffix(prefSaveInSame, fileName);
                // Reset flag after get right message
                prefSaveInSame = false;
                showPathMessage(msg);

                BookView form = view;
                if (form != null) {
                    form.showTitle(fileName);
                }
                return;
            }
            showSaveFailure(fileName);
        }
        showSaveFailure(fileName);
    }

    /**
     * Process when finishes with error
     *
     * @param task The running task
     */
    @Override
    public void onTaskError(TaskData task) {
        // Builds error_task, a newline and the task's message. Either part is skipped when its
        // source is null, and the result is shown both as an error and as a message.
        String error = "";
        if (resources2 != null) {
            error += resources2.getString(
                    ResourceIds.error_task);
        }
        if (task != null) {
            error += "\n" +
                    task.getMessage();
        }
        showError(error);
        showMessage(error);
    }

    @Override
    public void onStart(final TaskData task) {
        // On the UI thread it shows task_cancelled twice (view message and error), cancels the
        // runner, hides progress and dialogs, and shows the task info.
        final Activity act = this.activity;
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showViewMessage(
                            ResourceIds.task_cancelled);
                    showErrorRes(
                            ResourceIds.task_cancelled);
                    final FileTaskListener runner = taskRunner;
                    if (runner != null) {
                        runner.cancelTask();
                    }
                    BookView form = view;
                    if (form != null) {
                        form.onHideProgress();
                        form.hideDialogs();
                        form.showTaskInfo(task);
                    }
                }
            });
        }
    }

    @Override
    public void onEnd(final TaskData task) {
        // On the UI thread it clears the message, cancels the runner, hides progress and dialogs,
        // and shows the task info.
        final Activity act = this.activity;
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearMessage();
                    FileTaskListener runner = taskRunner;
                    if (runner != null) {
                        runner.cancelTask();
                    }
                    BookView form = view;
                    if (form != null) {
                        form.onHideProgress();
                        form.hideDialogs();
                        form.showTaskInfo(task);
                    }
                }
            });
        }
    }

    @Override
    public void onProgress(final int percent) {
        // The percentage is passed to the reader as a page position, on the UI thread.
        final Activity act = this.activity;
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReaderPresenter logic = bookLogic;
                    if (logic != null) {
                        logic.onPageSetFromViewer(percent);
                    }
                }
            });
        }
    }

    @Override
    public void onError(int errorId, final String info) {
        // Only info is used; cleanup runs on the UI thread through onTaskFinished.
        final Activity act = this.activity;
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTaskFinished(info);
                }
            });
        }
    }

    @Override
    public void onLoadComplete() {
        // Order on the UI thread: the reader learns the book is loaded, the path is stored as last
        // path, progress is hidden, and only then taskRunning becomes true. From then on
        // onEditPressed offers overwrite instead of save-new.
        final Activity act = this.activity;
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ReaderPresenter logic = bookLogic;
                    if (logic != null) {
                        logic.onBookLoaded();
                    }

                    saveCurrentPathAsLastPath();
                    hideProgressView();
                    setTaskRunning(true);
                }
            });
        }
    }

    @Override
    public void onDocumentOpened() {
        // An exception while clearing the message is ignored, so the view is still told the
        // document is open.
        try {
            clearMessage();
        } catch (Exception e) {
        }
        BookView form = view;
        if (form != null) {
            form.onDocumentOpened();
        }
    }

    /**
     * Checks run in order: the position is first checked by isSearchFinished, which may restart
     * the search, then the search helper and reader must exist. The search runs over the reader's
     * current book from startPositionIndex.
     */
    void createSearchTask(String query, int[] startPositionIndex) {
        logDebug("createExecuteTaskSearchQuery");
        if (isSearchFinished(startPositionIndex)) {
            return;
        }
        if (searchTask == null) {
            return;
        }
        ReaderPresenter logic = bookLogic;
        if (logic == null) {
            return;
        }
        Book bookInfo = logic.getBook();
        searchTask.search(bookInfo, query, startPositionIndex, new JobSearchTask.SearchListener() {
            @Override
            public void onSearchResult(int[] lastSearchCharIndex) {
                // The result can arrive after the activity has closed; in that case it is dropped.
                if (CommonUtils.isActivityGone(activity)) {
                    return;
                }
                BookView form = view;
                if (form != null) {
                    form.showMessage("", false);
                }
                BookPresenter.this.onSearchResult(lastSearchCharIndex);
            }
        });
    }

    /**
     * Showing "" clears the view's message line.
     */
    void clearMessage() {
        BookView form = view;
        if (form != null) {
            form.showMessage("", false);
        }
    }

    @Override
    public void onSearchError(final TaskData state) {
        final Activity act = this.activity;
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state != null) {
                        String name = getFileName(state);
                        showPathMessage(name);
                    }
                    hideProgressView();
                }
            });
        }
    }

    @Override
    public void onSaveError(final TaskData state) {
        final Activity act = this.activity;
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state != null) {
                        String name = getFileName(state);
                        BookView form = view;
                        if (form != null) {
                            form.showMessage(resources2.getString(
                                    ResourceIds.error_saving) +
                                    " " +
                                    name, false);
                        }
                    }
                    hideProgressView();
                }
            });
        }
    }

    /**
     * Does nothing here; saveEditedText calls it after the reader takes the edited text.
     */
    public void displayBook() {
    }

    /**
     * Without a reader the position is {-1, -1}, which isSearchFinished treats as a restart.
     */
    int[] getQueryPosition() {
        int[] startLine = new int[2];
        startLine[0] = -1;
        startLine[1] = -1;
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            return logic.getQueryPosition();
        }
        return startLine;
    }

    /**
     * Lines per load chunk, taken from the volume-step preference, 25 without preferences.
     */
    int getLinesPerChunk() {
        int index = 25;
        TtsPreferences p = preferences;
        if (p != null) {
            index = p.getVolumeStep();
        }
        return index;
    }

    /**
     * Uses the file_too_big resource plus a size text from FileInfo. The fixed English string is
     * used only without resources.
     */
    String getFileSizeText(File file) {
        if (resources2 != null) {
            return resources2.getString(ResourceIds.file_too_big) + "\n"
                    + FileInfo.describeSize(file, resources2);
        }
        return "File size bigger than 100 MB";
    }

    /**
     * Null when there is no reader or no book loaded.
     */
    public Book getBook() {
        Book info = null;
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            info = logic.getBook();
        }
        return info;
    }

    /**
     * 0 when there is no reader.
     */
    public int getCurrentPageIndex() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            return logic.getCurrentPageIndex();
        }
        return 0;
    }

    public boolean isBookRendered() {
        ReaderPresenter logic = bookLogic;
        return logic != null && logic.isBookRendered();
    }

    /**
     * Also true when no reader exists, for example after release().
     */
    public boolean isBookOk() {
        // Lets callers go on after release, when no reader remains.
        ReaderPresenter logic = bookLogic;
        return logic == null || logic.hasPages();
    }

    /**
     * An empty title returns without a message, unlike saveTextNoTask, which shows
     * error_empty_name. Otherwise the text is saved on this thread.
     */
    public void saveTextOnPause(String contents, String editTextTitle) {
        logDebug("saveTextOnPauseNoTaskPresenter");
        if (!isNotEmpty(editTextTitle)) {
            return;
        }
        saveTextNoTaskWithPref(contents, editTextTitle);
        logDebug("saveTextNoTaskOnPause DONE");
    }

    /**
     * Cancels the load task, destroys its runner and cancels the search, but leaves the fields
     * set. Only release() releases and clears them.
     */
    public void destroyTasks() {
        logDebug("destroyTasksAndThread");
        // Cancels then destroys the runner; the search helper is only cancelled.
        FileTaskListener runner = taskRunner;
        if (runner != null) {
            runner.cancelTask();
            runner.destroy();
        }
        BookTaskListener search = searchTask;
        if (search != null) {
            search.cancel();
        }
    }

    /**
     * For a non-text file, read-only shows the confirm dialog, no completed load shows save-new,
     * and a completed load saves the book directly. For a text file, fullscreen shows the warning,
     * no completed load shows save-new, and a completed load asks to overwrite. Without a file
     * manager the file counts as text.
     */
    public void onEditPressed(String originalText) {
        boolean textFile = true;
        TextFilePresenter fileManager = this.fileManager;
        if (fileManager != null) {
            textFile = fileManager.isTextFile();
        }
        if (!textFile) {
            if (readOnly) {
                showConfirmDialog(
                        ResourceIds.save);
                return;
            }
            if (!taskRunning) {
                showSaveNewDialog(originalText);
            } else {
                saveToFile(originalText);
            }
            return;
        }
        if (warnIfFullscreen(ResourceIds.overwrite)) {
            return;
        }
        if (!taskRunning) {
            showSaveNewDialog(originalText);
        } else {
            showSaveDialog(originalText);
        }
    }

    /**
     * Creates folders, records the same-file setting for onWriteFinished and asks the file manager
     * for a target. The write then runs as a task, and a null target shows the save failure.
     */
    public void saveTextWithTask(String fileContents, String editTextTitle) {
        logDebug("saveTextWithTask");
        // Create folder for saving just in case, if not exists
        createAppFolders();
        boolean saveSameFile = prefSaveInSame = isPrefSaveInSameView();
        TextFilePresenter fileManager = this.fileManager;
        File fileSave = null;
        if (fileManager != null) {
            fileSave = fileManager.getTextSaveTarget(fileContents,
                    editTextTitle, saveSameFile);
        }
        if (fileSave != null) {
            runSaveTask(fileSave, editTextTitle);
        } else {
            // UI Hint and exit
            showSaveFailure(fileContents);
        }
    }

    /**
     * Always asks the file manager for a new file and ignores the same-file setting;
     * prefSaveInSame is left unchanged.
     */
    public void saveTextWithTaskAs(String fileContents, String editTextTitle) {
        logDebug("saveTextWithTaskAs CREATE FILE, NOT USED PREF");
        createAppFolders();
        TextFilePresenter fileManager = this.fileManager;
        File fileSave = null;
        if (fileManager != null) {
            fileSave = fileManager.getNewTextFile(fileContents, editTextTitle);
        }
        if (fileSave != null) {
            runSaveTask(fileSave, editTextTitle);
        } else {
            showSaveFailure(fileContents);
        }
    }

    /**
     * An empty name shows error_empty_name and stops; otherwise the save runs on the calling
     * thread with the same-file setting.
     */
    public void saveTextNoTask(String fileContents, String editTextTitle) {
        logDebug("saveTextNoTask");
        if (isEmptyText(editTextTitle)) {
            return;
        }
        saveTextNoTaskWithPref(fileContents, editTextTitle);
    }

    /**
     * The file manager saves the edited text, with the same-file setting recorded for
     * onWriteFinished. Then the reader takes the text, and its book text is copied to the saved
     * file by a task. If the save returns null, error_saving is shown. If the reader's text is
     * empty, error_no_book is shown and no copy runs.
     */
    public void saveEditedText(String fileNameToSave, String text) {
        logDebug("saveTextEdited, fileNameToSave " + fileNameToSave);
        if (fileManager == null) {
            return;
        }
        boolean saveSameFile = prefSaveInSame = isPrefSaveInSameView();
        File fileSave = fileManager.saveEditedText(
                fileNameToSave, text, saveSameFile);
        if (fileSave != null) {
            String sourceFile = "";
            ReaderPresenter logic = bookLogic;
            if (logic != null) {
                logic.saveEditedText(text);
                sourceFile = logic.getBookText();
            }
            displayBook();
            if (isNotEmpty(sourceFile)) {
                runCopyTask(fileSave, sourceFile);
            } else {
                // UI Hint and exit
                showErrorRes(
                        ResourceIds.error_no_book);
            }
        } else {
            BookView form = view;
            if (form != null) {
                form.showErrorRes(
                        ResourceIds.error_saving);
            }
        }
    }

    public void onCreateStartIntent(IntentHandler handler,
                                    Bundle saveInstanceState, Intent creator) {
        // In preview mode the reader is switched to open-last-file mode before the intent handler
        // runs, and the handler receives the same flag.
        boolean newInstance = isPreview();
        logInfo("onCreateStartIntentPresenter " + newInstance);
        if (newInstance) {
            ReaderPresenter logic = bookLogic;
            if (logic != null) {
                logic.enableOpenLastFile();
            }
        }
        if (handler != null) {
            handler.onCreate(saveInstanceState, creator, newInstance);
        }
    }

    /**
     * Clears taskRunning before the load starts, so edits offer save-new until onLoadComplete
     * runs.
     */
    public void startLoadTask(TaskData data) {
        BookView form = view;
        if (form != null) {
            form.onHideProgress();
        }

        setTaskRunning(false);
        FileTaskListener runner = taskRunner;
        if (runner != null) {
            runner.startTask(data);
        }
    }

    /**
     * Resets the saved reading position
     */
    public void resetPrefPosition() {
        // Zeroes the same two values that savePrefPath clears together with the path.
        TtsPreferences p = preferences;
        if (p != null) {
            p.setStepSize(0);
            p.setBlockSize(0);
        }
    }

    public void moveToPreviousLineAndPlay() {
        ReaderPresenter logic = bookLogic;
        if (logic != null) {
            logic.moveToPreviousLineAndPlay();
        }
    }

    /**
     * Screen operations the presenter calls; every message, dialog, title and progress change in
     * this class goes through it.
     */
    public interface BookView {

        void reloadBook();

        void refreshBook();

        void showMessage(String text, boolean textInView);

        void showError(String text);

        void showViewMessage(int messageId, boolean isError);

        void showText(String formattedText);

        void showTextFlag(String message, boolean isError);

        void showErrorRes(int messageId);

        void showTitle(String title);

        void showLoadMessage(String message);

        void showPath(String path);

        void openFile(File logFile);

        void hideProgressView();

        void onHideProgress();

        void setProgressVisible(boolean isVisible);

        void onNext2();

        void setLineSpacing(int progress);

        boolean isFullscreen();

        void setFullscreen(boolean full);

        void onReset2();

        boolean isPrefsVisible();

        void onClearView();

        void hideDialogs();

        boolean isPrefSaveInSameView();

        void onShow();

        void onUpdate();

        void showTaskInfo(TaskData arg);

        void onReady();

        void onDocumentOpened();

        void onRestore();

        void onPrevious2();

        void onRefresh6();
    }
}
