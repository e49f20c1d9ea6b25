/*
 * Drives an on-screen SAF panel and its dialogs. The panel is inflated from a ViewStub the first
 * time it is shown, and onClick routes most of its buttons to a SafViewListener. File work goes
 * through an owned SafController whose callbacks come back here and become listener messages or a
 * delete-confirmation dialog. Saving takes two steps: showSaveDialog asks for confirmation, then
 * the controller opens a picker. The host must pass the activity result into onActivityResult to
 * finish the write. release drops the listener, controller, formatter and activity, after which
 * most calls return early.
 */
package app.saf;

import app.ui.CommonUtils;
import app.ui.DialogWindowHelper;

import app.resources.ResourceIds;
import app.resources.ViewIds;

import app.ui2.MessageBuilder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class SafViewController implements View.OnClickListener, SafController.SafControllerCallback {
    private final String tag = this.getClass().getSimpleName();
    private Activity activity;
    private RelativeLayout rootLayout;
    private SafController controller;
    private SafViewListener listener;
    /**
     * Set only after a successful inflate. A failed attempt is tried again on the next
     * setVisibility(true), and a successful one is never repeated.
     */
    private boolean stubInflated;
    private MessageBuilder formatter;

    public interface SafViewListener {
        void onCreateFileClicked();

        void onOpenDocumentClicked();

        void onSaveAsClicked();

        void onShareTextClicked();

        void showError(String msg);

        void showErrorRes(int resId);

        void showError2(String msg);

        void onIntentReceived(Intent data);

        void onPanelClosed();
    }

    public SafViewController(Activity activity, MessageBuilder formatter, SafViewListener listener) {
        this.activity = activity;
        this.formatter = formatter;
        this.listener = listener;
        this.controller = new SafController(activity, this);
    }

    /**
     * Finds the panel inside the inflated view and shows it, then registers this object as the
     * click listener on each button found. Missing buttons are skipped.
     */
    private void bindViews(View root) {
        rootLayout = root.findViewById(ViewIds.safPanel);
        setLayoutVisible(true);
        TextView btnCreate = root.findViewById(ViewIds.createFileButton);
        if (btnCreate != null) {
            btnCreate.setOnClickListener(this);
        }
        TextView btnOpen = root.findViewById(ViewIds.openFileButton);
        if (btnOpen != null) {
            btnOpen.setOnClickListener(this);
        }
        TextView btnEdit = root.findViewById(ViewIds.editFileButton);
        if (btnEdit != null) {
            btnEdit.setOnClickListener(this);
        }
        TextView btnSave = root.findViewById(ViewIds.saveFileButton);
        if (btnSave != null) {
            btnSave.setOnClickListener(this);
        }
        TextView btnClear = root.findViewById(ViewIds.clearButton);
        if (btnClear != null) {
            btnClear.setOnClickListener(this);
        }
    }

    private void inflateStub() {
        if (activity == null) return;
        ViewStub stub = activity.findViewById(ViewIds.safPanelStub);
        View inflated = null;
        // A missing stub throws inside this try; the error is logged and shown as a toast, and the
        // panel stays unbound.
        try {
            inflated = stub.inflate();
            stubInflated = true;
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "error inflate stub SAF " + e);
            CommonUtils.showToast(activity, "error inflate stub SAF");
            return;
        }
        if (inflated != null) {
            bindViews(inflated);
        }
    }

    private void setLayoutVisible(boolean visible) {
        // Does nothing until bindViews has found the panel.
        if (rootLayout == null) return;
        if (visible) {
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    private void deleteUri(final Uri uri) {
        if (controller != null) {
            controller.deleteFile(uri);
        }
    }

    private void dismissDialog(DialogInterface dialog) {
        if (dialog == null) return;
        try {
            dialog.dismiss();
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko " + e);
        }
    }

    /**
     * Formats the controller's {name, size} pair. Returns empty text when the controller or
     * formatter is gone.
     */
    private String buildSummary() {
        if (controller == null) {
            return "";
        }
        String[] info = controller.getDisplayInfo();
        if (formatter == null) {
            return "";
        }
        return formatter.buildFileDetails(info);
    }

    private void ensureInflated() {
        if (!stubInflated) {
            inflateStub();
        }
    }

    /**
     * These public entry points forward to the controller and do nothing after release.
     */
    public void createFile(String name) {
        if (controller != null) {
            controller.createFile(name);
        }
    }

    public void openFile() {
        if (controller != null) {
            controller.openFile();
        }
    }

    private void editFile(final String content) {
        if (controller != null) {
            controller.editFile(content);
        }
    }

    /**
     * The host activity must call this from its own onActivityResult, or picker results are never
     * handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Leads to onConfirmDelete when a document is selected, otherwise to a noFileSelected message.
     */
    public void reportMissingUri() {
        if (controller != null) {
            controller.reportUri();
        }
    }

    /**
     * The positive button captures the content, which reaches the controller only when the user
     * confirms; cancel just dismisses. The two joined strings form the title, and saveMessage
     * forms the body.
     */
    public void showSaveDialog(final String content) {
        if (activity == null) return;

        String msg = activity.getResources().getString(ResourceIds.saveTitleStart) + " " + activity.getResources().getString(ResourceIds.saveTitleEnd);
        String title = activity.getResources().getString(ResourceIds.saveMessage);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_menu_save);
        builder.setTitle(msg);
        builder.setMessage(title);
        builder.setPositiveButton(ResourceIds.saveConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                editFile(content);
                dismissDialog(dialog);
            }
        });
        builder.setNegativeButton(ResourceIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.show();
        }
        // Full width is applied after show(). A failure is logged and the dialog stays as built.
        try {
            DialogWindowHelper.applyFullWidth(alertDialog);
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko setAlertMatchWrap1, EXCEPTION:" + e);
        }
    }

    /**
     * Confirming hides the panel and tells the listener without resetting stubInflated, so a later
     * setVisibility(true) shows the same panel again.
     */
    public void showClearDialog() {
        if (activity == null) return;

        String title = activity.getResources().getString(ResourceIds.clearTitle);
        String msg = activity.getResources().getString(ResourceIds.clearMessageStart) + " " + activity.getResources().getString(ResourceIds.clearMessageEnd);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(ResourceIds.clearConfirm, (dialog, which) -> {
            setLayoutVisible(false);
            listener.onPanelClosed();
            dismissDialog(dialog);
        });
        builder.setNeutralButton(ResourceIds.cancel, (dialog, which) -> dismissDialog(dialog));
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.show();
        }
        try {
            DialogWindowHelper.applyFullWidth(alertDialog);
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko setAlertMatchWrap12, EXCEPTION:" + e);
        }
    }

    /**
     * Only showing inflates. Hiding before the first show does nothing, since rootLayout is still
     * null.
     */
    public void setVisibility(boolean visible) {
        if (visible) {
            ensureInflated();
        }
        setLayoutVisible(visible);
    }

    /**
     * Ids map to listener calls as written: saveFileButton calls onShareTextClicked and
     * editFileButton calls onSaveAsClicked. The clear button opens a dialog here instead.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        if (listener == null) return;
        int id = v.getId();
        if (id == ViewIds.createFileButton) {
            listener.onCreateFileClicked();
        } else if (id == ViewIds.openFileButton) {
            listener.onOpenDocumentClicked();
        } else if (id == ViewIds.saveFileButton) {
            listener.onShareTextClicked();
        } else if (id == ViewIds.editFileButton) {
            listener.onSaveAsClicked();
        } else if (id == ViewIds.clearButton) {
            showClearDialog();
        }
    }

    /**
     * After this, controller callbacks that still arrive find a null listener or activity and
     * return.
     */
    public void release() {
        listener = null;
        if (controller != null) {
            controller.release();
        }
        controller = null;
        formatter = null;
        activity = null;
    }

    /**
     * For example, a successful save of notes.txt shows the fileSaved text, a newline and
     * notes.txt through showError. The name may be empty.
     */
    @Override
    public void onWriteResult(boolean success, String displayName) {
        if (activity == null) return;
        String message = success ? activity.getResources().getString(ResourceIds.fileSaved) : activity.getResources().getString(ResourceIds.fileNotSaved);
        message += "\n" + displayName;
        if (listener != null) {
            listener.showError(message);
        }
    }

    @Override
    public void onIntentReceived(Intent data) {
        if (listener != null) {
            listener.onIntentReceived(data);
        }
    }

    /**
     * The title joins two strings, and the body is the file's name and size summary above the
     * delete question. Deletion happens only from the positive button, through the controller,
     * which reports the outcome via onMessage.
     */
    @Override
    public void onConfirmDelete(final Uri uri) {
        if (activity == null || controller == null) return;
        String title = activity.getResources().getString(ResourceIds.delete) + " " + activity.getResources().getString(ResourceIds.deleteTitleEnd);
        String msg = buildSummary() + "\n" + activity.getResources().getString(ResourceIds.deleteQuestion);
        if (msg == null || msg.length() <= 0) {
            onMessage(ResourceIds.noFileDetails);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_menu_delete);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(ResourceIds.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteUri(uri);
                dismissDialog(dialog);
            }
        });
        builder.setNegativeButton(ResourceIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.show();
        }
        try {
            DialogWindowHelper.applyFullWidth(alertDialog);
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko setAlertMatchWrap2, EXCEPTION:" + e);
        }
    }

    /**
     * Controller messages map to listener calls: resource ids go to showErrorRes, error text to
     * showError2, and status text from onStatus to showError.
     */
    @Override
    public void onMessage(int resId) {
        if (listener != null) {
            listener.showErrorRes(resId);
        }
    }

    @Override
    public void onError(String errorInfo) {
        if (listener != null) {
            listener.showError2(errorInfo);
        }
    }

    @Override
    public void onStatus(String text) {
        if (listener != null) {
            listener.showError(text);
        }
    }
}
