/*
 * Writes the item's text to the absolute path of the item's file and then signals onFileWritten.
 */
package app.fileio;

import app.model.TaskData;

import java.io.File;

public class WriteFileTask extends FileTask {
    public WriteFileTask(TaskData item, ResultCallback result, Listener listener){
        super(item, result, listener);
    }

    @Override
    protected TaskData runTask() {
        // Unlike the read tasks, a missing file is reported by marking the item failed and
        // returning it, not through onError.
        if (item != null){
            File destFile = item.getFile();
            if (destFile != null){
                return writeFile(destFile.getAbsolutePath(), item.getText());
            }else{
                return fail("file null");
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(TaskData result) {
        super.onPostExecute(result);
        if (listener4 != null){
            listener4.onFileWritten(result);
        }
    }

 }
