/*
 * Writes several files in one task by pairing each content string from the item with the path at
 * the same index in its path list. Each pair goes through FileTask.writeFile, and onListWritten
 * fires after the task finishes.
 */
package app.fileio;

import app.ui.CommonUtils;
import app.model.TaskData;

import java.util.List;

public class WriteListTask extends FileTask {

    public WriteListTask(TaskData item, ResultCallback result, Listener listener){
        super(item, result, listener);
    }

    /**
     * Returns an empty string when the lookup fails, so a failed lookup still counts as writable
     * content.
     */
    private String getNameAt(String[] names , int index){
        String name = "";
        try{
            name = names[index];
        }catch (Exception e){
            CommonUtils.logDebug(tag,"ko3 "+e);
        }
        return name;
    }

    /**
     * Returns null when the list is shorter than the contents array, which makes the loop skip
     * that entry.
     */
    private String getLineAt(List<String> lines , int index){
        String line = null;
        try{
            line = lines.get(index);
        }catch (Exception e){
            CommonUtils.logDebug(tag,"ko2 "+e);
        }
        return line;
    }

    @Override
    protected TaskData runTask() {
        if (item != null){
            String names[] = item.getContents();
            List<String> lines = item.getPaths();
            if (names != null && lines != null){
                // The contents array sets the count: with 3 contents and 2 paths, index 2 has no
                // path and is skipped, and paths beyond the contents are never used.
                int count = names.length;
                for (int i = 0 ; i < count ; i++){
                    String line = getLineAt(lines,i);
                    String name = getNameAt(names,i);
                    if (line != null && name != null){
                        // Argument order is path first, then content, matching writeFile(fullPath,
                        // contentToWrite).
                        writeFile(line,name);
                    }
                }
                item.setSuccess(true);
            }else{
                item.setSuccess(false);
                return null;
            }
        }
        // A null item falls through to here and is returned as null.
        return item;
    }

    @Override
    protected void onPostExecute(TaskData item) {
        super.onPostExecute(item);
        if (listener4 !=null){
            listener4.onListWritten(item);
        }
    }
    
}
