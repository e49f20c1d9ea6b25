/*
 * Resolves the app-specific external files directories from ContextCompat.getExternalFilesDirs,
 * using index 0 as primary and index 1 as secondary storage, and keeps the chosen one in
 * storageFile. The constructor loads the directories once and starts on the primary; selectStorage
 * switches between the two, and getStoragePaths lists those that exist.
 */
package app.files2;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {
    private File storageFile;
    /**
     * Array from getExternalFilesDirs; it stays null when the application context is null, and its
     * entries can be null when a volume is unavailable.
     */
    private File[] storageDirs;

    public StoragePaths(Context context) {
        Context appContext = context.getApplicationContext();
        if (null != appContext) {
            storageDirs = ContextCompat.getExternalFilesDirs(appContext, null);
        }
        // Runs while storageFile is still null, so without a usable index 0 the starting storage
        // is null.
        storageFile = getStoragePrimary();
    }

    private File getStorageSecondary() {
        return getFileIndexUno(this.storageDirs);
    }

    /**
     * Returns entry 1 only when the array has at least two entries and that one is non-null,
     * otherwise null.
     */
    private File getFileIndexUno(File[] storageDirs) {
        if ((null != storageDirs) && (storageDirs.length >= 2)) {
            File flexibleStorage = storageDirs[1];
            if (null != flexibleStorage) {
                return flexibleStorage;
            }
        }
        logError("Error getFileIndexUno null");
        return null;
    }

    private File getStoragePrimary() {
        File result = getFileIndexZero(this.storageDirs);
        if (null != result) {
            return result;
        }
        // Without a usable index 0 this falls back to the current selection, which may be the
        // secondary directory or null.
        return this.storageFile;
    }

    private File getFileIndexZero(File[] storageDirs) {
        if ((null != storageDirs) && (storageDirs.length >= 1)) {
            File defaultStorage = storageDirs[0];
            if (null != defaultStorage) return defaultStorage;
        }
        logError("Error getFileIndexZero null");
        return null;
    }

    /**
     * Holds at most two absolute paths, primary first; a directory that FileHelper.fileExists
     * rejects is left out, so the list can be empty.
     */
    public List<String> getStoragePaths() {
        List<String> paths = new ArrayList<>();
        File storageIntern = getStoragePrimary();
        if (FileHelper.fileExists(storageIntern)) {
            String pathIntern = storageIntern.getAbsolutePath();
            paths.add(pathIntern);
        }
        File storageExtern = getStorageSecondary();
        if (FileHelper.fileExists(storageExtern)) {
            String pathExtern = storageExtern.getAbsolutePath();
            paths.add(pathExtern);
        }
        return paths;
    }//getStoragePaths

    public File getStorageFile() {
        return storageFile;
    }

    /**
     * Only the exact value "2" switches to the secondary directory, which may be null. Any other
     * value switches back to the primary one.
     */
    public File selectStorage(String prefFileStorageIntern) {
        logDebug("initFileAndroidFactory, prefFileStorageIntern " + prefFileStorageIntern);
        if ("2".equals(prefFileStorageIntern)) {
            this.storageFile = getStorageSecondary();
        } else {
            this.storageFile = getStoragePrimary();
        }
        return this.storageFile;
    }

    private void logError(String mens) {
    }

    private void logDebug(String mens) {
    }
}
