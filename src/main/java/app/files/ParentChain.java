/*
 * Builds the chain of existing ancestor directories of a file, optionally stopping below a given
 * absolute path. The chain is reported to a listener from the topmost entry down, each entry with
 * its position. removeAbove trims entries, firing onRemoved for each position before it is
 * dropped. release nulls both the list and the listener, after which every listener call is
 * skipped. reset only replaces the list and notifies nobody until notifyReset is called.
 */
package app.files;

import app.ui.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ParentChain {
    public interface ParentListener {
        void onRemoved(int index);
        void onCleared();

        void onParentAdded(String str, int index);
    }

    private final String logTag = getClass().getSimpleName();
    private ParentListener listener;

    private List<File> parents = new ArrayList<>();

    ParentChain(ParentListener listener) {
        this.listener = listener;
    }

    public void release() {
        parents = null;
        listener = null;
    }

    File getParent(int index) {
        try {
            return parents.get(index);
        } catch (Exception e) {
            CommonUtils.logDebug(logTag, "ko " + e);
            return null;
        }
    }

    void notifyReset() {
        if (listener != null) {
            listener.onCleared();
        }
    }

    void reset() {
        parents = new ArrayList<>();
    }

    /**
     * Walks from the last index down to index+1, so lower positions stay valid while removing. For
     * size 5 and index 1 it removes 4, 3, 2. An index of -1 empties the whole list.
     */
    void removeAbove(int index) {
        if (parents != null) {
            for (int position = parents.size() - 1; position > index; position--) {
                if (listener != null) {
                    listener.onRemoved(position);
                }
                try {
                    parents.remove(position);
                } catch (Exception e) {
                    CommonUtils.logDebug(logTag, "ko remove " + position + " e: " + e);
                }
            }
        }
    }

    void addParentsOf(File file) {
        collectParents(file);
        notifyParents();
    }

    void addParentsUntil(File file, String str) {
        collectParentsUntil(file, str);
        notifyParents();
    }

    /**
     * The file itself is always kept. An ancestor is added only when exists() says so, and a check
     * that throws counts as absent. The climb continues past missing ancestors until getParentFile
     * gives null.
     */
    private void collectParents(File file) {
        parents = new ArrayList<>();
        parents.add(file);
        while (true) {
            File parentFile = file.getParentFile();
            if (parentFile == null) {
                return;
            }
            boolean exists;
            try {
                exists = parentFile.exists();
            } catch (Exception e) {
                CommonUtils.logDebug(logTag, "ko " + e);
                exists = false;
            }
            if (exists && parents != null) {
                parents.add(parentFile);
            }
            file = parentFile;
        }
    }

    private void collectParentsUntil(File file, String str) {
        parents = new ArrayList<>();
        parents.add(file);
        while (true) {
            File parentFile = file.getParentFile();
            if (parentFile == null) {
                break;
            }
            file = parentFile;
            boolean exists;
            try {
                exists = parentFile.exists();
            } catch (Exception e) {
                CommonUtils.logDebug(logTag, "ko " + e);
                exists = false;
            }
            if (!exists) {
                continue;
            }
            // The matching ancestor ends the walk and is itself left out. For /a/b/c with str "/a"
            // the chain holds c and b.
            if (parentFile.getAbsolutePath().equals(str)) {
                break;
            }
            if (parents != null) {
                parents.add(parentFile);
            }
        }
    }

    private void notifyParents() {
        if (parents != null) {
            // Reversing in place leaves the stored list ordered topmost first, so later getParent
            // and removeAbove indexes match the positions the listener received.
            Collections.reverse(parents);
            int index = 0;
            for (File file : parents) {
                if (listener != null) {
                    listener.onParentAdded(file.getName(), index);
                }
                index++;
            }
        }
    }
}
