/*
 * Shared file reading and writing for background tasks that carry one TaskData item through the
 * work and report to an optional Listener. Reading opens a FileInputStream, wraps it in an
 * InputStreamReader and a BufferedReader, and then readAll collects the lines, stops early on
 * cancellation and stores the joined text in the item. writeFile overwrites a path with the given
 * text and marks the item's success. Failures go either through reportError, which notifies the
 * listener, or through fail, which only marks the item; each subclass picks which callback fires
 * after the task ends.
 */
package app.fileio;

import app.ui.CommonUtils;
import io.task.BaseTask;
import app.model.TaskData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract  class FileTask extends BaseTask {

    /**
     * Every callback receives the task's own TaskData item, so it sees whatever text, message and
     * success flag the task set on it.
     */
    public interface Listener{
        void onFileRead(TaskData info);
        void onLoaded(TaskData info);
        void onFileWritten(TaskData info);
        void onListWritten(TaskData info);
        void onError(TaskData info);
    }

    /**
     * Optional; every use checks for null because it may be null from the constructor or after
     * clearListener.
     */
    Listener listener4;
    FileTask(TaskData item, ResultCallback result, Listener listener){
        super(item, result);
        listener4 = listener;
    }

    /**
     * Checks cancellation after each appended line and, when cancelled, closes all three readers
     * itself so the caller can return at once; true means the streams are already closed.
     */
    private boolean isCancelledCumulative(FileInputStream fis, InputStreamReader isr, BufferedReader br, StringBuilder sb){
        if (isCancelled()){
            closeAll(br,isr,fis);
            return true;
        }
        return false;
    }

    /**
     * Closes outermost first; each close logs and swallows its own IOException, so one failure
     * does not stop the others.
     */
    private void closeAll(BufferedReader br, InputStreamReader isr, FileInputStream fis){
        closeReader(br);
        closeInputReader(isr);
        closeStream(fis);
    }

    private void closeReader(BufferedReader br){
        if (br != null){
          try {
              br.close();
          } catch (IOException e) {
              CommonUtils.logDebug(tag,"Er"+ e);
          }
        }
    }

    private void closeStream(FileInputStream fis){
        if (fis !=null){
            try {
                fis.close();
            } catch (IOException e) {
                CommonUtils.logDebug(tag,"Er"+ e);
            }
        }
    }

    private void closeFileWriter(FileWriter fr){
        if (fr != null){
            try {
                fr.close();
            } catch (IOException e) {
                CommonUtils.logDebug(tag,"ko "+ e);
            }
        }
    }

    private void closeInputReader(InputStreamReader isr){
        if (isr != null){
            try {
                isr.close();
            } catch (IOException e) {
                CommonUtils.logDebug(tag,"Er"+ e);
            }
        }
    }

    /**
     * Adds a newline after every line, then drops the final one: a file holding "a\nb\n" reads as
     * lines "a" and "b", builds "a\nb\n" and ends as "a\nb". On an empty file the item's text is
     * left untouched and the item is still returned.
     */
    private TaskData readAll(FileInputStream fis, InputStreamReader isr, BufferedReader br){
        StringBuilder sb  = new StringBuilder();
        String aLine;
        try {
            while ((aLine = br.readLine()) != null){
                sb.append(aLine);
                sb.append("\n");
                // Cancelling closes the reader, reports the error once and returns null.
                if(isCancelledCumulative(fis,isr,br,sb)){
                    item.setMessage("Error reading file (file too heavy)");
                    if (listener4 != null){
                        listener4.onError(item);
                    }
                    CommonUtils.logDebug(tag,"shutdownnnnnnnnnnnnnnnn");
                    return null;
                }
            }
            // Streams are closed only on this normal path; the exception paths below report the
            // error and return null.
            closeAll(br,isr,fis);
            String allWords = sb.toString();
            if (allWords != null && allWords.length()>0){
                allWords  = removeTrailingNewline(allWords);
                item.setText(allWords);
            }
            return item;
        }catch (Exception e){
            CommonUtils.logDebug(tag,"ko 11 "+e);
            reportError("Exception");
        }catch (OutOfMemoryError e){
            CommonUtils.logDebug(tag,"ko"+e);
            reportError("OutOfMemoryError");

        }
        return null;
    }

    /**
     * Removes only one trailing newline, so a file ending in a blank line keeps one of its
     * newlines: lines "a" and "" build "a\n\n", which becomes "a\n".
     */
    private String removeTrailingNewline(String data){
        try{
            int lastChar = data.length() -1;
           if (data.charAt(lastChar) == '\n'){
               CommonUtils.logInfo(tag,"removing last chart");
               data = data.substring(0,lastChar);
           }
        }catch(Exception e){
            CommonUtils.logDebug(tag,"ko "+e);
        }
        return data;
    }

    @Override
    public void clearListener() {
        super.clearListener();
        listener4 = null;
    }

    /**
     * Builds the reader chain one layer at a time; if a layer cannot be created, the listener gets
     * an error naming that layer and null is returned.
     */
    TaskData readFile(File srcFile){
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(srcFile);
        } catch (FileNotFoundException e) {
            CommonUtils.logDebug(tag,"Er"+ e);
        }
        if (fis != null){
            InputStreamReader  isr = null;
            try{
                isr = new InputStreamReader(fis);
            }catch (Exception e){
                CommonUtils.logDebug(tag,"Er"+ e);
            }
            if (isr != null){
                BufferedReader br = null;
                try{
                    br = new BufferedReader(isr);
                }catch (Exception e){
                    CommonUtils.logDebug(tag,"Er"+ e);
                }
                if (br != null){
                    return readAll(fis,isr,br);
                }else{
                    reportError("br null" );
                }
            }else{
                reportError("isr null" );
            }
        }else{
            reportError("fis null" );
        }
        return null;
    }

    /**
     * Marks the item unsuccessful without notifying the listener, and returns it so runTask can
     * pass it on as the result.
     */
    TaskData fail(String msg){
        item.setSuccess(false);
        item.setMessage(msg);
        return item;
    }

    /**
     * Sets a prefixed message and fires onError right away, during the task's run; the success
     * flag is not changed.
     */
    void reportError(String msg){
        item.setMessage("Opps "+ msg);
        if (listener4 != null){
            listener4.onError(item);
        }
    }

    TaskData writeFile( String fullPath , String contentToWrite){
        FileWriter fileWriter=null;
        try {
            // Constructing a FileWriter from a path replaces any existing content rather than
            // appending.
            fileWriter = new FileWriter(fullPath);
            BufferedWriter bwt = new BufferedWriter(fileWriter);
            bwt.write(contentToWrite);
            // Closing the BufferedWriter flushes it and closes the FileWriter beneath; the later
            // close in closeFileWriter then has no effect.
            bwt.close();
            closeFileWriter(fileWriter);
            item.setSuccess(true);
            return item;
        } catch (IOException e) {
            String msg = e.getMessage();
            CommonUtils.logDebug(tag,"ko "+msg);
            // An IOException from opening, writing or closing the file reaches this catch.
            closeFileWriter(fileWriter);
            return fail("IOException");
        }
    }
}
