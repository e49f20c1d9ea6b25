/*
 * Reads the item's file into its text through FileTask.readFile and then signals onFileRead.
 */
package app.fileio;

import app.model.TaskData;

import java.io.File;

public class ReadFileTask extends FileTask {
    public ReadFileTask(TaskData item, ResultCallback result, Listener listener){
        super(item,result,listener);
    }

    @Override
    protected TaskData runTask() {
        // Without a file the listener gets onError during the run and null is returned; without an
        // item, null is returned silently.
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
            listener4.onFileRead(item);
        }
    }
}
