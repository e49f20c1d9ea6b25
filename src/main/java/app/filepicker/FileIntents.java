/*
 * Pulls the picked document out of an Intent. getUri tries the data URI, then EXTRA_STREAM, then
 * the first ClipData item, and the name, MIME type and path helpers all start from that URI.
 * getExtensionForMime and getSupportedMimeTypes map between MIME types and the document formats
 * handled here.
 */
package app.filepicker;

import app.ui.CommonUtils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FileIntents {
    private static final String TAG = "a";

    @SuppressLint("ObsoleteSdkInt")
    private static ClipData getClipData(Intent data) {
        if (data == null) {
            return null;
        }
        return data.getClipData();
    }

    /**
     * Null and any type not listed fall back to "txt", so the result is never null; "text/htm" and
     * "text/html" both give "html".
     */
    public static String getExtensionForMime(String mimeType) {
        if (mimeType == null) return "txt";
        switch (mimeType) {
            case "application/epub+zip":
                return "epub";
            case "application/pdf":
                return "pdf";
            case "text/plain":
            case "application/txt":
            case "text/*":
                return "txt";
            case "text/htm":
            case "text/html":
                return "html";
            case "application/msword":
                return "doc";
            default:
                return "txt";
        }
    }

    public static String getFileName(Context context, Intent data) {
        return PathResolver.getDisplayName(context, data);
    }

    /**
     * Uses the type set on the Intent, and only when that is null asks AudioSettingsOpener for the
     * type of the URI from getUri; a null context or intent gives null.
     */
    public static String getMimeType(Context context, Intent data) {
        if (context == null || data == null) return null;
        String dataType = data.getType();
        if (dataType == null) {
            dataType = AudioSettingsOpener.getMimeType(context, getUri(data));
        }
        return dataType;
    }

    /**
     * A new array is built on each call, so a caller can change it without affecting other
     * callers.
     */
    public static String[] getSupportedMimeTypes() {
        return new String[]{
                "text/plain",
                "application/txt",
                "application/pdf",
                "text/html",
                "application/epub+zip",
                "application/msword"
        };
    }

    private static Uri getFirstClipUri(Intent data) {
        if (data == null) {
            return null;
        }
        ClipData clipData = getClipData(data);
        if (clipData != null) {
            ClipData.Item clipDataItem = null;
            // getItemAt(0) on an empty ClipData throws; that is logged and treated as no URI.
            try{
                clipDataItem = clipData.getItemAt(0);
            }catch (Exception e){
                CommonUtils.logDebug(TAG,"ko " + e);
            }
            if (clipDataItem != null) {
                return clipDataItem.getUri();
            }
        }
        return null;
    }

    public static Uri getUri(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri != null) {
            return uri;
        }
        // Reached only when getData is null; a share intent can carry its content under
        // EXTRA_STREAM instead.
        uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            return uri;
        }
        uri = getFirstClipUri(data);
        if (uri != null) {
            return uri;
        }
        return null;
    }
}
