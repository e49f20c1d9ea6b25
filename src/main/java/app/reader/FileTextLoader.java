/*
 * Reads the task's file as text, line by line, and delivers the lines to the listener in chunks of
 * linesPerChunk lines, each wrapped in a Page. extractFromFile calls readFile, which opens the
 * file stream, a reader in the task's encoding and a buffered reader in turn, then hands them to
 * readLines. After every line readLines asks shouldStop whether to quit; on stop it closes all
 * three itself and readFile returns at once, otherwise readFile closes them at the end.
 */
package app.reader;

import app.ui.CommonUtils;

import app.task.TaskHandle;

import app.model.Page;
import app.model.TaskData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * implements reading and chunking data based on parameters.
 * 
 */
public class FileTextLoader extends TextLoaderBase implements TaskHandle
{
    public FileTextLoader(TaskData taskParams, app.reader.TextLoaderBase.Listener listener)
    {
        super(taskParams, listener);
    }

    /**
     * Closes all three readers and reports true when shouldStop says to quit, which also sends the
     * listener its shutdown or interrupted error.
     */
    private boolean stopIfRequested(int lineCount, FileInputStream fis, InputStreamReader isr, BufferedReader br, StringBuilder content)
    {
        if(shouldStop(lineCount))
        {
            closeAll(br, isr, fis);
            return true;
        }
        return false;
    }

    /**
     * Closes from the outermost wrapper inward; each step skips null and only logs its own
     * failure, so later closes still run.
     */
    private void closeAll(BufferedReader br, InputStreamReader isr, FileInputStream fis)
    {
        closeReader(br);
        closeInputReader(isr);
        closeStream(fis);
    }

    private void closeReader(BufferedReader br)
    {
        if(br != null)
        {
            try
            {
                br.close();
            }
            catch(IOException e)
            {
                CommonUtils.logDebug(tag, "ko " + e);
            }
        }
    }

    private void closeStream(FileInputStream fis)
    {
        if(fis != null)
        {
            try
            {
                fis.close();
            }
            catch(IOException e)
            {
                CommonUtils.logDebug(tag, "ko " + e);
            }
        }
    }

    /**
     * Attempt to close an InputStreamReader if it is not null.
     */
    private void closeInputReader(InputStreamReader isr)
    {
        if(isr != null)
        {
            try
            {
                isr.close();
            }
            catch(IOException e)
            {
                CommonUtils.logDebug(tag, "ko " + e);
            }
        }
    }

    private boolean readLines(FileInputStream fis, InputStreamReader isr, BufferedReader br)
    {
        StringBuilder content = new StringBuilder();
        int lineCount = 0;
        int chunkSize = linesPerChunk;

        try
        {
            String line;
            while((line = br.readLine()) != null)
            {
                // Every line, the last included, gets a trailing space or newline, so joined
                // chunks keep lines apart.
                content.append(line);
                if(useSpaceSeparator)
                {
                    content.append(" ");
                }
                else
                {
                    content.append("\n");
                }
                lineCount++;

                if(lineCount == chunkSize)
                {
                    String chunkData = content.toString();
                    if(listener != null)
                    {
                        listener.onChunk(Page.fromText(chunkData));
                    }
                    chunkSize = chunkSize + linesPerChunk;
                    content = new StringBuilder();
                }
                // Checked after the chunk step, so a stop right at a chunk boundary still delivers
                // that chunk, but lines gathered since the last boundary are lost and
                // onLoadComplete is not sent.
                if(stopIfRequested(lineCount, fis, isr, br, content))
                {
                    return true;
                }

            }
            // Leftover lines, e.g. 5 lines from a 25-line file with 10 per chunk, form the last
            // chunk before completion is reported.
            String chunkData = content.toString();
            if(chunkData != null && chunkData.length() > 0)
            {
                if(listener != null)
                {
                    listener.onChunk(Page.fromText(chunkData));
                }
            }
            if(listener != null)
            {
                listener.onLoadComplete();
            }
        }
        catch(Exception e)
        {
            // Read failures are reported with code 0; the method then returns false so readFile
            // still closes the streams.
            CommonUtils.logDebug(tag, "ko " + e.getMessage());
            if(this.listener != null)
            {
                listener.onError(0, "Exception");
            }
        }
        catch(OutOfMemoryError e)
        {
            CommonUtils.logDebug(tag, "ko" + e);
            if(this.listener != null)
            {
                listener.onError(0, "OutOfMemoryError");
            }
        }
        return false;
    }

    private void readFile(File file, String encoding)
    {
        BufferedReader br = null;
        InputStreamReader isr = null;
        
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
        }
        catch(FileNotFoundException e1)
        {
            CommonUtils.logDebug(tag, "ko " + e1);
        }
        if(fis != null)
        {
            try
            {
                // A null or empty encoding falls back to the platform default charset; an unknown
                // or illegal name makes Charset.forName throw, which ends as the isr null error.
                if(encoding != null && encoding.length() > 0)
                {
                    isr = new InputStreamReader(fis, Charset.forName(encoding));
                }
                else
                {
                    isr = new InputStreamReader(fis);
                }
            }
            catch(Exception e)
            {
                CommonUtils.logDebug(tag, "ko " + e);
            }
            if(isr != null)
            {
                try
                {
                    br = new BufferedReader(isr);
                }
                catch(Exception e)
                {
                    CommonUtils.logDebug(tag, "ko " + e);
                }
                if(br != null)
                {
                    boolean shutdownRequested = readLines(fis, isr, br);
                    if(shutdownRequested)
                        return;
                }
                else
                {
                    if(this.listener != null)
                    {
                        listener.onError(0, "br null");
                    }
                }
            }
            else
            {
                if(this.listener != null)
                {
                    listener.onError(0, "isr null");
                }
            }
        }
        else
        {
            if(this.listener != null)
            {
                listener.onError(0, "fis null");
            }
        }

        // Reached after normal completion and after every failure path, closing whichever of the
        // three were created.
        closeAll(br, isr, fis);

    }

    @Override
    protected void extractFromFile()
    {
        // With no taskData nothing is read and the listener hears nothing; a missing file gets the
        // file not found error.
        if(taskData != null)
        {
            File taskFile = taskData.getFile();
            if(taskFile != null)
            {
                readFile(taskFile, taskData.getEncoding());
            }
            else
            {
                if(this.listener != null)
                {
                    listener.onError(0, "file not found");
                }
            }
        }
    }

}
