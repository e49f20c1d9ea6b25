/*
 * Copies the content behind a TaskData item's Uri into the item's file on a background thread,
 * using a ContentResolver to open the source. runTask checks that both are present, copyUriToFile
 * opens input and output, copyStream moves the bytes and sets setCopySucceeded, and both streams
 * are closed afterward. Failures are logged and reported through UriCopyListener.onCopyError,
 * which runs on the background thread, while onCopyFinished runs on the main thread from
 * onPostExecute.
 */
package io.task;

import android.content.ContentResolver;
import android.net.Uri;

import app.model.TaskData;
import app.ui.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UriCopyTask extends BaseTask {
    private ContentResolver resolver;
    private UriCopyListener listener2;
    public  interface UriCopyListener {
        void onCopyFinished(TaskData item);
        void onCopyError();
    }
    public UriCopyTask(ContentResolver resolver, TaskData item, ResultCallback listener, UriCopyListener listener2) {
        super(item, listener);
        this.resolver = resolver;
        this.listener2 = listener2;
    }
    
    /**
     * Also releases the resolver, which makes later openInput calls return null without reporting
     * an error.
     */
    @Override
    public void clearListener () {
        super.clearListener();
        this.resolver = null;
        this.listener2 = null;
    }
    
    /**
     * Returns null when the resolver is cleared or the Uri cannot be opened. Open failures also
     * fire onCopyError.
     */
    private InputStream openInput(Uri uri) {
        try {
            if (resolver != null)
                return resolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            CommonUtils.logDebug(tag, "ko "+e);
            if (listener2 != null)
                listener2.onCopyError();
            return  null;
        }catch (SecurityException e) {
            CommonUtils.logDebug(tag, "ko "+e);
            if (listener2 != null)
                listener2.onCopyError();
            return  null;
        }
        return  null;
    }

    private TaskData copyUriToFile(Uri uri, File file) {
        CommonUtils.logInfo(tag, "copyUriToFile");
        InputStream input= openInput(uri);
        // When either stream fails to open, copySucceeded is left untouched and the item is still
        // returned, so its flag keeps whatever value it held before.
        if (input != null) {
            FileOutputStream output=openOutput(file);
            if (output != null) {
                if (copyStream(input, output))
                    item.setCopySucceeded(true);
                else
                    item.setCopySucceeded(false);
                // Output closes before input, and the input close runs whenever the input was
                // opened, even when the output could not be.
                closeOutput(output);
            }
            closeInput(input);
        }
        return item;
    }

    /**
     * FileOutputStream truncates an existing file. An open failure fires onCopyError and
     * yields null.
     */
    private FileOutputStream openOutput(File file) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            return fos;
        } catch (FileNotFoundException e) {
            CommonUtils.logDebug(tag, "Error, e "+e);
            if (listener2 != null)
                listener2.onCopyError();
            return null;
        }
    }

    private void closeInput(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                CommonUtils.logDebug(tag, "ko "+e);
            }
        }
    }

    private void closeOutput(FileOutputStream output) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                CommonUtils.logDebug(tag, "ko "+e);
            }
        }
    }

    // Returns false when the copy failed or the task was cancelled.
    private boolean copyStream(InputStream input, FileOutputStream output) {
        // Copies in chunks of at most 1024 bytes; a 2500-byte source takes three reads of 1024,
        // 1024 and 452 bytes before read returns -1.
        final int bufferCount = 1024;
        byte[] buffer = new byte[bufferCount];
        int bytesRead;
        try {
            while((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
                // Checked after each chunk is written, so a cancelled copy can leave a partly
                // written file.
                if (isCancelled())
                    return false;
            }
        } catch (OutOfMemoryError e) {
            CommonUtils.logDebug(tag, "ko1 "+e);
            if (listener2 != null)
                listener2.onCopyError();
            return false;
        } catch (IOException e) {
            CommonUtils.logDebug(tag, "ko2 "+e);
            if (listener2 != null)
                listener2.onCopyError();
            return false;
        }
        return true;
    }
    @Override
    protected TaskData runTask() {
        TaskData retval = null;
        File file = item.getFile();
        Uri uri = item.getUri();
        // When the Uri or the file is null, no copy is tried and the task result is null, which
        // onPostExecute passes on to onCopyFinished.
        if(uri != null && file != null)
            retval = copyUriToFile(uri, file);
        return retval;
    }
    
    @Override
    protected void onPostExecute(TaskData item) {
        super.onPostExecute(item);
        // Not reached for a cancelled task, since AsyncTask calls onCancelled instead.
        if (listener2 != null)
            listener2.onCopyFinished(item);
    }
}
