/*
 * Moves a task's source file into its target folder by copying it under a timestamped name and
 * then deleting the source, all on a background thread. The helper methods record the outcome in
 * resultCode. doInBackground then copies that code and the destination file onto the TaskData
 * before the listener receives it on the main thread.
 */
package app.filetransfer;

import java.io.File;

import app.model.TaskData;
import app.files2.FileHelper;
import app.resources.ResourceIds;

public class MoveFileTask extends FileTransferTask {

    public interface MoveListener {
        void onMoved(TaskData task);
    }

    private int resultCode;
    private MoveListener listener;

    public MoveFileTask(TaskData task, MoveListener listener) {
        super(task);
        this.listener = listener;
    }

    @Override
    public void cancelTask() {
        super.cancelTask();
        listener = null;
    }

    /**
     * Compares absolute paths only. On a match it also sets the result code, so the caller can
     * return at once. Any exception counts as not the same file.
     */
    private boolean isSameFile(File existingFile, File newFIle) {
        try {
            if (existingFile.getAbsolutePath().equals(newFIle.getAbsolutePath())) {
                resultCode = ResourceIds.move_same_location;
                return true;
            }
        } catch (Exception e) {
            logError("ko " + e);
        }
        return false;
    }

    private File moveFile() {

        if (sourceFile != null && targetFile != null) {

            final File finalTargetFile = buildTargetFile(sourceFile, targetFile);

            if (isSameFile(sourceFile, finalTargetFile)) {
                return null;
            }

            File destination = null;
            try {
                destination = FileHelper.copyFile(sourceFile, finalTargetFile);
            } catch (Exception e) {
                logError("ko " + e);
                resultCode = ResourceIds.move_failed;
                return null;
            }

            // A move only counts once the copied file exists. A source that cannot be deleted
            // still returns the destination, with a different code to tell the two outcomes apart.
            if (destination != null && destination.exists()) {
                boolean deleted = false;
                try {
                    deleted = sourceFile.delete();
                } catch (Exception e) {
                    logError("ko " + e);
                }
                if (deleted) {
                    resultCode = ResourceIds.move_done;
                } else {
                    resultCode = ResourceIds.move_source_not_deleted;
                }
                return destination;
            }
            resultCode = ResourceIds.move_failed;
            return destination;
        }
        // Without a source or target folder nothing is moved, and resultCode keeps its prior
        // value, which is 0 if it was never set.
        return null;
    }

    @Override
    protected TaskData doInBackground(Void... params) {

        if (!isCancelled()) {
            final File destination = moveFile();
            if (task != null) {
                task.setResultFile(destination);
                task.setResultMessageId(resultCode);
            }
        }
        return task;
    }

    @Override
    protected void onPostExecute(TaskData task) {
        super.onPostExecute(task);
        if (listener != null) {
            listener.onMoved(task);
        }
    }
}
