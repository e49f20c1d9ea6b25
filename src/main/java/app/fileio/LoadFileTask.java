/*
 * Background task that reads the item's file into its text and then signals onLoaded; it differs
 * from ReadFileTask only in that callback.
 */
package app.fileio;

import app.model.TaskData;

import java.io.File;

public class LoadFileTask extends FileTask {

    public LoadFileTask(TaskData item, ResultCallback result, Listener listener){
        super(item, result, listener);
    }

    @Override
    protected TaskData runTask() {
        // A missing file reports an error through the listener; a null item just returns null with
        // no callback from runTask.
        if (item != null){
            File srcFile = item.getFile();
            if (srcFile != null){
                return readFile(srcFile);
            }else{
                reportError("file null");
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(TaskData item) {
        super.onPostExecute(item);
        if (listener4 != null){
            listener4.onLoaded(item);
        }
    }
}
