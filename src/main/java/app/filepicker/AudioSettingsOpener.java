package app.filepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import app.ui.CommonUtils;

/**
 * Asks the content resolver about a picked or shared Uri: its display name and its MIME type.
 * Both give null when nothing is known.
 */
class AudioSettingsOpener {
    private static final String TAG = "b";

    /**
     * The provider's display name column of the first row, or null when the query fails or has no
     * such row.
     */
    static String getDisplayName(Context context, Uri uri) {
        if (context == null || uri == null) return null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * A content Uri gets the provider's type; any other Uri the type of its file extension.
     */
    static String getMimeType(Context context, Uri uri) {
        if (context == null || uri == null) return null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
