/*
 * Writes a TaskData item's content string to the item's file in the background and records the
 * outcome on the item through setWriteSucceeded. runTask resolves the path, writeFile opens the
 * writers and marks success up front, and the write and close helpers downgrade that to failure
 * when they hit an IOException. The WriteListener then gets the item on the main thread in
 * onPostExecute; the inherited ResultCallback fires only on cancellation.
 */
package io.task;

import app.model.TaskData;
import app.ui.CommonUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileWriteTask extends BaseTask {

    public interface WriteListener {
        void onWriteFinished(TaskData item);
    }
    private WriteListener listener3;
    public FileWriteTask(TaskData item, ResultCallback listener, WriteListener listener2) {
        super(item, listener);
        this.listener3 = listener2;
    }

    /**
     * Also drops the WriteListener, so afterward neither callback reaches a caller.
     */
    @Override
    public void clearListener () {
        super.clearListener();
        this.listener3 = null;
    }
    
    private void closeWriter (BufferedWriter bufferedWriter) {
        if (bufferedWriter != null) {
            try {
                bufferedWriter.close();
            } catch (IOException e) {
                CommonUtils.logDebug(tag, "ko "+e);
                // Closing the BufferedWriter flushes its buffer, so a failure here can mean the
                // content never reached the file.
                markFailed();
            }
        }
    }

    private void closeFileWriter (FileWriter fileWriter) {
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException e) {
                CommonUtils.logDebug(tag, "ko "+e);
            }
        }
    }

    /**
     * Mutates the item in place and returns it so callers can use it directly as the task result.
     */
    private TaskData markFailed() {
        item.setWriteSucceeded(false);
        return item;
    }

    /**
     * Write errors are logged here and mark the item as failed.
     */
    private void writeString(BufferedWriter bufferedWriter, String content) {
        if (bufferedWriter != null) {
            try {
                bufferedWriter.write(content);
            } catch (IOException e) {
                CommonUtils.logDebug(tag, "ko "+e);
                markFailed();
            }
        }
    }

    /**
     * markFailed is reached when the file cannot be opened, or when writing or flushing fails.
     */
    private TaskData writeFile (String filePath, String content) {
        try {
            // Opening with this constructor truncates an existing file.
            FileWriter fileWriter = new FileWriter(filePath);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            // Set before writing, so writeString or closeWriter can only override it with false.
            item.setWriteSucceeded(true);
            writeString(bufferedWriter, content);
            closeWriter(bufferedWriter);
            closeFileWriter(fileWriter);
            return item;
        } catch (IOException e) {
            CommonUtils.logDebug(tag, "ko "+e.getMessage());
        }
        return markFailed();
    }

    @Override
    protected TaskData runTask() {
        TaskData retval = null;
        File file = item.getFile();
        // A null file skips writing and reports failure.
        if (file != null) {
            String path = file.getAbsolutePath();
            String content = item.getContent();
            retval = writeFile(path, content);
        } else
            retval = markFailed();
        return  retval;
    }
    @Override
    protected void onPostExecute(TaskData item) {
        super.onPostExecute(item);
        // Skipped after clearListener; AsyncTask does not call onPostExecute for a cancelled task,
        // so a cancelled write never reaches this listener.
        if (listener3 != null)
            listener3.onWriteFinished(item);
    }
}
