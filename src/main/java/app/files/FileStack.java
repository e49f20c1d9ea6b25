/*
 * Keeps an ordered list of files addressed by index. Once release drops the list, add does
 * nothing, and get and removeAt log the failure and swallow it, with get returning null. This
 * lasts until reset creates a fresh empty list.
 */
package app.files;

import app.ui.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FileStack {
    private final String logTag = this.getClass().getSimpleName();
    private List<File> files = new ArrayList<>();

    void add(File file) {
        if (files != null) {
            files.add(file);
        }
    }

    public void release() {
        files = null;
    }

    File get(int index) {
        try {
            return files.get(index);
        } catch (Exception e) {
            CommonUtils.logDebug(logTag, "ko " + e);
            return null;
        }
    }

    /**
     * An empty stack gives -1, while a released one gives 0.
     */
    int lastIndex() {
        return files != null ? files.size() - 1 : 0;
    }


    void reset() {
        files = new ArrayList<>();
    }

    /**
     * True only while the list exists and holds no files.
     */
    public boolean isEmpty() {
        return !(files == null || !files.isEmpty());
    }

    void removeAt(int i) {
        try {
            files.remove(i);
        } catch (Exception e) {
            CommonUtils.logDebug(logTag, "ko " + e);
        }
    }


}
