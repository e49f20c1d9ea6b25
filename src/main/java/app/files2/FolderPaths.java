/*
 * Builds folder paths relative to the app root folder for the saved, voices and recorder
 * categories, adding the subfolder kept in the preferences: match pattern for saved, title pattern
 * for voices and filter text for recorder. Null preferences give the plain category folder.
 */
package app.files2;

import app.ui.CommonUtils;
import app.ui.FileNameUtils;
import app.ui.TtsPreferences;

import java.io.File;

public class FolderPaths {
    private static final String tag = "f";

    public static String savedFolder(TtsPreferences data){
        String folderName = "saved";
        String pathSaved = data != null ? data.getMatchPattern() : "";
        return folderWithPref(folderName, pathSaved);
    }

    public static String voicesFolder(TtsPreferences data){
        String folderName = "voices";
        String pathVoices = data != null ? data.getTitlePattern() : "";
        return folderWithPref(folderName, pathVoices);
    }

    public static String recorderFolder(TtsPreferences data){
        String folderName = "recorderAudio";
        String pathVoicesRecorder = data != null ? data.getFilterText() : "";
        return folderWithPref(folderName, pathVoicesRecorder);
    }

    private static String folderWithPref(String folderName, String pathVoicesRecorder) {
        String busquedaPartialTitle = pathVoicesRecorder;
        String path = "";
        if(!FileNameUtils.isEmpty(busquedaPartialTitle)){
            // "voices" with "club" gives "voices/club/" with a trailing separator, but an empty
            // value gives "voices" with none, so callers joining paths get both forms.
            path += folderName+File.separator+busquedaPartialTitle+File.separator;
        }
        else{
            path += folderName;
        }
        CommonUtils.logInfo(tag, "getMyFolderWithPref: "+path);
        return path;
    }
}
