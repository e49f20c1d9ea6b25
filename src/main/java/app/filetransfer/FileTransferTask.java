/*
 * Base for background file transfers. It reads the source file and target folder from the TaskData
 * once, at construction, and builds the destination path that subclasses write to.
 */
package app.filetransfer;

import app.ui.FileNameUtils;

import android.os.AsyncTask;

import java.io.File;

import app.model.TaskData;

abstract class FileTransferTask extends AsyncTask<Void, Long, TaskData> {

    final TaskData task;
    File sourceFile, targetFile;

    FileTransferTask(TaskData task) {
        this.task = task;
        if (task != null) {
            sourceFile = task.getSourceFile();
            targetFile = task.getTargetFolder();
        }
    }

    void cancelTask() {
        if (!this.isCancelled()) {
            this.cancel(true);
        }
    }

    File buildTargetFile(File sourceFile, File destFolder) {
        final String finalName = FileNameUtils.addTimestampToFileName(sourceFile.getName());
        final String currentAbsPath = destFolder.getAbsolutePath();
        logDebug("currentAbsPath " + currentAbsPath);

        // The target is the folder path, a separator, then the timestamped source name; for
        // example, folder /a/b gives /a/b/ followed by that name on a Unix-style separator.
        final String absPath = currentAbsPath + File.separator + finalName;
        logDebug("absPath COPY " + absPath);

        return new File(absPath);
    }

    protected void logDebug(final String text) {
    }

    protected void logError(final String text) {
    }
}
