/*
 * Static helpers that create, write, copy, rename and delete files under an app root folder below
 * a storage directory, and build folder paths and summary text from preferences. Most failures are
 * caught and logged, so callers get null, false or an empty string instead of an exception. New
 * file names go through withExtension, which prefixes a timestamp, limits and sanitizes the name
 * and then adds one of a fixed set of extensions. createFile and saveTextInFile use these names;
 * createFileInFolder makes the folder and an empty file, and saveText then fills it through
 * writeText. Renames build a path in the same parent directory by cutting the absolute path at its
 * last separator.
 */
package app.files2;

import app.resources.ResourceIds;
import app.ui.CommonUtils;
import app.ui.FileNameUtils;
import app.ui.TtsPreferences;

import android.content.res.Resources;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileHelper {

    /**
     * Tag passed to CommonUtils for every message this class logs.
     */
    private static final String tag = "e";

    //region file operations
    /**
     * Writes all text to the given file using a buffered writer.
     */
    private static boolean writeText(File file, String text) {
        // Starts false and only becomes true after the write succeeds; a failed close of the
        // buffered writer sets it back to false.
        boolean result = false;
        FileWriter fw = null;
        try {
            // The one-argument FileWriter constructor truncates an existing file rather than
            // appending, and creates the file if its parent folder exists.
            fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            try{
                bw.write(text);
                // A failed flush when the buffered writer closes below also makes the result false.
                result = true;
            }
            catch (IOException eIO) {
                logError("ko " + eIO);
            }
            // Closing the BufferedWriter also closes the FileWriter it wraps, so the close at the
            // next step has no further effect; a failure there is logged but does not change the
            // result.
            try {
                bw.close();
            }
            catch (IOException eIO) {
                logError("ko " + eIO);
                result = false;
            }
            try {
                fw.close();
            }
            catch (IOException eIO) {
                logError("ko " + eIO);
            }
        }
        catch (Exception e) {
            // Reached when the writer cannot be opened, for example a missing parent folder;
            // result stays false.
            CommonUtils.logDebug(tag, "ko " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns dst once the copy went through, or null when it failed.
     */
    public static File copyFile(File src, File dst) {
        logInfo("copyFileUsingChannel");
        FileChannel inChannel2 = null, outChannel2 = null;
        boolean copied = false;

        try {
            inChannel2 = (new FileInputStream(src)).getChannel();
            // FileOutputStream truncates an existing dst before the copy.
            outChannel2 = (new FileOutputStream(dst)).getChannel();
            // Copies into dst from position 0, reading from the start of the new input channel,
            // for the source size in bytes.
            outChannel2.transferFrom(inChannel2, 0, inChannel2.size());
            copied = true;
        } catch (IOException e) {
            logError("ko1 " + e);
        } catch (SecurityException e2){
            logError("ko2 " + e2);
        } catch (Exception e3) {
            logError("ko3 " + e3);
        }
        finally {
            // Each channel is closed in its own try so a failure closing one still lets the other
            // close.
            if (inChannel2 != null)
                try {
                    inChannel2.close();
                } catch (IOException e) { logError("ko " + e); }
            if (outChannel2 != null)
                try {
                    outChannel2.close();
                } catch (IOException e) { logError("ko " + e); }
        }

        return copied ? dst : null;
    }
    //endregion

    //region folder creation and init
    static File createFileInFolder(File fileStorage, String folderName, String filename) {
        // Null comes back only when fileStorage is missing or mkdirs returned false; a File is
        // returned even when createNewFile fails.
        File fileResult = null;
        boolean fileExits = FileHelper.fileExists(fileStorage);
        if(fileExits) {
            // appRootFolder() ends with a separator, so storage "/sdcard" and folderName "saved"
            // give "/sdcard/VozTextoTextoVoz/saved".
            File filefolderVoices = new File(fileStorage, FileHelper.appRootFolder() + folderName);
            // stays true when mkdirs throws, so the file is still attempted
            boolean createFolder = true;
            if (!fileExists(filefolderVoices)) {
                logInfo("creating folder...(no existia)");
                try {
                    createFolder = filefolderVoices.mkdirs();
                    logInfo("folder create success" + createFolder);
                } catch (Exception e) {
                    logInfo("Error folder create mkdirs");
                }
            }
            else {
                logInfo("folder already exits ");
            }
            if(createFolder){
                logInfo("folder create ");
                fileResult = new File(filefolderVoices, filename);
                if (!fileExists(fileResult)) {
                    try {
                        // The boolean result is ignored and an IOException is only logged, so the
                        // returned File may not exist on disk.
                        fileResult.createNewFile();
                        logInfo("file create ");
                    } catch (IOException eIO) {
                        logError("Error  createFileInFolder eIO "+ eIO);
                    }
                }
                else {
                    logInfo("file already exits ");
                }
            }
            else {
                logInfo("KO folder create");
            }
        }
        else{
            logInfo("KO createFileInFolder, fileStorage not exits");
        }
        return fileResult;
    }

    public static File createFile(File fileStorage, String folderName,
                                  String fileNameDefault, String textPartial, String fileExtension){
        // textPartial wins over fileNameDefault when it is not empty; either way the name gets a
        // timestamp prefix and the given extension.
        File fileResult = null;
        String filename;
        if(!FileNameUtils.isEmpty(textPartial)) {
            filename = withExtension(textPartial, fileExtension);
        }
        else{ filename = withExtension(fileNameDefault, fileExtension); }
         if(!FileNameUtils.isEmpty(filename)) {
             fileResult = FileHelper.createFileInFolder(fileStorage, folderName, filename);
         }
         else{ logError("Error createFile, filename null or empty"); }
        return fileResult;
    }

    public static boolean createFolder(String absolutePath) {
        // True when the path already exists, even as a regular file, or when mkdirs created it
        // together with any missing parents.
        boolean result = false;
        logInfo("createFolder absolutePath: " + absolutePath);
        File folder = new File(absolutePath);
        if(!FileHelper.fileExists(folder)) {
            result = folder.mkdirs();
        }
        else{ result = true; logInfo("folder creating (already exits)");}
        if(result){ logInfo("folder create OK:"); }
        else{ logInfo("folder creating error (already exits¿?)"); }
        return result;
    }

    public static boolean ensureFolder(String absolutePath) {
        // Same result as createFolder for the same path.
        return createFolder(absolutePath);
    }

    public static void createAppFolders(String pathAndroid) {
        // A null or empty base path does nothing.
        if (pathAndroid != null && pathAndroid.length() > 0) {
            logInfo("createMyFoldersAppIfNotNEW, pathAndroid " + pathAndroid);
            File fileFolderAppTmp;
            // Base "/sdcard" gives "/sdcard/VozTextoTextoVoz/", so each subfolder name is appended
            // directly; the four names match those in folderNameForType, and createFolder results
            // are ignored.
            String folderApp = pathAndroid+File.separator+ FileHelper.appRootFolder();
            //region folder save
            String folderSave = folderApp+"saved";
            fileFolderAppTmp = new File(folderSave);
            if(!FileHelper.fileExists(fileFolderAppTmp)) {
                FileHelper.createFolder(folderSave);
            }
            //endregion

            //region folder voices
            String folderVoices = folderApp+"voices";
            fileFolderAppTmp = new File(folderVoices);
            if(!FileHelper.fileExists(fileFolderAppTmp)) {
                FileHelper.createFolder(folderVoices);
            }
            //endregion

            //region folderRecorder
            String folderRecorder = folderApp+"recorderAudio";
            fileFolderAppTmp = new File(folderRecorder);
            if(!FileHelper.fileExists(fileFolderAppTmp)) {
                FileHelper.createFolder(folderRecorder);
            }
            //endregion

            //region folderShared
            String folderShared = folderApp+"shared";
            fileFolderAppTmp = new File(folderShared);
            if(!FileHelper.fileExists(fileFolderAppTmp)) {
                FileHelper.createFolder(folderShared);
            }
            //endregion
        }
    }
    //endregion

    //region file management
    public static boolean deleteFile(File file) {
        boolean result = false;
        try {
            // delete returns false for a missing file or a non-empty directory; a null file raises
            // an exception that is caught and gives false.
            result = file.delete();
        }
        catch (Exception e) { logError("ko " + e);}
        logInfo("delete, result: "+result);
        return result;
    }

    public static boolean fileExists(File file) {
        boolean result = false;
        // Null-safe; an exception from exists, such as a SecurityException, also counts as not
        // existing.
        if(file != null) {
            try {
                result = file.exists();
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    private static String siblingPath(File file, String newName) {
        String result;
        String absolutePath = file.getAbsolutePath();
        String partial = "";
        try {
            // Keeps everything up to and including the last separator, e.g. "/a/b/old.txt" gives
            // "/a/b/"; with no separator the substring is empty and the method returns "".
            partial = absolutePath.substring(0, absolutePath.lastIndexOf(File.separator) + 1);
        } catch (Exception e) {
            logError("ko lastIndexOf, EXCEPTION: " + e);
        }
        if (!FileNameUtils.isEmpty(partial)) {
            // newName is appended as given, with no timestamp or extension added, unlike
            // renamedPath.
            result = partial + newName;
            logInfo("result2: " + result);
        }
        else{
            result = "";
        }
        return result;
    }
    //endregion

    //region preferences paths text builder
    public static String buildPathSummary(TtsPreferences prefs, Resources resources) {
        // Empty when either argument is null; otherwise three newline-joined lines, each a
        // resource title, ": ", the root folder resource, a separator and one preference: match
        // pattern for saved, title pattern for voices, filter text for recorder.
        String result;
        if(prefs != null && resources != null) {
            String myPath = resources.getString(ResourceIds.rootFolderName) + File.separator;
            String pathVoicesTextPartialTitle = resources.getString(ResourceIds.savedPathTitle);
            String containsTextAllVoices = resources.getString(ResourceIds.voicesPathTitle);
            String containsFilterTextTextAllRecorded = resources.getString(ResourceIds.recorderPathTitle);
            String text1 = pathVoicesTextPartialTitle;
            String text2 = containsTextAllVoices;
            String text3 = containsFilterTextTextAllRecorded;
            text1 += ": "+myPath+prefs.getMatchPattern();
            text2 += ": "+myPath+prefs.getTitlePattern();
            text3 += ": "+myPath+prefs.getFilterText();
            result = text1+"\n"+text2+"\n"+text3;
        }
        else{ result = ""; }
        return result;
    }

    private static String fileExtension(File file) {
        String result = "";
        if(file != null) {
            result = extensionOf(file.getName());
        }
        return result;
    }

    public static String extensionOf(String filename) {
        String result = "";
        if(filename != null) {
            try {
                // Takes the text after the last dot: "a.tar.gz" gives "gz" and "a." gives ""; with
                // no dot lastIndexOf is -1, so the whole name comes back.
                result = filename.substring(filename.lastIndexOf(".")+1 );
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
        return result;
    }

    private static String timestampName(String baseName) {
        String timestamp = CommonUtils.formatFileTimestamp(System.currentTimeMillis());
        String result;
        if (FileNameUtils.isEmpty(baseName)) {
            // An empty base name leaves the timestamp alone; otherwise the result is timestamp,
            // "_" and the trimmed base name.
            result = timestamp;
        } else {
            result = timestamp + "_" + FileNameUtils.trimSafe(baseName);
        }
        if (result != null) {
            // The name is cut to positions 0 to 60 before sanitizing; the null checks stop the
            // helpers from being called on a null result.
            result = FileNameUtils.substringSafe(result, 0, 60);
        }
        if (result != null) {
            result = FileNameUtils.sanitizeFileName(result);
        }
        return result;
    }
    //endregion

    //region path resolution
    public static String folderNameForType(int optionType){
        String folderName;
        // 1 is voices, 2 is shared, 3 is recorderAudio, and any other value, including 0 and
        // negatives, falls back to saved.
        switch (optionType){
            case 1: folderName  = "voices"; break;
            case 2: folderName  = "shared"; break;
            case 3: folderName  = "recorderAudio"; break;
            default: folderName  = "saved"; break;
        }
        return folderName;
    }

    private static String relativeFolder(String myFolderPathSaved, String pathAndroid) {
        String pathWithoutPartial = "";
        // The prefix is the first argument plus a separator and appRootFolder(), e.g.
        // "/sdcard/VozTextoTextoVoz/".
        String pref = myFolderPathSaved + File.separator + FileHelper.appRootFolder();
        try {
            // replace removes every occurrence, so "/sdcard/VozTextoTextoVoz/voices/x" with root
            // "/sdcard" gives "voices/x"; without a match the path comes back unchanged, and a
            // null path gives "".
            pathWithoutPartial = pathAndroid.replace(pref, "");
        } catch (Exception e) { CommonUtils.logDebug(tag, "ko " + e); }
        String element = pathWithoutPartial;
        FileHelper.logInfo("getFolderToSelectedWithPrefs " + element);
        return pathWithoutPartial;
    }
    //endregion

    //region app constants
    public static String appRootFolder(){
        // The trailing separator lets callers append subfolder names straight after it.
        return "VozTextoTextoVoz" + File.separator;
    }
    //endregion

    //region file name and path building
    private static String renamedPath(File file, String newName) {
        String result="";
        FileHelper.logInfo("getPathReplaceNameInFile");
        String absolutePath = file.getAbsolutePath();
        FileHelper.logInfo("absolutePath: "+ absolutePath);
        String fullNewPath = "";
        // Same parent-directory cut as siblingPath; an empty result makes the method return "".
        try{ fullNewPath = absolutePath.substring(0, absolutePath.lastIndexOf(File.separator) + 1); }
        catch (Exception e) { logError("ko " + e); }
        FileHelper.logInfo("fullNewPath: "+fullNewPath);
        if(!FileNameUtils.isEmpty(fullNewPath)){
            // The new name gets a timestamp and keeps the old extension: "/a/b/old.mp3" with
            // "song" gives "/a/b/<timestamp>_song.mp3"; a name with no dot reuses its whole name
            // as the extension.
            String newFileName = timestampName(newName) + "." + fileExtension(file);
            if (!FileNameUtils.isEmpty(newFileName)) {
                fullNewPath += newFileName;
                FileHelper.logInfo("fullNewPath: "+fullNewPath);
                result = fullNewPath;
            }
        }
        return result;
    }

    public static boolean isReadWritable(File file) {
        boolean result = false;
        try {
            if (file != null) {
                // All three checks must pass; a null file or an exception from any of them gives
                // false.
                if (file.exists() && file.canRead() && file.canWrite()) {
                    result = true;
                }
            }
        }
        catch (Exception e) { CommonUtils.logDebug(tag, "ko " + e);}
        return result;
    }

    //endregion

    //region logging
    protected static void logInfo(String accessStateInfo) { CommonUtils.logInfo(tag, accessStateInfo); }
    /**
     * Errors are logged at debug level through logDebug.
     */
    protected static void logError(String error) { CommonUtils.logDebug(tag, error); }
    //endregion

    static File renameFile(File file, String newName) {
        logInfo("renameFileNEW");
        // Null when the source is missing, the new path is empty or renameTo fails; otherwise the
        // File for the new path.
        File result = null;
        if(FileHelper.fileExists(file)){
            String fullNewPath = renamedPath(file, newName);
            if (!FileNameUtils.isEmpty(fullNewPath)) {
                boolean renameResult = false;
                File fileDestination = new File(fullNewPath);
                try { renameResult = file.renameTo(fileDestination); }
                catch (Exception e) { logError("ko " + e); }
                logInfo("renameFile,  result " + renameResult);
                if (renameResult) {
                    result = fileDestination;
                }
            }
        }
        return result;
    }

    static boolean renameInPlace(File file, String newName) {
        boolean result = false;
        if (FileHelper.fileExists(file)) {
            // Uses newName exactly as given in the same folder; renameTo is not wrapped here, so a
            // SecurityException reaches the caller.
            String fullNewPath = siblingPath(file, newName);
            if (!FileNameUtils.isEmpty(fullNewPath)) {
                File fileDestination = new File(fullNewPath);
                result = file.renameTo(fileDestination);
            }
        }
        return result;
    }

    static File saveText(File file, String contents) {
        logError("saveTextInFile");
        // Returns the same File after a successful write, or null for a null file or a failed
        // write.
        File result = null;
        if (file != null) {
            boolean writeDone = writeText(file, contents);
            if (writeDone) {
                logInfo("writeWithBufferedWriter OK");
                result = file;
            } else {
                logInfo("writeWithBufferedWriter ERROR");
            }
        }
        return result;
    }

    static File saveTextInFile(File fileStorage, String folderName, String text, String name) {
        logError("saveTextInFileNEW name:" + name);
        File result = null;
        if (FileHelper.fileExists(fileStorage)) {
            String filename;
            if (!FileNameUtils.isEmpty(name)) {
                // A non-empty name is preferred; otherwise the text itself is the base name,
                // timestamped and limited like any other name.
                filename = withExtension(name, ".txt");
            } else {
                filename = withExtension(text, ".txt");
            }
            if (!FileNameUtils.isEmpty(filename)) {
                // May be null when storage or the folder is missing, which saveText turns into
                // null; if the empty file was not created, FileWriter creates it while writing.
                File saved = createFileInFolder(fileStorage, folderName, filename);
                result = saveText(saved, text);
            }
        }
        return result;
    }

    static String withExtension(String fileNameDefault, String fileExtension) {
        // fileExtension must not be null, since a switch on a null String throws
        // NullPointerException.
        String nameWithTimestamp = timestampName(fileNameDefault);
        // Only these seven extensions, written with a leading dot, are appended: ("memo", ".txt")
        // gives "<timestamp>_memo.txt", but ("memo", "txt") gives just "<timestamp>_memo".
        switch (fileExtension) {
            case ".mp3":
                return nameWithTimestamp + ".mp3";
            case ".3gp":
                return nameWithTimestamp + ".3gp";
            case ".mp4":
                return nameWithTimestamp + ".mp4";
            case ".m4a":
                return nameWithTimestamp + ".m4a";
            case ".wav":
                return nameWithTimestamp + ".wav";
            case ".ogg":
                return nameWithTimestamp + ".ogg";
            case ".txt":
                return nameWithTimestamp + ".txt";
            default:
                return nameWithTimestamp;
        }
    }

    static void resetPrefForFolder(TtsPreferences prefs, String appRootPath, File folder) {
        logInfo("setPrefToRootOnRenameDir");
        if (folder != null) {
            String absolutePathDir = folder.getAbsolutePath();
            logInfo("absolutePathDir" + absolutePathDir);
            // Root "/sdcard" and folder "/sdcard/VozTextoTextoVoz/voices/club" give "voices/club";
            // if the prefix is not found, the absolute path starts with a separator and no branch
            // matches.
            String pathWithoutPartial = relativeFolder(appRootPath, absolutePathDir);
            logInfo("pathWithoutPartial" + pathWithoutPartial);
            // Clears the preference that FolderPaths uses for that category; shared has no
            // preference, so nothing changes for it, and prefs must be non-null once a branch
            // matches.
            if (pathWithoutPartial.startsWith("saved")) {
                prefs.setMatchPattern("");
            } else if (pathWithoutPartial.startsWith("voices")) {
                prefs.setTitlePattern("");
            } else if (pathWithoutPartial.startsWith("recorderAudio")) {
                prefs.setFilterText("");
            }
        }
    }
}
