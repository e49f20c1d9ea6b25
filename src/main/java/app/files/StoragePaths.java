/*
 * Resolves and holds four storage directories selected by an integer type 0 to 3, builds their
 * paths under the app folder, and stores one item list per type. The constructor picks the paths
 * once: from preferences when the prefs object reports isFade, otherwise from defaults made by
 * buildPath. In the preference case, stored paths that don't exist fall back to the built path,
 * and type 2 is always built. setDir, setList and storeDirPref change state afterwards. clear
 * nulls everything, after which path builders produce names with no base folder. Localized titles,
 * messages and info texts for each type are assembled from Resources.
 */
package app.files;

import app.files2.FileHelper;
import app.model.FileItem;
import app.resources.ResourceIds;
import app.ui.CommonUtils;
import app.ui.TtsPreferences;

import android.content.res.Resources;

import java.io.File;
import java.util.List;

/**
 * Manages the four storage directories (playlist, audio, text, backup),
 * their file path resolution, and item lists.
 */
class StoragePaths {

    private final String logTag = this.getClass().getSimpleName();

    /**
     * May be null. Every method that touches it checks for that, except fromPrefs, which only runs
     * when prefs is non-null.
     */
    private TtsPreferences prefs;
    /**
     * A null value makes baseAppFolder and getTextFolderName return "", so built paths start with
     * the bare folder name.
     */
    private File baseDir;

    // Four directory pairs: file handle + list
    private File rootDir;
    private File audioDir;
    private File textDir;
    private File backupDir;
    /**
     * Holds whichever list setList received last, regardless of type. clearLists and clearList
     * leave it untouched.
     */
    private List<FileItem> allItems;
    private List<FileItem> itemsZero;
    private List<FileItem> itemsOne;
    private List<FileItem> itemsTwo;
    private List<FileItem> itemsThree;

    StoragePaths(TtsPreferences prefs, File baseDir) {
        this.prefs = prefs;
        this.baseDir = baseDir;
        // isFade chooses between preference paths and defaults; a null prefs always uses the
        // defaults.
        boolean usePref = prefs != null && prefs.isFade();
        initPaths(usePref);
    }

    // ==================== BASE DIRECTORY ====================

    private String baseAppFolder() {
        // Operator precedence makes the whole concatenation the else branch, so a null baseDir
        // gives "" rather than just the app root folder name.
        return baseDir == null ? "" : baseDir.getAbsolutePath()
                + File.separator + FileHelper.appRootFolder();
    }

    // ==================== DEFAULT dirs ====================

    private String[] defaults() {
        return new String[]{buildPath(0), buildPath(1), buildPath(2), buildPath(3)};
    }

    /**
     * Joins base app folder, type folder name and the optional preference subfolder. With a
     * playlist subfolder "mp3", type 0 gives base + name + "/mp3".
     */
    String buildPath(int storageDirType) {
        String base = baseAppFolder();
        String name = FileHelper.folderNameForType(storageDirType);
        return base + name + suffix(storageDirType);
    }


    // When enabled, the paths come from preferences; otherwise the defaults are used.

    private void initPaths(boolean usePref) {
        // Array positions match the type numbers used by setDir and getDir.
        String[] paths = usePref ? fromPrefs() : defaults();

        rootDir = new File(paths[0]);
        audioDir = new File(paths[1]);
        textDir = new File(paths[2]);
        backupDir = new File(paths[3]);

    }

    public void clear() {
        baseDir = null;
        prefs = null;
        rootDir = null;
        audioDir = null;
        textDir = null;
        backupDir = null;
        clearLists();
    }

    // ==================== ACCESSORS ====================

    /** Get the text utility folders base path. */
    String getTextFolderName() {
        // Sits beside the app root folder rather than inside it, and ignores the type folders.
        return baseDir == null ? "" : baseDir.getAbsolutePath() + File.separator + "VozTextoTextoVoz";
    }

    String getInsertPath() {
        // No separator is added between the app folder and "insert".
        return baseAppFolder() + "insert";
    }

    /** Get the info screen message for a category. */
    String infoMessage(int storageDirType, Resources res) {
        if (res == null) {
            return "";
        }
        // Types 0, 1 and 3 get the composed infoText, and type 2 gets a single fixed resource
        // string. Other types give "".
        if (storageDirType == 0) {
            return infoText(storageDirType, res);
        }
        if (storageDirType == 1) {
            return infoText(storageDirType, res);
        }
        if (storageDirType == 2) {
            return res.getString(ResourceIds.internalstorageuse);
        }
        if (storageDirType == 3) {
            return infoText(storageDirType, res);
        }
        return "";
    }

    /** Get a toast/message for file-selection state. */
    String toastForType(int storageDirType, Resources res) {
        if (res == null) {
            return "";
        }
        if (storageDirType == 0) {
            return res.getString(ResourceIds.playlist_message);
        }
        if (storageDirType == 1 || storageDirType == 2 || storageDirType == 3) {
            return res.getString(ResourceIds.ctitle_message);
        }
        return "";
    }

    /** Get the info-screen title for a category. */
    public String folderTitleFor(int storageDirType, Resources res) {
        // Without Resources a fixed "Info" is returned. An unknown type still yields the
        // information heading plus a trailing space.
        if (res == null) {
            return "Info";
        }
        StringBuilder sb = new StringBuilder(res.getString(ResourceIds.information));
        sb.append(" ");
        if (storageDirType == 0) {
            sb.append(res.getString(ResourceIds.playlist_message));
        } else if (storageDirType == 1) {
            sb.append(res.getString(ResourceIds.Audio));
        } else if (storageDirType == 2) {
            sb.append(res.getString(ResourceIds.texttospeak));
        } else if (storageDirType == 3) {
            sb.append(res.getString(ResourceIds.backupFolderAudio));
        }
        return sb.toString();
    }

    /** Persist a directory choice to preferences by category. */
    void storeDirPref(int storageDirType, File dir) {
        if (prefs == null) {
            return;
        }
        if (dir == null) {
            return;
        }
        String path = dir.getAbsolutePath();
        // Type 2 and unknown types are not stored, matching fromPrefs, which always builds type 2.
        // Type 1 goes to CustomText2 and type 3 to CustomText1, the same keys fromPrefs reads
        // back.
        if (storageDirType == 0) {
            prefs.setPlaylistDir(path);
        } else if (storageDirType == 1) {
            prefs.setCustomText2(path);
        } else if (storageDirType == 3) {
            prefs.setCustomText1(path);
        }
    }

     /** Set the file object for a category. */
    void setDir(int storageDirType, File f) {
        // Changes only the in-memory handle; storeDirPref must also be called for the choice to be
        // persisted. Unknown types are ignored.
        if (storageDirType == 0) {
            rootDir = f;
        } else if (storageDirType == 1) {
            audioDir = f;
        } else if (storageDirType == 2) {
            textDir = f;
        } else if (storageDirType == 3) {
            backupDir = f;
        }
    }

    /** Clear all four item lists. */
    void clearLists() {
        itemsZero = null;
        itemsOne = null;
        itemsTwo = null;
        itemsThree = null;
    }

    /** Clear a single list by category. */
    void clearList(int storageDirType) {
        if (storageDirType == 0) {
           itemsZero = null;
        } else if (storageDirType == 1) {
           itemsOne = null;
        } else if (storageDirType == 2) {
           itemsTwo = null;
        } else if (storageDirType == 3) {
           itemsThree = null;
        }
    }

    /** Set the item list for a category. */
    void setList(int storageDirType, List<FileItem> list) {
        CommonUtils.logInfo(logTag, "setListsFactory");
        // allItems is set on every call, even for an unknown type that updates no per-type list.
        allItems = list;
        if (storageDirType == 0) {
           itemsZero = list;
        } else if (storageDirType == 1) {
           itemsOne = list;
        } else if (storageDirType == 2) {
           itemsTwo = list;
        } else if (storageDirType == 3) {
           itemsThree = list;
        }
    }


    /**
     * Persist a title-pattern string to preferences.
     */
    void storePrefValue(int patternOrdinal, String pattern) {
        if (prefs == null) {
            return;
        }
        // Ordinal 2 and any other value are ignored, so resetPref(2) does nothing.
        if (patternOrdinal == 0) {
            prefs.setMatchPattern(pattern);
        } else if (patternOrdinal == 1) {
            prefs.setTitlePattern(pattern);
        } else if (patternOrdinal == 3) {
            prefs.setFilterText(pattern);
        }
    }

    /** Clear a pattern preference. */
    void resetPref(int patternOrdinal) {
        storePrefValue(patternOrdinal, "");
    }

    /** Get the raw list for a category. */
    List<FileItem> getItems(int storageDirType) {
        CommonUtils.logInfo(logTag, "getCurrentsItemsFactory " + storageDirType);
        if (storageDirType == 0) {
            return itemsZero;
        }
        if (storageDirType == 1) {
            return itemsOne;
        }
        if (storageDirType == 2) {
            return itemsTwo;
        }
        if (storageDirType == 3) {
            return itemsThree;
        }
        // Types outside 0 to 3 get the last list passed to setList.
        return allItems;
    }

    File getDir(int storageDirType) {
        if (storageDirType == 0) {
            return rootDir;
        }
        if (storageDirType == 1) {
            return audioDir;
        }
        if (storageDirType == 2) {
            return textDir;
        }
        if (storageDirType == 3) {
            return backupDir;
        }
        // Unknown types fall back to the type 0 directory.
        return rootDir;
    }



    // ==================== PATH BUILDING ====================

    String getTypePath(int storageDirType) {
        // Unlike buildPath, no preference subfolder is appended.
        return baseAppFolder() + FileHelper.folderNameForType(storageDirType);
    }

    private String typeName(int storageDirType, Resources res) {
        if (res == null) {
            return "";
        }
        if (storageDirType == 0) {
            return res.getString(ResourceIds.Playlist);
        }
        if (storageDirType == 1) {
            return res.getString(ResourceIds.audioFiles);
        }
        if (storageDirType == 2) {
            return res.getString(ResourceIds.texttospeak);
        }
        if (storageDirType == 3) {
            return res.getString(ResourceIds.backupFiles);
        }
        return "";
    }

    /**
     * res must be non-null; infoMessage, the only caller, checks this first. The location line
     * shows the app root folder and type folder name without the base directory or subfolder.
     */
    private String infoText(int storageDirType, Resources res) {
        return new StringBuilder(res.getString(ResourceIds.savemedia))
                .append(" ")
                .append(typeName(storageDirType, res))
                .append(".\n\n")
                .append(res.getString(ResourceIds.folderLocation))
                .append("\n")
                .append(FileHelper.appRootFolder())
                .append(FileHelper.folderNameForType(storageDirType))
                .append("\n")
                .append(res.getString(ResourceIds.internalstoragewarning))
                .append("\n\n")
                .append(res.getString(ResourceIds.owntext_message))
                .append("\n\n")
                .append(res.getString(ResourceIds.savefile))
                .append(":\n")
                .append(res.getString(ResourceIds.create))
                .append("\n")
                .append(res.getString(ResourceIds.deleteexistingfile))
                .append(":\n")
                .append(res.getString(ResourceIds.delete_message))
                .append("\n\n")
                .append(res.getString(ResourceIds.owntext_message))
                .append("\n\n")
                .append(res.getString(ResourceIds.infoFooter))
                .toString();
    }

    /**
     * Types 0, 1 and 3 may have a subfolder from preferences; type 2 and unknown types never do.
     * Without prefs no subfolder is used. A subfolder "mp3" gives "/mp3", and a null or empty one
     * gives "".
     */
    private String suffix(int storageDirType) {
        if (prefs == null) {
            return "";
        }
        String folder;
        if (storageDirType != 0) {
            if (storageDirType != 1) {
                if (storageDirType == 2) {
                    folder = "";
                } else if (storageDirType == 3) {
                    folder = prefs.getBackupSubfolder();
                } else {
                    folder = "";
                }
            } else {
                folder = prefs.getAudioSubfolder();
            }
        } else {
            folder = prefs.getPlaylistSubfolder();
        }
        return folder == null || folder.length() <= 0 ? "" : File.separator + folder;
    }

    /**
     * A stored path that does not exist is replaced by buildPath for that type, so each slot ends
     * up either an existing stored directory or the default.
     */
    private String[] fromPrefs() {
        String[] paths = new String[4];
        paths[0] = prefs.getPlaylistDir();
        if (missing(new File(paths[0]))) {
            paths[0] = buildPath(0);
        }
        paths[1] = prefs.getCustomText2();
        if (missing(new File(paths[1]))) {
            paths[1] = buildPath(1);
        }
        paths[2] = buildPath(2);
        paths[3] = prefs.getCustomText1();
        if (missing(new File(paths[3]))) {
            paths[3] = buildPath(3);
        }
        return paths;
    }

    /**
     * A check that throws counts as present, so fromPrefs keeps the stored path in that case.
     */
    private boolean missing(File file) {
        try {
            boolean exists = file.exists();
            return !exists;
        } catch (Exception e) {
            return false;
        }
    }
}
