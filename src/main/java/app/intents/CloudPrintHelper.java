/*
 * Routes text, HTML and URLs from the UI to sharing, printing and a callback, checking size limits
 * and connectivity first. printFile shows a dialog whose Print button posts a print hint and then
 * starts a TaskHandle with the destination path. printText passes text of at most 3850 characters
 * to onTextReady. printHtml hands input of at most 15000 characters to ShareIntents.shareText.
 * sendUrl trims and validates a URL before passing it on. Oversized input goes to onError with a
 * request code and a message built by MessageBuilder.
 */
package app.intents;

import app.files2.TextFilePresenter;
import app.resources.ResourceIds;
import app.tasks.TaskHandle;
import app.ui.CommonUtils;
import app.ui.ConnectivityHelper;
import app.ui.DialogWindowHelper;
import app.ui.FileNameUtils;
import app.ui.ShareIntents;
import app.ui2.MessageBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import java.io.File;

public class CloudPrintHelper {

    /**
     * Scheme prefixes used both to accept a URL in sendUrl and to strip it in removeUrlPrefixes.
     */
    private final String httpsPrefix;
    private final String httpPrefix;

    private final String logTag = this.getClass().getSimpleName();
    private TaskHandle printTask;
    private Activity activity;
    private Context context;
    private MessageBuilder messages;
    private Resources resources;
    private PrintCallback callback;

    public interface PrintCallback {
        void showTitle(String title);

        /**
         * On text ready.
         *
         * @param title the title
         * @param text  the text
         */
        void onTextReady(String title, String text);

        void showError(String message);

        void showErrorRes(int resId);

        void onUrlSubmitted(String url);

        void onError(int requestCode, String message);
    }

    public CloudPrintHelper(Activity activity,
                            Context context,
                            Resources resources, MessageBuilder messages, PrintCallback callback) {
        this.httpsPrefix = "https://";
        httpPrefix = "http://";
        this.activity = activity;
        this.context = context;
        this.resources = resources;
        this.messages = messages;
        this.callback = callback;
    }

    /**
     * Any exception in removeUrlPrefixes, such as from a null url, leaves the input as it was.
     */
    private String sanitizeUrl(String sourceCodeString) {
        try {
            sourceCodeString = removeUrlPrefixes(sourceCodeString);
        } catch (Exception e) {
            // on failure the url is returned unchanged
        }
        return sourceCodeString;
    }

    /**
     * Returns true when offline, meaning the caller should stop, after the connectivity error has
     * been shown.
     */
    private boolean checkNetwork() {
        if (!ConnectivityHelper.isOnline(context)) {
            showErrorCode(ResourceIds.connectinternet);
            return true;
        }
        return false;
    }

    /**
     * print within the app using third-party app
     *
     * @param textFile the text file
     */
    public void printFile(TextFilePresenter textFile,
                          String destinationFile) {
        if (activity != null) {
            showPrintDialog(textFile, destinationFile);
        }
    }

    public void printText(String title, String textStr) {
        final int len = (textStr != null) ? textStr.length() : 0;
        // Text over 3850 characters is rejected. Null text counts as length 0, so it reaches
        // onTextReady as null.
        if (len > 3850) {
            String builder = messages.getFileInfoText(len);
            reportError(ResourceIds.txttospeak, builder);
        } else {
            callback.onTextReady(title, textStr);
        }
    }

    private void reportError(int textToSpeak, String builder) {
        if (callback != null) {
            callback.onError(textToSpeak, builder);
        }
    }

    private void retryPrint(TextFilePresenter textFile, String destinationFile) {
        // A null presenter gives a null file here rather than failing.
        startPrintTask(textFile, textFile != null ? textFile.getCurrentFile() : null, destinationFile);
    }

    private String buildInfoMessage() {
        // Falls back to a built-in English text when no Resources are available.
        if (resources != null) {
            String information = resources.getString(ResourceIds.needapp);
            String recommendedApp = "\n" + resources.getString(ResourceIds.googcloudprint) + "\n\n";
            String experimental = resources.getString(ResourceIds.experimental);
            return information + ":" + recommendedApp + experimental + ".";
        } else {
            return "You need the app Google Cloud Print.\nThis features is experimental";
        }
    }

    private void showPrintDialog(TextFilePresenter textFile, String destinationFile) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                activity);
        // icon
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        // title and text
        builder.setTitle(ResourceIds.print);
        builder.setMessage(buildInfoMessage());
        // Only the positive button leads to retryPrint; the negative button just dismisses.
        builder.setPositiveButton(ResourceIds.print,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        retryPrint(textFile, destinationFile);
                    }
                });
        builder.setNegativeButton(ResourceIds.dm_dismiss,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        if (dialog != null) {
            dialog.show();
            DialogWindowHelper.applyFullWidth(dialog);
        }
    }

    private void startPrintTask(TextFilePresenter textFile,
                                File printTask,
                                String destinationFile) {
        // Goes through showMessage, so the hint arrives at the callback's showError.
        showMessage(resources.getString(ResourceIds.print)
                + "\n" + resources.getString(ResourceIds.printhint));

        // Each call replaces the stored TaskHandle with a new one run on destinationFile.
        this.printTask = new TaskHandle(activity);
        this.printTask.execute(destinationFile);
    }

    public void printHtml(String urlVal) {
        // urlVal must be non-null. Input over 15000 characters reports the history message.
        // Otherwise, a false result from shareText shows the cloudprintapikey error.
        int len = urlVal.length();
        if (len > 15000) {
            String historyText = messages.buildHistoryText(len);
            reportError(ResourceIds.historymessage, historyText);
        } else if (!ShareIntents.shareText(activity, urlVal)) {
            showErrorCode(ResourceIds.cloudprintapikey);
        }
    }

    private String removeUrlPrefixes(String url) {
        if (url.contains(httpsPrefix)) {
            url = url.replace(httpsPrefix, "");
        }
        if (url.contains(httpPrefix)) {
            url = url.replace(httpPrefix, "");
        }
        if (url.contains("www.")) {
            url = url.replace("www.", "");
        }
        if (url.contains(".com")) {
            url = url.replace(".com", "");
        }
        return url;
    }

    private void showErrorCode(int resourceCode) {
        if (callback != null) {
            callback.showErrorRes(resourceCode);
        }
    }

    private void showMessage(String errorMessage) {
        if (callback != null) {
            callback.showError(errorMessage);
        }
    }

    /**
     * Release.
     */
    public void release() {
        this.printTask = null;
        callback = null;
        messages = null;
        resources = null;
        context = null;
        activity = null;
    }

    /**
     * Checks the url and hands it to the callback.
     *
     * @param url the url
     */
    public void sendUrl(String url) {
        // An offline device stops here before the url is looked at.
        if (checkNetwork()) {
            return;
        }
        // check not empty
        try {
            // A null url makes trim throw; the exception is logged and url stays null for the
            // emptiness check.
            url = url.trim();
        } catch (Exception e) {
            CommonUtils.logDebug(logTag, "ko " + e);
        }
        if (FileNameUtils.isEmpty(url)) {
            showMessage(messages.getHeadingText());
        } else if (url.contains(httpsPrefix) || url.contains(httpPrefix)) {
            if (callback != null) {
                callback.showTitle(sanitizeUrl(url));
                callback.onUrlSubmitted(url);
            }
        } else {
            showMessage(messages.getSubtitle());
        }
    }

}
