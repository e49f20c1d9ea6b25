/*
 * Builds and launches intents of three kinds: app activities started with NEW_TASK and CLEAR_TOP
 * plus optional extras, content pickers whose results come back through startActivityForResult,
 * and ACTION_SEND shares of files or plain text through a chooser. sendIntent and sendChooser
 * first ask canResolveIntent whether any activity can handle the intent. On failure, sendIntent
 * shows a toast and sendChooser returns false. getFileUri turns shared files into FileProvider
 * URIs, and the read-permission flag lets the receiving app open them.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import app.filepicker.FileIntents;
import app.resources.ResourceIds;

public class ShareIntents {

    private static final String TAG = "u";

    private static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus .fileprovider. getUriForFile throws when the file
        // lies outside the paths configured for that authority.
        String authority = context.getPackageName() + ".fileprovider";
        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(context, authority, file);
        } catch (Exception e) {
            logFileError("ko getUriForFile, EXCEPTION: " + e);
            if (file != null) {
                // The fallback is a bare path parsed as a URI, with no scheme. A null file leaves
                // uri null, which the share methods treat as failure.
                uri = Uri.parse(file.getAbsolutePath());
            }
        }
        CommonUtils.logInfo(TAG, "uriFromFile: " + uri);
        return uri;
    }


    public static boolean canResolveIntent(Activity activity, Intent intent) {
        ComponentName comp;
        try {
            // resolveActivity returns null when no installed activity matches. An exception, for
            // example from a null activity or intent, also yields false.
            comp = intent.resolveActivity(activity.getPackageManager());
        } catch (Exception e) {
            logFileError("ko resolveActivity, EXCEPTION: " + e);
            return false;
        }
        return comp != null;
    }

    private static void logFileError(String aLogStr) {
        CommonUtils.logDebug(TAG, aLogStr);
    }

    public static void startActivityWithTab(Activity activity, String fromClassName, int tabIndex, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // CLEAR_TOP finishes any activities above an existing instance of cls in the task and
        // delivers the intent to that instance. The extras carry the caller's class name and the
        // tab index for the target to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PARAM_CLASS_FROM_MAIN", fromClassName);
        intent.putExtra("PARAM_TAB_INDEX", tabIndex);
        sendIntent(activity, intent);
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        if (activity != null && cls != null) {
            Intent intent = new Intent(activity, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sendIntent(activity, intent);
        }
    }

    public static void startActivityWithHms(Activity activity, Class<?> cls, boolean defaultToHms) {
        if (activity != null && cls != null) {
            Intent intent = new Intent(activity, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PARAM_HAS_ONLY_HMS", defaultToHms);
            sendIntent(activity, intent);
        }
    }

    public static void openAudioPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        // Results return to the activity's onActivityResult with request code 40, the same code
        // openTextCopyPicker uses, while openTextFilePicker uses 39.
        Intent aWorker = Intent.createChooser(intent, "Copy Audio File");
        try {
            activity.startActivityForResult(aWorker, 40);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means nothing can handle the chooser, so a toast reports
            // it.
            CommonUtils.showToast(activity, ResourceIds.activityNotFound);
        }
    }

    public static void openTextCopyPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, FileIntents.getSupportedMimeTypes());
        Intent aWorker = Intent.createChooser(intent, "Copy Text File");
        try {
            activity.startActivityForResult(aWorker, 40);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToast(activity, ResourceIds.activityNotFound);
        }
    }

    public static void openTextFilePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, FileIntents.getSupportedMimeTypes());
        Intent aWorker = Intent.createChooser(intent, "Open Text File");
        try {
            activity.startActivityForResult(aWorker, 39);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToast(activity, ResourceIds.activityNotFound);
        }
    }

    public static void startActivityWithPrefs(Activity activity, Class<?> cls) {
        if (activity != null && cls != null) {
            Intent intent = new Intent(activity, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PARAM_IS_JUMP_PREFS", true);
            sendIntent(activity, intent);
        }
    }

    public static void startKillActivity(Activity activity, Class<?> cls) {
        CommonUtils.logInfo(TAG, "makeIntentKill");
        Intent intent = new Intent(activity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PARAM_IS_KILL", true);
        sendIntent(activity, intent);
    }

    public static boolean shareAudioFile(Activity activity, File aFile) {
        if (activity == null || aFile == null) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The flag grants the receiving app read access to the content URI of the shared file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("audio/*");

        Uri uri = getFileUri(activity, aFile);
        if (uri == null) {
            return false;
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The method returns false for null arguments, a null URI, or a failed sendChooser.
        return sendChooser(activity, intent);
    }

    public static void shareTextFile(Activity activity, File file) {
        if (activity != null && file != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("text/*");
            Context appContext = activity.getApplicationContext();
            // getFileUri uses the context only for the package name and FileProvider, so the
            // application context is enough. Unlike shareAudioFile, this method returns no
            // outcome.
            Uri aURI = getFileUri(appContext, file);
            if (aURI != null) {
                intent.putExtra(Intent.EXTRA_STREAM, aURI);
                sendChooser(activity, intent);
            }
        }
    }

    public static boolean shareText(Activity activity, String text) {
        if (activity == null) {
            return false;
        }
        // Text that FileNameUtils.isEmpty rejects is not shared.
        if (FileNameUtils.isEmpty(text)) {
            return false;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return sendChooser(activity, shareIntent);
    }

    public static void sendIntent(Activity activity, Intent act) {
        if (activity != null && act != null) {
            // Resolution is checked before launching, so a missing handler gets the
            // intentNotResolved toast. startActivity can still throw ActivityNotFoundException,
            // which gets the activityNotFound toast.
            if (!canResolveIntent(activity, act)) {
                try {
                    Toast.makeText(activity, ResourceIds.intentNotResolved, Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e_res) {
                    logFileError("ko Toast.makeText2, EXCEPTION: " + e_res);
                }
                return;
            }
            try {
                activity.startActivity(act);
            } catch (ActivityNotFoundException anf) {
                CommonUtils.logDebug(TAG, "Error, sendIntent,  e: " + anf);
                try {
                    Toast.makeText(activity, ResourceIds.activityNotFound, Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e_res) {
                    logFileError("ko Toast.makeText1, EXCEPTION: " + e_res);
                }
            }
        }
    }

    private static boolean sendChooser(Activity activity, Intent intent) {
        // The inner intent is resolved rather than the chooser, because the chooser wrapper
        // resolves to the system chooser whatever the share targets.
        if (!canResolveIntent(activity, intent)) {
            return false;
        }

        try {
            Resources res = activity.getResources();
            String title = res.getString(ResourceIds.chooserTitle);
            Intent chooser = Intent.createChooser(intent, title);
            activity.startActivity(chooser);
            return true;
        } catch (ActivityNotFoundException anf) {
            CommonUtils.logInfo(TAG, "Error sendIntentChooser" + anf);
            // On failure the chooserFailed string is shown as a toast and false is returned.
            Resources res = activity.getResources();
            String title = res.getString(ResourceIds.chooserFailed);
            CommonUtils.showToast(activity, title);
            return false;
        }
    }
}
