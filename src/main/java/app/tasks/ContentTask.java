/*
 * Reads the file fully into memory in 8 KB chunks, decodes it, and hands the text to
 * BookTask.buildBook, so paging, line trimming and the empty-text rule match the text-based book
 * tasks. onPostExecute passes the result to the callback, which clearListener drops.
 */
package app.tasks;

import app.model.TaskData;
import app.ui.CommonUtils;
import app.ui.FileNameUtils;

import io.task.BaseTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads the item's file, in the item's encoding or the default one, into a Book titled with the
 * file's name. onFileBookReady gets the item holding the book, or null when the file could not
 * be read or is empty.
 */
public class ContentTask extends BaseTask {

    public interface ContentTaskCallback {
        void onFileBookReady(TaskData taskData);
    }

    private ContentTaskCallback callback;

    public ContentTask(TaskData item, ResultCallback result, ContentTaskCallback callback) {
        super(item, result);
        this.callback = callback;
    }

    @Override
    public void clearListener() {
        super.clearListener();
        callback = null;
    }

    private String readText(File file) {
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Cancellation is checked after each chunk; returning null here makes buildBook
                // return null, so the callback gets null.
                if (isCancelled())
                    return null;
                bytes.write(buffer, 0, count);
            }
            String encoding = item.getEncoding();
            // A null or empty encoding uses the platform default; an unknown name makes
            // Charset.forName throw, which the catch turns into a null result.
            Charset charset = (encoding != null && encoding.length() > 0)
                    ? Charset.forName(encoding) : Charset.defaultCharset();
            return new String(bytes.toByteArray(), charset);
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko " + e);
        } finally {
            // Runs on every path, including the early return on cancel, so the stream is always
            // closed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    CommonUtils.logDebug(tag, "ko " + e);
                }
            }
        }
        return null;
    }

    @Override
    protected TaskData runTask() {
        File file = item.getFile();
        if (file == null)
            return null;
        // buildBook gives null for empty text, so a 0-byte file yields "" and then null, and no
        // title is set.
        TaskData result = BookTask.buildBook(item, readText(file));
        if (result != null)
            result.getBook().setTitle(FileNameUtils.stripExtensionAndTimestamp(file.getName()));
        return result;
    }

    @Override
    protected void onPostExecute(TaskData result) {
        super.onPostExecute(result);
        // Null after clearListener, so a released task reports nothing.
        if (callback != null)
            callback.onFileBookReady(result);
    }
}
