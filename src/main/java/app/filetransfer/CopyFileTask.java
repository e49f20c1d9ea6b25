/*
 * Copies a task's source file into its target folder under a timestamped name on a background
 * thread. It records the resulting file and a success flag on the shared TaskData, then hands that
 * object to the listener on the main thread.
 */
package app.filetransfer;

import java.io.File;

import app.model.TaskData;
import app.files2.FileHelper;

public class CopyFileTask extends FileTransferTask {

    public interface CopyListener {
        void onCopied(TaskData task);
    }

    private CopyListener listener;

    public CopyFileTask(TaskData task, CopyListener listener) {
        super(task);
        this.listener = listener;
    }

    @Override
    public void cancelTask() {
        // Clearing the listener after cancelling means a later onPostExecute has no one to notify
        // and no longer holds the listener.
        super.cancelTask();
        listener = null;
    }

    private TaskData copyFile() {

        if (task == null) {
            return null;
        }
        if (sourceFile != null && targetFile != null) {

            final File finalTargetFile = buildTargetFile(sourceFile, targetFile);

            final File destination = FileHelper.copyFile(sourceFile, finalTargetFile);

            // The helper returns null for a failed copy. The destination is stored exactly as
            // returned.
            task.setResultFile(destination);
            // Success depends only on whether the helper returned a file; the file's existence is
            // not checked here.
            task.setSuccess(destination != null);
            return task;
        }

        // With no source or target folder, the result file is left as it was and only the failure
        // flag is set.
        task.setSuccess(false);
        return task;
    }

    @Override
    protected TaskData doInBackground(Void... params) {
        return copyFile();
    }

    @Override
    protected void onPostExecute(TaskData task) {
        super.onPostExecute(task);
        if (listener != null) {
            listener.onCopied(task);
        }
    }

}
