/*
 * Mediates between a UI callback and SafFileHelper. It starts Storage Access Framework create,
 * open and edit pickers through the helper and passes each activity result back with the
 * activity's ContentResolver. It relays the helper's callbacks to its own listener and turns a
 * selected URI into a status string. editFile holds the text to save in pendingContent until
 * onActivityResult hands it to the helper, so editFile must run before the matching result
 * arrives. After release, the helper's callback is cleared and the create, open, result and delete
 * calls fall through their null checks.
 */
package app.saf;

import app.ui.CommonUtils;

import app.resources.ResourceIds;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

public class SafController implements SafFileHelper.SafCallback {
    private final String tag = SafController.class.getSimpleName();
    private Activity activity;
    private SafControllerCallback listener;
    private SafFileHelper helper;
    /**
     * Text from the last editFile call, passed with every result. Only the helper's edit-save
     * branch uses it, and it is never cleared here.
     */
    private String pendingContent;

    public interface SafControllerCallback {
        void onWriteResult(boolean success, String displayName);

        void onIntentReceived(Intent data);

        void onConfirmDelete(Uri uri);

        void onStatus(String text);

        void onMessage(int resId);

        void onError(String errorInfo);
    }

    private boolean isStorageAvailable() {
        return true;
    }

    /**
     * Returns true when storage is available. Otherwise it posts safNotAvailable to the listener,
     * so callers only need to return.
     */
    private boolean ensureAvailable() {
        if (isStorageAvailable()) {
            return true;
        }
        if (listener != null) {
            listener.onMessage(ResourceIds.safNotAvailable);
        }
        return false;
    }

    private void notifyResId(int resId) {
        if (listener != null) {
            listener.onMessage(resId);
        }
    }

    private void notifyText(String text) {
        if (listener != null) {
            listener.onStatus(text);
        }
    }

    /**
     * Builds its own helper with this controller as the helper's callback, so helper events arrive
     * at the overrides below.
     */
    SafController(Activity activity, SafControllerCallback listener) {
        this.activity = activity;
        this.listener = listener;
        this.helper = new SafFileHelper(this);
    }

    @Override
    public void onUriSelected(Uri uri) {
        // A null URI selects the not-created text. Either way the status is that text, a space,
        // then createStatusSuffix.
        String base = uri != null ? activity.getResources().getString(ResourceIds.fileCreated) : activity.getResources().getString(ResourceIds.fileNotCreated);
        String status = base + " " + activity.getResources().getString(ResourceIds.createStatusSuffix);
        notifyText(status);
    }

    @Override
    public void onWriteResult(boolean success, String displayName) {
        if (listener != null) {
            listener.onWriteResult(success, displayName);
        }
    }

    @Override
    public void onIntentReceived(Intent data) {
        if (listener != null) {
            listener.onIntentReceived(data);
        }
    }

    @Override
    public void onError(String errorInfo) {
        if (listener != null) {
            listener.onError(errorInfo);
        }
    }

    /**
     * Returns the helper's {name, size} pair for the last selected document. With a released
     * activity the resolver is null and the helper yields two null entries; with no helper the
     * result is null.
     */
    String[] getDisplayInfo() {
        ContentResolver cr = null;
        if (activity != null) {
            cr = activity.getContentResolver();
        }
        if (helper != null) {
            return helper.queryDisplayNameAndSize(cr);
        }
        return null;
    }

    void createFile(String hint) {
        if (!ensureAvailable()) return;
        if (activity == null) return;
        if (helper != null) {
            helper.startCreateDocument(activity, hint);
        }
    }

    void openFile() {
        CommonUtils.logInfo(tag, "openFileSAF");
        if (!ensureAvailable()) return;
        if (activity == null) return;
        if (helper != null) {
            helper.startOpenDocument(activity);
        }
    }

    void editFile(String content) {
        if (!ensureAvailable()) return;
        // Stored before the activity check, so the text is kept even when the picker cannot be
        // started.
        pendingContent = content;
        if (activity == null) return;
        if (helper != null) {
            helper.startEditDocument(activity);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonUtils.logInfo(tag, "onActivityResultSAF");
        if (activity == null) return;
        ContentResolver cr = activity.getContentResolver();
        if (helper != null) {
            // The helper filters by request code and result code, so every result can be passed
            // through unchanged.
            helper.handleActivityResult(requestCode, resultCode, data, pendingContent, cr);
        }
    }

    /**
     * Only a delete the helper confirms reports fileDeleted. A missing activity, resolver or
     * helper, or a failed delete, reports fileNotDeleted.
     */
    void deleteFile(Uri uri) {
        boolean ok = false;
        if (isStorageAvailable() && activity != null) {
            ContentResolver cr = activity.getContentResolver();
            if (cr != null && helper != null) {
                ok = helper.deleteDocument(cr, uri);
            }
        }
        if (ok) {
            notifyResId(ResourceIds.fileDeleted);
        } else {
            notifyResId(ResourceIds.fileNotDeleted);
        }
    }

    /**
     * Asks the listener to confirm deleting the last selected document. It reports noFileSelected
     * when no URI is recorded or no listener is set.
     */
    void reportUri() {
        if (helper == null) {
            return;
        }
        Uri uri = helper.getDocumentUri();
        if (uri != null && listener != null) {
            listener.onConfirmDelete(uri);
        } else {
            notifyResId(ResourceIds.noFileSelected);
        }
    }

    /**
     * The helper's callback is cleared before the references are dropped, so a result the helper
     * still handles no longer reaches this controller.
     */
    void release() {
        if (helper != null) {
            helper.clearCallback();
        }
        helper = null;
        listener = null;
        activity = null;
    }
}
