/*
 * Drives the copy and move panel of a file-explorer activity and the tasks behind it. beginCopy or
 * beginMove sets one pending mode. Row clicks through onRowClicked then pick a source file, while
 * directories are opened instead. The copy/move button validates the source, asks
 * ExplorerCallbacks for a destination and starts a CopyFileTask or MoveFileTask. An activity
 * result with request code 40 instead copies a picked content Uri into the current folder through
 * UriCopyTask. Task results arrive through the implemented listener interfaces, which store
 * pendingResultFile. onPendingResultHandled later resets the panel and has the host select that
 * file. release cancels every task and drops all references, so the listener null checks stop
 * later callbacks from reaching the host.
 */
package com.valrelin.vttvfull.explorer.ui;

import app.ui.FileNameUtils;
import app.ui.CommonUtils;

import app.resources.ColorRes2;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import app.filepicker.FileIntents;
import app.filetransfer.CopyFileTask;
import app.filetransfer.MoveFileTask;
import io.task.BaseTask;
import io.task.UriCopyTask;
import app.model.TaskData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Copy / Move handling.
 *
 * Responsibilities:
 * - managing copy/move UI state
 * - selecting source files
 * - copy/move destination selection
 * - executing CopyFileTask / MoveFileTask / UriCopyTask
 * - activity result handling
 */
public class FileCopyMoveHandler
    implements CopyFileTask.CopyListener,
    UriCopyTask.UriCopyListener,
    MoveFileTask.MoveListener {

  /**
   * Implemented by the hosting screen to supply folders, show messages and update the file list on
   * this handler's behalf.
   */
  public interface ExplorerCallbacks {
    File getCurrentDirectory();

    File getDestinationDir();

    void showErrorRes(int messageResId);

    void showError(String message);

    void showCopyMoveOptions();

    void onCopyMoveCancelled();

    void refreshItemAt(int position);

    void selectPendingFile(File file);

    void cancelSelection();

    void openFolder(File folder);

    void onCopyUriDataReady();

    void onButtonBound(Button button);
  }

  private final String tag = getClass().getSimpleName();

  private Activity activity;

  private Context appContext;

  private Resources resources;

  private ExplorerCallbacks listener;

  /**
   * Source file selected for copy or move.
   */
  private File sourceFile;

  /**
   * Source row position for item update after copy/move.
   */
  private int sourcePosition;

  /**
   * At most one of the two flags is true; beginCopy or beginMove sets it, and starting a task or
   * cancelling clears it.
   */
  private boolean copyPending;

  private boolean movePending;

  /**
   * File produced by the last finished task, kept until onPendingResultHandled consumes it.
   */
  private File pendingResultFile;

  /**
   * Copy/Move status UI.
   */
  private RelativeLayout container;

  private Button copyMoveButton;

  private TextView statusText;

  /**
   * Text color the status view had at bind time, restored by showNormalStatus.
   */
  private int defaultColor;

  /**
   * Replaced in bindViews with the copy_move_highlight resource color.
   */
  private int errorColor = Color.GREEN;

  /**
   * Limits the scale-in animation in showProgress to its first call.
   */
  private boolean firstStatusUpdate = true;

  private CopyFileTask copyTask;

  private MoveFileTask moveTask;

  private UriCopyTask copyUriTask;

  protected void logInfo(String info) {
    CommonUtils.logInfo(tag, info);
  }

  protected void logError(String err) {
    CommonUtils.logDebug(tag, err);
  }

  /**
   * Views are looked up at construction, so any view the activity lacks stays null and updates to
   * it are skipped.
   */
  FileCopyMoveHandler(Activity activity,
                      Context appContext,
                      Resources resources,
                      ExplorerCallbacks listener) {
    this.activity = activity;
    this.appContext = appContext.getApplicationContext();
    this.resources = resources;
    this.listener = listener;
    bindViews();
  }

  void release() {
    // The Uri task is cancelled and detached, and the copy and move tasks are cancelled and
    // cleared before the references are nulled.
    cancelAllTasks();
    cancelCopyTask();
    cancelMoveTask();
    listener = null;
    resources = null;
    appContext = null;
    activity = null;
  }

  /**
   * No source is set here; it comes from the next file row clicked while copyPending is true.
   */
  void beginCopy(String title) {
    copyPending = true;
    movePending = false;
    showProgress(title);
  }

  /**
   * Unlike copy, a move gets its source directly, and the panel shows the file name with its
   * timestamp stripped.
   */
  void beginMove(File sourceFile,  int sourcePosition) {
    movePending = true;
    copyPending = false;
    this.sourceFile = sourceFile;
    this.sourcePosition = sourcePosition;

    setContainerVisible(true);
    showMoveStatus(FileNameUtils.stripTimestamp(sourceFile.getName()));
  }

  void onActivityResult(int requestCode, int resultCode, Intent data) {

    logInfo("onActivityResult");

    // Only request code 40 with RESULT_OK is handled; any other result is ignored.
    if (requestCode == 40
        && resultCode == Activity.RESULT_OK) {

      copyContentUri(FileIntents.getUri(data),
          FileIntents.getFileName(appContext, data));
    }
  }

  void onRowClicked(File absPath, int clickPosition) {

    logInfo("onClickRow");

    // A missing path reports file_not_found and stops; an existing file becomes the source; a
    // directory is opened in the host.
    if (rejectMissingFile(absPath))
      return;

    if (!absPath.isDirectory()) {
      selectFile(absPath, clickPosition);
      return;
    }

    if (listener != null)
      listener.openFolder(absPath);
  }

  void onPendingResultHandled() {

    logInfo("onHandleList");

    // The panel is reset first, and then the host selects the result file and ends its selection
    // mode.
    if (pendingResultFile != null) {
      onCancelCopyMoveClicked();

      if (listener != null) {
        listener.selectPendingFile(pendingResultFile);
        listener.cancelSelection();
      }
    }

    pendingResultFile = null;
  }

  @Override
  public void onCopyError() {
    if (activity != null) {
      // The error is shown on the UI thread, and nothing happens once release has cleared the
      // activity.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.showErrorRes(ResourceIds.copy_failed);
          }
        }
      });
    }
  }

  @Override
  public void onMoved(TaskData moveTaskData) {

    logInfo("onPostExecuteMoveFileTaskListener");

    // The message resource comes from the task data, and the source row is refreshed even when the
    // data is null.
    if (moveTaskData != null) {
      if (listener != null)
        listener.showErrorRes(moveTaskData.getMessageRes());
      pendingResultFile = moveTaskData.getResultFile();
    }

    if (listener != null)
      listener.refreshItemAt(sourcePosition);
  }

  @Override
  public void onCopied(TaskData copyTaskData) {

    logInfo("onPostExecuteCopyMyItemsListenerTask");

    // pendingResultFile is stored only while a listener is attached; null or unsuccessful data
    // shows copy_failed.
    if (copyTaskData != null && copyTaskData.isSuccess()) {
      if (listener != null) {
        listener.showErrorRes(ResourceIds.copy_done);
        pendingResultFile = copyTaskData.getResultFile();
        listener.refreshItemAt(sourcePosition);
      }
      return;
    }

    if (listener != null)
      listener.showErrorRes(ResourceIds.copy_failed);
  }

  @Override
  public void onCopyFinished(TaskData copyData) {

    logInfo("onPostExecuteTaskCopyUriData");

    // Results that arrive after the activity is gone are dropped.
    if (CommonUtils.isActivityGone(activity))
      return;

    // Only a copy that succeeded is announced and selected; open and write failures are reported
    // through onCopyError.
    if (copyData == null || !copyData.isSuccess())
      return;

    if (listener != null)
      listener.showErrorRes(ResourceIds.copy_done);

    if (copyData != null) {
      pendingResultFile = copyData.getFile();

      if (listener != null)
        listener.onCopyUriDataReady();
    }
  }

  // Button events

  void onCopyMoveClicked() {

    logInfo("onClickBtnCopyMove");

    // A copy or move needs a selected source that is a regular file; directories are refused.
    if (sourceFile == null) {
      if (listener != null)
        listener.showErrorRes(ResourceIds.no_file_selected);
      return;
    }

    if (sourceFile.isDirectory()) {
      if (listener != null)
        listener.showErrorRes(ResourceIds.folder_not_allowed);
      return;
    }

    onDestinationSelected();
  }

  void onCancelCopyMoveClicked() {

    logInfo("onClickBtnCancelCopyMoveStaff");

    // The listener is told only here, not in cancelCopyMove, which also runs from
    // onPendingResultHandled.
    cancelCopyMove();

    if (listener != null)
      listener.onCopyMoveCancelled();
  }

  void cancelCopyMove() {

    logInfo("cancelCopyMove");

    // Clears both modes and the source, cancels all three tasks and hides the panel.
    copyPending = false;
    movePending = false;
    sourceFile = null;

    cancelAllTasks();
    cancelCopyTask();
    cancelMoveTask();
    clearStatus();
  }

  // Status UI

  private void showProgress(String actionText) {

    setContainerVisible(true);
    setButtonText(actionText);

    if (firstStatusUpdate) {
      CommonUtils.scaleInButton(copyMoveButton);
      firstStatusUpdate = false;
    }

    // The status line combines status_title_start and status_title_end with a space.
    setStatusText(buildStatusTitle());
  }

  private void setButtonText(String text) {
    if (copyMoveButton != null)
      copyMoveButton.setText(text);
  }

  private void setContainerVisible(boolean visible) {
    if (container != null) {
      if (visible)
        container.setVisibility(View.VISIBLE);
      else
        container.setVisibility(View.GONE);
    }
  }

  private String buildStatusTitle() {
    return resources.getString(ResourceIds.status_title_start)
        + " "
        + resources.getString(ResourceIds.status_title_end);
  }

  private void setStatusText(String text) {
    if (statusText != null)
      statusText.setText(text);
  }

  /**
   * Used for file names, so a selected file stands out in the highlight color.
   */
  private void showErrorStatus(String text) {
    if (statusText != null) {
      statusText.setText(text);
      statusText.setTextColor(errorColor);
    }
  }

  private void showNormalStatus(String text) {
    if (statusText != null) {
      statusText.setText(text);
      statusText.setTextColor(defaultColor);
    }
  }

  private void showStatus(String title, String buttonText) {
    setButtonText(buttonText);
    // Unlike showProgress, this animates the button on every call.
    CommonUtils.scaleInButton(copyMoveButton);
    showErrorStatus(title);
  }

  private void showCopyStatus(String fileName) {
    showStatus(
        fileName,
        resources.getString(ResourceIds.copy)
            + " "
            + resources.getString(ResourceIds.copy_move_suffix));
  }

  private void showMoveStatus(String fileName) {
    showStatus(
        fileName,
        resources.getString(ResourceIds.move)
            + " "
            + resources.getString(ResourceIds.copy_move_suffix));
  }

  /**
   * Restores the default color with empty text before hiding the panel.
   */
  private void clearStatus() {
    showNormalStatus("");
    setContainerVisible(false);
  }

  // File actions

  private void selectFile(File absPath, int clickPosition) {

    // The selection is recorded even when no mode is pending; the panel and options only update in
    // copy or move mode.
    sourceFile = absPath;
    sourcePosition = clickPosition;

    String name = absPath.getName();

    if (copyPending) {
      showCopyStatus(FileNameUtils.stripTimestamp(name));

      if (listener != null)
        listener.showCopyMoveOptions();
    } else if (movePending) {
      showMoveStatus(FileNameUtils.stripTimestamp(name));

      if (listener != null)
        listener.showCopyMoveOptions();
    }
  }

  private void onDestinationSelected() {

    File destination = listener != null ?
        listener.getDestinationDir() : null;

    if (destination != null) {
      logInfo("dst " + destination.getAbsolutePath());

      clearStatus();

      // The pending flag is cleared before the task starts, so clicking again with the same source
      // and destination clears the status but starts no second task.
      if (copyPending) {
        copyPending = false;
        startCopyTask(destination);
      } else if (movePending) {
        movePending = false;
        startMoveTask(destination);
      }

      return;
    }

    // With no destination, the user gets a three-part message ending in a hint on a new line.
    String msg =
        resources.getString(ResourceIds.no_destination_start)
            + " "
            + resources.getString(ResourceIds.no_destination_middle)
            + ".\n"
            + resources.getString(ResourceIds.no_destination_hint);

    if (listener != null)
      listener.showError(msg);
  }

  private void copyContentUri(Uri uri, String filName) {

    String msg = "copyContentUriToFile";
    logInfo(msg);

    File curDir = listener != null ?
        listener.getCurrentDirectory() : null;

    if (curDir == null) {
      if (listener != null)
        listener.showErrorRes(ResourceIds.no_current_folder);
      return;
    }

    String absPath = curDir.getAbsolutePath();
    // File.getName drops any path in the picked name, so "../x.txt" becomes "x.txt" before a
    // timestamp is added and the result is joined to the current folder.
    if (filName != null) {
      filName = new File(filName).getName();
    }
    filName = FileNameUtils.addTimestampToFileName(filName);
    absPath = absPath + File.separator + filName;
    logError("absPath " + absPath);

    File outFile = new File(absPath);
    // The canonical parent must be the current folder itself; a name that would resolve elsewhere
    // is refused.
    if (!isInsideFolder(outFile, curDir)) {
      if (listener != null)
        listener.showError("Invalid file name");
      return;
    }
    boolean fileExists;

    // Here a failed existence check counts as not existing, so the copy goes ahead.
    try {
      fileExists = outFile.exists();
    } catch (Exception ex) {
      logError("ko " + ex);
      fileExists = false;
    }

    if (fileExists) {
      if (listener != null)
        listener.showError("File already exists");
      return;
    }

    startCopyUriTask(new TaskData(outFile, uri));
  }

  private void startCopyUriTask(TaskData taskData) {

    // The result callback shows copy_uri_message, while this handler, as the last argument, also
    // receives onCopyFinished and onCopyError.
    copyUriTask = new UriCopyTask(
        activity.getContentResolver(),
        taskData,
        new BaseTask.ResultCallback() {
          @Override
          public void onResult(TaskData result) {
            if (listener != null)
              listener.showErrorRes(ResourceIds.copy_uri_message);
          }
        },
        this);
    copyUriTask.execute();
  }

  private void startCopyTask(File destination) {

    File source = sourceFile;
    TaskData taskData = new TaskData(source,  destination);

    // Any earlier copy task is cancelled before its field is replaced.
    cancelCopyTask();

    copyTask = new CopyFileTask(taskData, this);
    copyTask.execute();
  }

  private void startMoveTask(File destination) {
    logInfo("initMoveTask");
    File src = sourceFile;
    TaskData taskData = new TaskData(src,  destination);

    cancelMoveTask();
    moveTask = new MoveFileTask(taskData, this);
    moveTask.execute();
  }

  /**
   * Cancelling and then nulling makes repeated calls do nothing.
   */
  private void cancelCopyTask() {
    if (copyTask != null) {
      copyTask.cancelTask();
    }
    copyTask = null;
  }

  private void cancelMoveTask() {
    if (moveTask != null) {
      moveTask.cancelTask();
    }
    moveTask = null;
  }

  /**
   * Deals only with the Uri task: it is cancelled, its listener is cleared and the field is
   * nulled.
   */
  private void cancelAllTasks() {
    cancelCopyUriTask();
    if (copyUriTask != null) {
      copyUriTask.clearListener();
    }
    copyUriTask = null;

  }

  private void cancelCopyUriTask() {
    // cancel(true) is skipped when the task already reports itself cancelled.
    if (copyUriTask != null && !copyUriTask.isCancelled()) {
      copyUriTask.cancel(true);
    }
  }

  // UI binding and helpers

  private void bindViews() {
    container = activity.findViewById(ViewIds.copy_move_container);

    copyMoveButton = activity.findViewById(ViewIds.copy_move_button);

    // The host sees each button before its click handler is set, and it also sees null if the view
    // is missing.
    if (listener != null)
      listener.onButtonBound(copyMoveButton);

    if (copyMoveButton != null) {
      copyMoveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onCopyMoveClicked();
        }
      });
    }

    statusText =
        activity.findViewById(ViewIds.copy_move_status);

    if (statusText != null)
      defaultColor = statusText.getCurrentTextColor();

    errorColor = CommonUtils.getColorCompat(
        activity.getApplicationContext(), ColorRes2.copy_move_highlight);

    Button cancelCopyMoveButton = activity.findViewById(ViewIds.cancel_copy_move_button);
    if (listener != null)
      listener.onButtonBound(cancelCopyMoveButton);
    if (cancelCopyMoveButton != null) {
      cancelCopyMoveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onCancelCopyMoveClicked();
        }
      });
    }
  }

  private boolean rejectMissingFile(File absPath) {
    if (!fileExists(absPath)) {
      if (listener != null)
        listener.showErrorRes(ResourceIds.file_not_found);
      return true;
    }
    return false;
  }

  /**
   * Canonical paths resolve "." and ".." and symbolic links; only direct children match, so
   * /a/b/c.txt against folder /a gives false. An IOException also gives false.
   */
  private boolean isInsideFolder(File file, File folder) {
    try {
      File parent = file.getCanonicalFile().getParentFile();
      return parent != null && parent.equals(folder.getCanonicalFile());
    } catch (IOException ex) {
      logError("ko " + ex);
      return false;
    }
  }

  private boolean fileExists(File file) {
    // A null file counts as missing.
    if (file == null)
      return false;
    // A failed check counts as existing.
    boolean fileExists = true;
    try {
      fileExists = file.exists();
    } catch (Exception ex) {
      logError("ko " + ex);
    }
    return fileExists;
  }
}
