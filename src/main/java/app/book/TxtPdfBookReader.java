/*
 * Opens a book of any allowed type as a background file task run by taskRunner, asking the user
 * first when the file is large, and passes reading, paging and display commands straight on to
 * bookLogic. A missing file or a failed open is reported as a message, and nothing else is tried.
 * The view is prepared according to the file type before the task starts.
 */
package app.book;

import app.model.TaskData;
import app.filetype.BookFileType;

import app.task.FileTaskListener;

import app.files2.FileInfo;
import app.files2.TextFilePresenter;
import app.reader2.ReaderPresenter;
import app.resources.ResourceIds;
import app.ui.TtsPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

public class TxtPdfBookReader extends BookPresenter {

    public TxtPdfBookReader(Activity activity, Context context, Resources resources, TtsPreferences preferenceSettings,
                             final TextFilePresenter filePresenter, ReaderPresenter readerPresenter, BookPresenter.BookView view) {
        super(activity, context, resources, preferenceSettings, filePresenter, readerPresenter, view);
    }

    @Override
    public void openDocument(String fileName) {
        // Unlike MultiFormatBookReader, the saved position is not reset here.
        openFile(fileName);
    }

    /**
     * Read aloud: the book is read from its current line, with the stop timer.
     */
    @Override
    public void readAloudWithTimer(String newFileName) {
        playCurrentLineCdt();
    }

    @Override
    public void handlePageSelected(int newProgressPercent) {
        // The call is dropped while no bookLogic is set; the same holds for displayBook and the
        // play methods.
        if (bookLogic != null) {
            bookLogic.handlePageSelected(newProgressPercent);
        }
    }

    /**
     * Read aloud: the book is read from its current line.
     */
    @Override
    public void readAloud(String newFileName) {
        playCurrentLineNormal();
    }

    @Override
    void openUrlPath(final String urlPath) {
        logDebug("getBook " + urlPath);

        final File file = fileManager != null ? fileManager.getExistingFile(urlPath) : null;
        if (file != null) {
            // There is no small-size check here: every type except NOT_ALLOW reaches
            // routeBookFile, which asks the user about large files.
            final BookFileType fileType = getFileType(file);
            dispatchFileType(fileType, file);
        } else {
            showViewMessage(ResourceIds.FILE_MISSING);
        }
    }

    @Override
    void onOpenFailed(String urlPathBook) {
        // A failed open is only reported; no search book is built from the name.
        showErrorRes(ResourceIds.OPEN_FAILED);
    }

    @Override
    public void resetView() {
        final BookView view = this.view;
        if (null != view) {
            view.onReset2();
        }
    }

    @Override
    public void displayBook() {
        if (bookLogic != null) {
            bookLogic.displayBook();
        }
    }

    @Override
    public void playCurrentLineNormal() {
        if (null != bookLogic) {
            bookLogic.playCurrentLineNormal();
        }
    }

    @Override
    public void playCurrentLineCdt() {
        if (null != bookLogic) {
            bookLogic.playCurrentLineCdt();
        }
    }

    @Override
    public void playCurrentLineCdtIfLoaded() {
        // Plays only once the book has pages, through the same path as playCurrentLineCdt.
        if (null != bookLogic && bookLogic.hasPages()) {
            playCurrentLineCdt();
        }
    }

    void dispatchFileType(BookFileType fileType, File file) {
        switch (fileType) {
            case NOT_ALLOW:
                showFileNotSupported();
                break;
            default:
                routeBookFile(fileType, file);
                break;
        }
    }

    private void openBookFile(BookFileType fileType, File file) {
        final boolean isTxt = BookFileType.TXT.equals(fileType);
        final boolean isPdf = BookFileType.PDF.equals(fileType);


        final BookView view = this.view;
        // A TXT file calls onPrevious2 on the view, any other type calls onClearView, and both
        // then hide the progress view.
        if (!isTxt) {
            if (null != view) {
                view.onClearView();
            }
        } else {
            if (null != view) {
                view.onPrevious2();
            }
        }

        if (null != view) {
            view.onHideProgress();
        }
        // The file becomes the current file and title, as MultiFormatBookReader reports it, so
        // saves and the pdf viewer find it.
        onCopyFileDone(file);

        // The lock state is read when the file is opened and fixed into the task data, so a later
        // change does not affect a running task.
        readOnly = isLocked();
        final TaskData taskData = new TaskData(file, fileType, getLinesPerChunk(), isFullscreen(), readOnly);
        taskData.setCustomText(getPrefEncoding());

        // The running flag is cleared before execute is called; if taskRunner is null, the file is
        // never loaded.
        setTaskRunning(false);

        final FileTaskListener taskRunner = this.taskRunner;
        if (null != taskRunner) {
            taskRunner.execute(taskData);
        }

        // For a PDF the view is refreshed after the task has been handed to taskRunner.
        if (isPdf) {
            if (null != view) {
                view.onRefresh6();
            }
        }
    }

    private void routeBookFile(final BookFileType fileType, final File file) {
        boolean isLargeFile = FileInfo.isLargeFile(file);

        if (isLargeFile ) {
            showFileOpenDialog(fileType, file);
        } else {
            openBookFile(fileType, file);
        }
    }

    private void showFileOpenDialog(final BookFileType fileType, final File file) {
        final Activity activity = this.activity;
        // Without an activity no dialog can be built, so a large file is then neither opened nor
        // refused.
        if (null == activity) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(ResourceIds.LARGE_FILE_TITLE);

        // The message shows the size of the file, so the user can judge before loading it.
        final String fileLengthText = getFileSizeText(file);
        builder.setMessage(fileLengthText);
        builder.setNegativeButton(ResourceIds.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        builder.setPositiveButton(ResourceIds.OPEN, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file opens only through the positive button; cancelling just dismisses the
                // dialog.
                openBookFile(fileType, file);
                dismissDialog(dialog);
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
