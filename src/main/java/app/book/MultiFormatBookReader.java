/*
 * Loads a book for reading aloud and routes each file by size and type: small plain-text files go
 * to a content task, small HTML, PDF, EPUB or DOC files and any file that is not small open in a
 * viewer, and typed text goes to a play or search task on searchTask. The task callbacks hand the
 * built book to bookLogic, but each does so only while the activity is still there. State is
 * shared across calls: etClicked picks between building a new book and playing the current line,
 * and searchText records what the search book was built from.
 */
package app.book;

import app.model.TaskData;
import app.filetype.BookFileType;

import app.tasks.BookTask;
import app.tasks.ContentTask;
import app.tasks.PlayTask;

import app.files2.FileInfo;
import app.files2.TextFilePresenter;
import app.reader2.ReaderPresenter;
import app.resources.ResourceIds;
import app.ui.TtsPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.io.File;

public class MultiFormatBookReader extends BookPresenter implements BookTask.BookTaskCallback, PlayTask.PlayTaskCallback, ContentTask.ContentTaskCallback {

    // The text the search book was last built from.
    private String searchText;

    public MultiFormatBookReader(final Activity activity, final Context context, final Resources resources,
                                 TtsPreferences preferenceSettings,
                                 final TextFilePresenter filePresenter,
                                 ReaderPresenter readerPresenter,
                                 BookPresenter.BookView view) {
        super(activity, context, resources, preferenceSettings, filePresenter, readerPresenter, view);
    }

    @Override
    public void openDocument(String fileName) {
        // The saved position is cleared first so the newly opened file does not resume at another
        // file's place.
        resetPrefPosition();
        openFile(fileName);
    }

    @Override
    public void readAloudWithTimer(String newFileName) {
        // The view is told to update before a play task may start.
        if (view != null) {
            view.onUpdate();
        }

        startGetBookIfClicked(newFileName);
    }

    @Override
    public void playCurrentLineNormal() {

    }

    @Override
    public void readAloud(String newFileName) {
        startGetBookIfClicked(newFileName);
    }

    @Override
    public void playCurrentLineCdt() {
    }

    @Override
    public void playCurrentLineCdtIfLoaded() {

    }


    @Override
    public void handleQuerySubmitted(String query, String text) {
        // A search runs on the text as it is now: once the text has changed, the book is built
        // again.
        if (bookLogic != null && !text.equals(searchText)) {
            bookLogic.resetBook();
        }
        super.handleQuerySubmitted(query, text);
    }

    @Override
    void onOpenFailed(String newFileName) {
        // The name that could not be opened is then used as text and built into a search book.
        startSearchTask(newFileName);
    }

    @Override
    void openUrlPath(final String urlPath) {
        logDebug("getBook " + urlPath);

        final File file = fileManager != null ? fileManager.getExistingFile(urlPath) : null;
        if (file != null) {
            final boolean smallSize = FileInfo.isSmallFile(file);
            // Only small files are routed by type; any file that is not small goes straight to the
            // viewer, whatever its type.
            if (smallSize) {
                final BookFileType fileType = getFileType(file);
                openBookByType(fileType, file);
            } else {
                openBigFileInViewer(file);
            }
        } else {
            // When the missing file was the last-opened one, its last-file flag, page index and
            // line index are reset to false, 0 and 0 before the error is shown.
            if (bookLogic != null && bookLogic.isLastFile()) {
                bookLogic.setLastFile(false);
                bookLogic.setTargetPageIndex(0);
                bookLogic.setLastFileLineIndex(0);
                showErrorRes(ResourceIds.LAST_FILE_MISSING);
            } else {
                showViewMessage(ResourceIds.FILE_MISSING);
            }
        }
    }

    @Override
    public void resetView() {
        final BookView view = this.view;
        if (null != view) {
            view.onReady();
        }
    }

    @Override
    public void onPlayBookReady(final TaskData aBook) {
        logDebug("onPostExecuteTaskGetBookFromTextPlay");
        // Each callback returns here if the activity is gone, so no view or message is touched
        // after it closes.
        if (isActivityGone(activity)) {
            return;
        }
        if (aBook == null) {
            showLoadMessage("reading for play");
        } else {
            if (bookLogic != null) {
                bookLogic.onBookReplaced(aBook.getBook());
            }
        }
    }

    @Override
    public void onSearchBookReady(final TaskData aBook) {
        logDebug("onPostExecuteTaskGetBookFromTextForSearch");
        if (isActivityGone(activity)) {
            return;
        }
        if (aBook == null) {
            showLoadMessage("reading for search");
        } else {
            if (bookLogic != null) {
                // The book must reach bookLogic before playIfReady runs, because playIfReady
                // checks bookLogic.hasPages().
                bookLogic.onBookCleared(aBook.getBook());
            }

            playIfReady();
        }
    }

    @Override
    public void onFileBookReady(final TaskData taskData) {
        logDebug("onPostExecuteTaskGetBookFromFile");
        if (isActivityGone(activity)) {
            return;
        }
        if (null != taskData) {
            if (null != bookLogic) {
                bookLogic.onBookPrepared(taskData.getBook());
            }
            hideProgressView();
            // The path is saved as the last path only after a book was built from it; a failed
            // load only shows a message and closes dialogs.
            saveCurrentPathAsLastPath();
        } else {
            showLoadMessage("reading from file");
            final BookView view = this.view;
            if (null != view) {
                view.hideDialogs();
            }
        }
    }


    private void openFileTextTask(BookFileType bookFileType, File m) {
        // The preferred encoding is stored on the task data through setCustomText before the task
        // runs.
        final TaskData taskData = new TaskData(m, bookFileType, this.getLinesPerChunk(), this.isFullscreen());
        taskData.setCustomText(this.getPrefEncoding());

        // The file is made current before the content task starts; if searchTask is null, nothing
        // is loaded.
        onCopyFileDone(taskData.getFile());

        if (null != searchTask) {
            searchTask.runContent(taskData, this);
        }
    }

    private void startGetBookIfClicked(String str) {
        logInfo("getBookTaskWithCheckClicked, mIsClickedET " + etClicked);
        // The flag is consumed on use. A first call after a click clears it and starts a play
        // task, and the next call only plays the current line.
        if (etClicked) {
            setEtClicked(false);
            startPlayTask(str);
        } else {
            playCurrentLine();
        }
    }

    private void startPlayTask(String str) {
        final TaskData taskData = new TaskData(str, getLinesPerChunk(), isFullscreen());
        // The book is reset before the task runs, so its result replaces the book rather than
        // adding to it.
        resetBookState();
        if (null != this.searchTask) {
            this.searchTask.runPlay(taskData, this);
        }
    }

    private void startSearchTask(String str) {
        final TaskData taskData = new TaskData(str, getLinesPerChunk(), isFullscreen());
        resetBookState();
        // searchText is recorded before the task runs so handleQuerySubmitted can tell later
        // whether the text has changed.
        searchText = str;
        if (null != this.searchTask) {
            this.searchTask.runSearch(taskData, this);
        }
    }

    private void openBigFileInViewer(File file) {
        boolean isLastFile = false;
        if (bookLogic != null) {
            isLastFile = bookLogic.isLastFile();
            if (isLastFile) {
                // Saving the position is turned off for the last-opened file before it is handed
                // to the viewer.
                bookLogic.disableSavePosition();
            }
        }

        logInfo("goTvPlusActivityForBigSizeOrFileExtension, isLastFile " + isLastFile);
        // A null file yields an empty path rather than an exception.
        final String urlPathAbsolutePath = file != null ? file.getAbsolutePath() : "";
        openViewerActivity(urlPathAbsolutePath, isLastFile);
    }

    private void resetBookState() {
        resetPrefPosition();
        if (null != this.bookLogic) {
            this.bookLogic.resetBook();
        }
    }

    private void openViewerActivity(String filePath, boolean playLastPortion) {
        final BookView view = this.view;
        if (null != view) {
            view.showTextFlag(filePath, playLastPortion);
        }
    }

    private void playIfReady() {
        if (null == bookLogic) {
            logError("ko mBookLogic null 3");
            showErrorRes(ResourceIds.BOOK_NOT_LOADED);
            return;
        }

        if (bookLogic.hasPages()) {
            // A search task is created only once the book has pages; otherwise the user is asked
            // to play and pause at least once.
            createSearchTask(query, getQueryPosition());
        } else {
            showError("Opps! Please, play pause megaphone at least once");
        }
    }

    void openBookByType(BookFileType fileType, File file) {
        switch (fileType) {
            case TXT:
                openFileTextTask(fileType, file);
                break;

            // These formats always go to the viewer, even when the file is small.
            case HTML:
            case PDF:
            case EPUB:
            case DOC:
                openBigFileInViewer(file);
                break;

            case NOT_ALLOW:
                showFileNotSupported();
                break;
            // Every other type is read as text, just like TXT.
            default:
                openFileTextTask(fileType, file);
                break;
        }
    }
}
