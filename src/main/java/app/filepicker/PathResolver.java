/*
 * Turns the URI found by FileIntents.getUri into a file-system path or display name by trying a
 * chain of lookups and stopping at the first non-empty answer. getFilePath tries document-provider
 * ids, then the intent's scheme, then the URI's scheme, then three generic content queries.
 * getDisplayName prefers the name the content resolver reports and falls back to the name of the
 * resolved file. Each lookup returns null or an empty string for a miss, and isNotEmpty treats
 * both alike, so the order of the chain decides which source wins.
 */
package app.filepicker;

import app.ui.CommonUtils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

class PathResolver {
    private static final String TAG = "d";

    /**
     * A null context or intent gives null. The fallback to the file name is taken only when the
     * resolved path exists on disk.
     */
    static String getDisplayName(Context context, Intent data) {
        if (context == null || data == null) return null;

        Uri uri = FileIntents.getUri(data);
        if (uri != null) {
            String result = AudioSettingsOpener.getDisplayName(context, uri);
            if (isNotEmpty(result)) return result;
        }
        String path = getFilePath(context, data);
        if (isNotEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                String result = file.getName();
                if (isNotEmpty(result)) return result;
            }
        }
        return null;
    }

    static String getFilePath(Context context, Intent data) {
        if (context == null || data == null) return null;
        String path = null;
        // A null URI ends the search at once, since every later lookup needs it.
        Uri uri = FileIntents.getUri(data);
        if (uri == null) {
            return null;
        }
        path = getPathFromDocumentUri(context, uri);
        if (isNotEmpty(path)) return path;

        // The intent's scheme is tried before the URI's own; when the first attempt yields
        // nothing, the same lookup runs again with the second scheme.
        String scheme = data.getScheme();
        if (scheme != null) {
            path = getPathForScheme(context, uri, scheme);
            if (isNotEmpty(path)) return path;
        }

        scheme = uri.getScheme();
        if (scheme != null) {
            path = getPathForScheme(context, uri, scheme);
            if (isNotEmpty(path)) return path;
        }

        path = getPathFromAnyUri(context, uri);
        if (isNotEmpty(path)) return path;
        return null;
    }

    /**
     * Only file and content schemes resolve: a file URI gives its path directly and a content URI
     * is queried for the data column; any other scheme, or a null argument, gives an empty string.
     */
    private static String getPathForScheme(Context context, Uri uri, String scheme) {
        if (context == null || uri == null || scheme == null) {
            return "";
        }
        if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            return uri.getPath();
        } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            return getPathFromCursorLoader(context, uri);
        }
        return "";
    }

    private static String getPathFromDocumentUri(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            return getPathFromDocument(context, uri, docId);
        }
        return null;
    }

    /**
     * Each probe returns null on an exception, so a failing probe just passes control to the next
     * one in this fixed order.
     */
    private static String getPathFromAnyUri(Context context, Uri uri) {
        String path = getPathFromImageDocId(context, uri);
        if (isNotEmpty(path)) return path;

        path = getPathFromCursorLoader(context, uri);
        if (isNotEmpty(path)) return path;

        path = getPathFromContentQuery(context, uri);
        if (isNotEmpty(path)) return path;

        return null;
    }

    /**
     * Expects a document id of the form "image:id", for example "image:42", which queries _ID 42.
     * Any other id gives "". A URI that is not a document throws here; that is caught and gives
     * null. A query with no matching row gives "".
     */
    private static String getPathFromImageDocId(Context context, Uri uri) {
        String path = "";
        try {
            String documentId = DocumentsContract.getDocumentId(uri);
            if (documentId != null && documentId.startsWith("image:")) {
                String id = documentId.split(":")[1];
                String[] column = {MediaStore.Images.Media.DATA};
                String sel = MediaStore.Images.Media._ID + "=?";
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
                        new String[]{id}, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(column[0]);
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            }
            return path;
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
            return null;
        }
    }

    /**
     * A null cursor gives null; any exception from the query or column lookup is logged and also
     * gives null, so callers see the same miss.
     */
    private static String getPathFromContentQuery(final Context context, Uri uri) {
        String path = null;
        try {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            return path;
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
            return null;
        }
    }

    private static String getPathFromCursorLoader(Context context, Uri uri) {
        String path = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Calling loadInBackground directly runs the query on the calling thread and returns
            // its cursor, without a LoaderManager.
            Cursor cursor = new androidx.loader.content.CursorLoader(context, uri, projection, null, null, null).loadInBackground();
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            return path;
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
            return null;
        }
    }

    /**
     * Used at every step of the chain, so null and "" both count as a miss.
     */
    private static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * The three authority checks compare against the platform's downloads, media and
     * external-storage document providers; a URI with no authority matches none of them.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Reads the "_data" column of the first matching row; no cursor, no row or an exception gives
     * null, and the finally block closes the cursor on every path.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection,
                                          String[] selectionArgs) {
        Cursor c = null;
        final String column = "_data";
        final String[] projection = {column};
        String result = null;
        try {
            c = context.getContentResolver().query(uri, projection, selection,
                    selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                final int index = c.getColumnIndexOrThrow(column);
                result = c.getString(index);
                return result;
            }
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }

    /**
     * Handles three document providers, chosen by authority; any other authority, or a null docId,
     * gives null.
     */
    private static String getPathFromDocument(Context context, Uri uri, String docId) {
        if (isExternalStorageDocument(uri)) {
            if (docId == null) return null;
            final String[] split = docId.split(":");
            final String type = split[0];
            // For an id like "primary:Download/a.pdf" this returns the external storage directory
            // plus "/Download/a.pdf". An id without a colon makes split[1] throw, which the catch
            // turns into null; a non-primary volume falls through to null.
            if ("primary".equalsIgnoreCase(type)) {
                try {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                } catch (Exception e) {
                    CommonUtils.logDebug(TAG, "ko " + e);
                    return null;
                }
            }
        } else if (isDownloadsDocument(uri)) {
            if (docId == null) return null;
            // If the id is not a number, the failure is logged and docIdLong stays 0, so the query
            // still runs with id 0; an id of "1234" queries row 1234 of the public downloads URI.
            long docIdLong = 0;
            try {
                docIdLong = Long.valueOf(docId);
            } catch (NumberFormatException e) {
                CommonUtils.logDebug(TAG, "ko docIdLong" + e);
            }
            final Uri contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), docIdLong);
            return queryDataColumn(context, contentUri, null, null);
        } else if (isMediaDocument(uri)) {
            if (docId == null) return null;
            Uri contentUri = null;
            final String[] split = docId.split(":");
            final String type = split[0];
            // For "video:7" the video collection is queried with _id=7, and "image" and "audio"
            // pick their own collections the same way.
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            final String selection = "_id=?";
            final String[] selectionArgs = new String[]{split[1]};
            return queryDataColumn(context, contentUri, selection, selectionArgs);
        }
        return null;
    }

}
