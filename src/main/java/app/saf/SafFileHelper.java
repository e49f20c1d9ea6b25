/*
 * Builds Storage Access Framework intents for creating, opening and editing documents, and handles
 * their results. Every accepted result records the returned URI as the current document. Create
 * then reports the URI, open forwards the intent, and edit-save writes the pending text into the
 * document and reports success with the display name. The recorded URI is read by
 * queryDisplayNameAndSize and getDocumentUri, and a successful delete clears it. Outcomes go to
 * one SafCallback; after clearCallback, later results are still processed but notify no one.
 */
package app.saf;

import app.ui.CommonUtils;

import app.filepicker.FileIntents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds one current document URI per instance. The activity that started a picker must route its
 * results to handleActivityResult for that URI to be set.
 */
@SuppressLint("InlinedApi")
class SafFileHelper {
    private final String tag = this.getClass().getSimpleName();
    private SafCallback callback;
    private Uri documentUri;
    /**
     * These request codes are constant variables, which lets handleActivityResult use them as
     * switch labels. The same values go to startActivityForResult, so results come back carrying
     * them.
     */
    private final int openRequestCode = 42;
    private final int createRequestCode = 43;
    private final int saveRequestCode = 44;

    public interface SafCallback {
        void onUriSelected(Uri uri);

        void onWriteResult(boolean success, String displayName);

        void onIntentReceived(Intent data);

        void onError(String message);
    }

    SafFileHelper(SafCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("ObsoleteSdkInt")
    private boolean isDisabled() {
        return false;
    }

    // Hook run after each handled result; currently does nothing.
    private void onOperationDone(ContentResolver resolver, Uri uri, String label) {}

    /**
     * Writes content through a descriptor opened in "wt" mode. getBytes() encodes with the platform
     * default charset. Returns false when any argument is null or when an IOException, including
     * FileNotFoundException, is thrown.
     */
    private boolean writeText(ContentResolver resolver, Uri uri, String content) {
        if (resolver == null || uri == null || content == null) {
            return false;
        }
        boolean wrote;
        try {
            ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "wt");
            FileOutputStream out = null;
            if (descriptor != null) {
                out = new FileOutputStream(descriptor.getFileDescriptor());
                out.write(content.getBytes());
            }
            if (out != null) {
                out.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
            wrote = true;
        } catch (FileNotFoundException e) {
            logError("ko1 " + e);
            wrote = false;
        } catch (IOException e) {
            logError("ko2 " + e);
            wrote = false;
        }
        return wrote;
    }

    /**
     * Returns the document's _display_name, or an empty string when the resolver or URI is null,
     * the query throws or yields no row, the column is absent, or reading fails. A throwing query
     * is also reported through onError.
     */
    private String getDisplayName(ContentResolver resolver, Uri uri) {
        String name = "";
        if (resolver == null || uri == null) {
            return name;
        }
        Cursor cursor = null;
        if (isDisabled()) {
            return "";
        }
        try {
            cursor = resolver.query(uri, null, null, null, null, null);
        } catch (Exception e) {
            logError("ko " + e);
            if (callback != null) {
                callback.onError("Error " + e);
            }
        }
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return name;
            }
            int idx = cursor.getColumnIndex("_display_name");
            if (idx != -1) {
                name = cursor.getString(idx);
            }
            cursor.close();
            return name;
        } catch (Exception e) {
            logError("ko " + e);
            return name;
        }
    }

    /**
     * Returns {name, size} from the first row as strings. Both entries stay null when an argument
     * is null or the query yields no cursor or no row. With a row, the name becomes "Unknown" when
     * its column is missing, and the size becomes "Unknown" when its value is null. A throwing
     * query is reported through onError.
     */
    private String[] getDisplayNameAndSize(ContentResolver resolver, Uri uri) {
        String[] result = new String[2];
        if (resolver == null || uri == null) {
            return result;
        }
        if (isDisabled()) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null, null);
        } catch (Exception e) {
            logError("ko cursor.query" + e);
            if (callback != null) {
                callback.onError("Error " + e);
            }
        }
        try {
            if (cursor == null) {
                return result;
            }
            if (cursor.moveToFirst()) {
                String name = "Unknown";
                int idx = cursor.getColumnIndex("_display_name");
                if (idx >= 0) {
                    name = cursor.getString(idx);
                }
                logError("getDisplayNameAndSizeMetaDataArray, columnIndex" + idx + " displayName " + name);
                result[0] = name;
                int sizeIdx = cursor.getColumnIndex("_size");
                String size = "Unknown";
                if (!cursor.isNull(sizeIdx)) {
                    size = cursor.getString(sizeIdx);
                }
                result[1] = size;
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            logError("ko " + e);
            return result;
        }
    }

    /**
     * Records the URI even when it is null, so a result without data clears any earlier selection.
     */
    private Uri getUriFromIntent(Intent data) {
        Uri uri = extractUri(data);
        setDocumentUri(uri);
        return uri;
    }

    private void notifyUriSelected(Uri uri) {
        if (callback != null) {
            callback.onUriSelected(uri);
        }
    }

    /**
     * A null intent and an intent without data both yield null, each with its own log line.
     */
    private Uri extractUri(Intent data) {
        if (data == null) {
            logInfo("onActivityResult intent null");
            return null;
        }
        Uri uri = data.getData();
        if (uri == null) {
            logInfo("onActivityResult uri null");
            return null;
        }
        return uri;
    }

    private void notifyWriteResult(boolean success, String name) {
        if (callback != null) {
            callback.onWriteResult(success, name);
        }
    }

    private void notifyIntentReceived(Intent data) {
        if (callback != null) {
            callback.onIntentReceived(data);
        }
    }

    /**
     * The name is looked up whatever the write's outcome, so the callback always gets a name,
     * which is empty when the lookup fails.
     */
    private void writeAndNotify(ContentResolver resolver, Uri uri, String content) {
        boolean ok = writeText(resolver, uri, content);
        String name = getDisplayName(resolver, uri);
        notifyWriteResult(ok, name);
    }

    /**
     * Any exception from DocumentsContract.deleteDocument yields false. Only a confirmed delete
     * clears the current URI; a failed one leaves it selected.
     */
    @SuppressLint("NewApi")
    boolean deleteDocument(ContentResolver resolver, Uri uri) {
        boolean deleted = false;
        try {
            deleted = DocumentsContract.deleteDocument(resolver, uri);
        } catch (FileNotFoundException e) {
            logError("ko deleteDocumentSAF " + e);
        } catch (Exception e) {
            logError("ko deleteDocumentSAF " + e);
        }
        if (deleted) {
            setDocumentUri(null);
        }
        return deleted;
    }

    void clearCallback() {
        callback = null;
    }

    String[] queryDisplayNameAndSize(ContentResolver resolver) {
        return getDisplayNameAndSize(resolver, documentUri);
    }

    /**
     * A null or empty name falls back to the title SAF_default. The text/plain type makes the new
     * document a plain text file.
     */
    void startCreateDocument(Activity activity, String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        if (fileName == null || fileName.length() <= 0) {
            intent.putExtra(Intent.EXTRA_TITLE, "SAF_default");
        } else {
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
        }
        activity.startActivityForResult(intent, createRequestCode);
    }

    void startOpenDocument(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The list passed in EXTRA_MIME_TYPES narrows the wildcard type.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, FileIntents.getSupportedMimeTypes());
        activity.startActivityForResult(intent, openRequestCode);
    }

    /**
     * Uses the open picker, not the create one, so the user chooses an existing text file, which
     * is overwritten with the pending text when the result arrives.
     */
    void startEditDocument(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        activity.startActivityForResult(intent, saveRequestCode);
    }

    /**
     * Any result other than RESULT_OK returns before the switch, so a cancelled picker leaves the
     * current URI untouched; unknown request codes are ignored too. For example, code 44 with
     * RESULT_OK records the intent's URI, writes pendingText into it and reports the outcome with
     * the file's name.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data, String pendingText, ContentResolver resolver) {
        if (resultCode != Activity.RESULT_OK) {
            logInfo("onActivityResult result code KO");
            return;
        }
        switch (requestCode) {
            case createRequestCode: {
                Uri uri = getUriFromIntent(data);
                notifyUriSelected(uri);
                onOperationDone(resolver, uri, "CREATE NEW FILE");
                break;
            }
            case openRequestCode: {
                Uri uri = getUriFromIntent(data);
                notifyIntentReceived(data);
                onOperationDone(resolver, uri, "OPEN");
                break;
            }
            case saveRequestCode: {
                Uri uri = getUriFromIntent(data);
                String text = pendingText;
                writeAndNotify(resolver, uri, text);
                onOperationDone(resolver, uri, "EDIT-SAVE");
                break;
            }
            default:
                break;
        }
    }

    Uri getDocumentUri() {
        return documentUri;
    }

    /**
     * Every change, including clearing to null, is logged.
     */
    private void setDocumentUri(Uri uri) {
        logInfo("setUri " + uri);
        documentUri = uri;
    }

    protected void logInfo(String message) {
        CommonUtils.logInfo(tag, message);
    }

    /**
     * Errors are written at debug level through CommonUtils.logDebug.
     */
    protected void logError(String message) {
        CommonUtils.logDebug(tag, message);
    }
}
