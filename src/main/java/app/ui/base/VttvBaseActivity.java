/*
 * Base for the app's file screens, adding a text-file presenter, a toast sink, a microphone
 * permission helper and optional audio-focus handling to BaseActivity's setup.
 * BaseActivity.onCreate first runs the initVariablesPrefs override, which reads the folder mode
 * and flags from prefs. It later runs afterContentSet, which builds the toast sink, the permission
 * helper and the presenter in that order, then calls onSetupExtra. Presenter callbacks and menu
 * clicks become toasts, dialogs or calls to protected hooks, most of them empty, that subclasses
 * fill in. onDestroy releases these helpers before BaseActivity drops the toolbar and dialog
 * helper.
 */
package app.ui.base;

import app.files2.FileHelper;
import app.files2.StoragePaths;
import app.files2.TextFilePresenter;
import filebrowser.AboutDialog;
import app.filebrowser.FileBrowserFragment;
import filebrowser.PrivacyPolicyDialog;
import app.menu.MenuDialogFragment;
import app.menu.MenuItem2;
import app.resources.ResourceIds;
import app.model.TaskData;
import app.feedback.ToastSink;
import app.ui.AudioFocusHelper;
import app.ui.DialogWindowHelper;
import app.ui.MicPermissionHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.vttvfull.vttv.ui.VttvActivity;

import java.io.File;

/**
 * Clase base sencilla para las actividades del proyecto.
 */
public abstract class VttvBaseActivity extends BaseActivity
		implements TextFilePresenter.ViewCallback, MenuDialogFragment.OnItemClickListener,
		FileBrowserFragment.FileBrowserHost,
		AboutDialog.Listener, PrivacyPolicyDialog.Listener {

	/**
	 * Toast and message sink built in afterContentSet; showError2, showMessage, showViewMessage
	 * and setPrefsOption do nothing while it is null.
	 */
	private ToastSink prefsHelper;
	protected MicPermissionHelper permissionHelper;
	protected boolean hasPendingFlag;
	protected boolean isEnabledFlag = true;
	/**
	 * Set by initAds, which loadAdsSetting runs only when the audio-focus preference is on;
	 * stopAds clears it again.
	 */
	private AudioFocusHelper adsHelper = null;
	/**
	 * Written only by navigateTo and returned by getCurrentPath, so it stays null until the first
	 * navigateTo.
	 */
	private String selectedPath;
	protected TextFilePresenter storageController;
	protected boolean adsEnabled = false;
	/**
	 * Folder name handed to the presenter; initVariablesPrefs replaces the "1" default with
	 * prefs.getEncoding() before afterContentSet builds the presenter.
	 */
	protected String storageMode = "1";
	/**
	 * Folder the presenter reports after setFolderName; checkFileStorage reports it when it is not
	 * both readable and writable.
	 */
	protected File fileStorage;


	// ===================== UI RESULT HANDLERS =====================

	private void showShareResult(boolean success) {
		// True shows msgOn and false shows msgOff; both the single-file and the audio delete
		// callbacks report through here.
		if (success) {
			showErrorRes(ResourceIds.msgOn);
		} else {
			showErrorRes(ResourceIds.msgOff);
		}
	}

	private void checkFileStorage() {
		if (FileHelper.isReadWritable(fileStorage)) {
			logInfo("mFileStorageAndroid: " + fileStorage.getAbsolutePath());
		} else {
			logInfo("mFileStorageAndroid: NULL, not founded");
			// Reported twice, once through the toast sink and once through the dialog helper
			// toast; the sink already exists because afterContentSet builds it before the
			// presenter.
			showError2("Ops! file storage not founded");
			showError("Ops! file storage not founded");
		}
	}

	private void initAds() {
		// Losing audio focus is forwarded to the onAdsLoaded hook, which does nothing in this
		// class.
		adsHelper = new AudioFocusHelper(context, new AudioFocusHelper.FocusLossListener() {
			@Override
			public void onFocusLost() {
				onAdsLoaded();
			}
		});
		adsHelper.requestFocus();
	}

	private void releaseStorageController() {
		if (storageController != null) {
			storageController.release();
		}
		storageController = null;
	}

	private void releasePrefsHelper() {
		if (prefsHelper != null) prefsHelper.release();
		prefsHelper = null;
	}

	private void releasePermissionHelper() {
		permissionHelper = null;
	}

	private void dismissDialog(DialogInterface dialog) {
		try {
			// A failing dismiss is only logged, so the dialog button handler goes on.
			if (dialog != null) dialog.dismiss();
		} catch (Exception e) {
			logDebug("ko " + e);
		}
	}

	/**
	 * Most actions call beforeMenuAction first. The delete, rename, details and save rows,
	 * menuStorageAlt, menuFinish and the option ids skip it. An unknown id shows unknownMessage.
	 * The rows come from the file menu that onExtraAction opens.
	 */
	private void handleMenuAction(int id) {
		if (id == ResourceIds.menuStorage) {
			beforeMenuAction();
			onStorageAction();
		} else if (id == ResourceIds.MENU_NEW_FILE) {
			beforeMenuAction();
			onOpenActivity(activity);
		} else if (id == ResourceIds.MENU_SHARE_ALL_FILES) {
			beforeMenuAction();
			if (storageController != null) storageController.shareFileText();
		} else if (id == ResourceIds.menuShareDialog) {
			beforeMenuAction();
			showShareDialog("");
		} else if (id == ResourceIds.MENU_DELETE_FILE) {
			// getStorageOption returns 0 here; subclasses override it to change the option the
			// presenter receives.
			if (storageController != null) storageController.setPlayerOption(getStorageOption());
		} else if (id == ResourceIds.MENU_ADD_FILE_SAVE_AS) {
			if (storageController != null) storageController.openTextFile();
		} else if (id == ResourceIds.menuExtra) {
			beforeMenuAction();
			onExtraAction();
		} else if (id == ResourceIds.MENU_INFO_FILE) {
			if (storageController != null) {
				// The search query goes to editFile only while the toolbar is in temporal view;
				// otherwise editFile gets the empty string.
				if (isTemporalView()) {
					storageController.editFile(getSearchQuery());
				} else {
					storageController.editFile("");
				}
			}
		} else if (id == ResourceIds.menuStorageAlt) {
			// Same target as menuStorage, but the beforeMenuAction hook is skipped.
			onStorageAction();
		} else if (id == ResourceIds.menuFinish) {
			onFinishAction();
		} else if (id == ResourceIds.MENU_SAVE_FILE) {
			if (storageController != null) storageController.stopRecording();
		} else if (id == ResourceIds.MENU_ADD_FILE_AND_CLOSE_DIALOG) {
			beforeMenuAction();
			onMenuAction();
		} else if (id == ResourceIds.menuFinishToMain) {
			beforeMenuAction();
			finishToMain();
		} else if (id == ResourceIds.optionA) {
			onOptionAction(ResourceIds.optionA);
		} else if (id == ResourceIds.optionB) {
			onOptionAction(ResourceIds.optionB);
		} else if (id == ResourceIds.optionC) {
			onOptionAction(ResourceIds.optionC);
		} else if (id == ResourceIds.optionD) {
			onOptionAction(ResourceIds.optionD);
		} else if (id == ResourceIds.optionE) {
			onOptionAction(ResourceIds.optionE);
		} else {
			showErrorRes(ResourceIds.unknownMessage);
		}
	}

	// ===================== INIT HELPERS (un solo sitio cada uno) =====================

	// ===================== TEXT =====================
	private void initStorageController() {
		// Depends on prefs from BaseActivity.initPrefs and on storageMode from initVariablesPrefs,
		// both assigned earlier in onCreate.
		storageController = new TextFilePresenter(activity, resources, prefs, new StoragePaths(context), this);
		storageController.setFolderName(storageMode);
		fileStorage = storageController.getFolder();
		checkFileStorage();
	}

	private void initPrefsHelper() {
		prefsHelper = new ToastSink(activity);
	}

	private void initPermissionHelper() {
		if (permissionHelper != null) permissionHelper = null;
		permissionHelper = new MicPermissionHelper(activity, resources);
	}


	@Override
	public void onExitConfirmed() {
		super.onExitConfirmed();
	}

	protected void showShareDialog(final String shareText) {

		// Example: showShareDialog("") from the share menu row labels the positive button
		// menuShareDialog; any non-empty text labels it shareTextOption.
		int titleRes = ResourceIds.shareTextOption;
		if (shareText == null || shareText.length() <= 0)
			titleRes = ResourceIds.menuShareDialog;

		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(android.R.drawable.ic_menu_share);
			builder.setTitle(ResourceIds.shareDialogTitle);
			builder.setMessage(ResourceIds.shareDialogMessage);
			builder.setNegativeButton(ResourceIds.cancelButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(dialog);
				}
			});
			builder.setPositiveButton(titleRes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The text goes to onShareAction, whose default ignores it and shares
							// the presenter's current file.
							onShareAction(shareText);
							dismissDialog(dialog);
						}
					});

			AlertDialog alert = builder.create();
			if (alert != null) {
				alert.show();
				// Widens the dialog once it is on screen.
				DialogWindowHelper.applyFullWidth(alert);
			}
		}
	}

	@Override
	public void openPrivacyPolicy() {
		String offsetText = "0";
		if (prefs != null)
			offsetText = prefs.getOffsetValue();
		PrivacyPolicyDialog.show((AppCompatActivity) activity, offsetText);
	}

	@Override
	public void onDescriptionShown(String textResult) {
		onTextResult(textResult);
	}

	public void onPlayRequested(File file) {
		if (storageController != null) storageController.openAudioFile(file);
	}

	@Override
	public void setAudioFile(File file) {

	}

	/**
	 * Rows of the colour theme list carry no id: the picked theme is stored, as on the settings
	 * screen, and the screen starts again with it.
	 */
	@Override
	public void onItemClick(MenuItem2 item, int position) {
		// Rows with id 0 come from the theme list, so position is the index of the chosen theme;
		// recreate() runs onCreate again, which rereads the preferences.
		if (item.getId() == 0) {
			if (prefs != null) prefs.setVolumeLevel(position);
			recreate();
			return;
		}
		handleMenuAction(item.getId());
	}

	public void onDeleteRequested(File file) {
		if (storageController != null) storageController.setAudioFile(file);
	}

	@Override
	public void onTaskUpdate(TaskData data) {}

	@Override
	protected void initVariablesPrefs() {
		super.initVariablesPrefs();
		// Relies on BaseActivity.initPrefs having assigned prefs, which onCreate does just before
		// calling this.
		storageMode = prefs.getEncoding();
		logInfo("initVariablesPrefsHelp, mPrefFileStorageIntern " + storageMode);
		hasPendingFlag = prefs.isOverlay();
		isEnabledFlag = prefs.isLoopEnabled();
	}

	@Override
	public void showSavedFile(File f, String path) {

	}

	public File getStorageFile() {
		// Null when the presenter was never built, as when onCreate stopped at an intent check, or
		// after onDestroy has released it.
		if (storageController != null)
			return storageController.getNewGrabadoraFile();
		return null;
	}

	@Override
	public void onSingleFileDeleted(boolean isOnResumeFlag) {
		// A successful delete first resets the title and the selected file through onFlagChanged,
		// then reports msgOn.
		if (isOnResumeFlag) {
			onFlagChanged();
		}
		showShareResult(isOnResumeFlag);
	}

	@Override
	public void onRefresh() {
		onResumeExtra();
	}

	protected void stopAds() {
		// Focus is released only when the setting had enabled it, but adsHelper is dropped either
		// way; release errors are logged.
		if (adsEnabled) {
			try {
				if (adsHelper != null) adsHelper.releaseFocus();
			} catch (Exception e) {
				logDebug("ko " + e);
			}
		}
		adsHelper = null;
	}

	public void showError2(String error) {
		if (prefsHelper != null) prefsHelper.toast(error);
	}

	@Override
	public void showShareText(String text) {
		onTextResult(text);
	}

	public void onAcceptPressed() {

	}

	@Override
	public void onAudioDeleted(boolean bloqueado) {
		showShareResult(bloqueado);
	}

	protected ToastSink getPrefsHelper() {
		return prefsHelper;
	}

	protected int getStorageOption() {
		return 0;
	}

	@Override
	public void onRenameResult(boolean isOnResumeFlag) {
		if (isOnResumeFlag) {
			showErrorRes(ResourceIds.resultOk);
		} else {
			showErrorRes(ResourceIds.resultFail);
		}
	}

	protected void loadAdsSetting() {
		// Reads the audio-focus preference, which stays false without prefs; focus is requested
		// only when it is on.
		if (prefs != null)
			adsEnabled = prefs.isAudioFocus();
		if (adsEnabled)
			initAds();
	}

	@Override
	public void showMessage(String message, boolean shortDuration) {
		if (prefsHelper != null) prefsHelper.showMessage(message, shortDuration);
	}

	public void onShareRequested(File file) {
		if (storageController != null) storageController.shareFileAudio2(file);
	}

	protected void onSetupExtra() {

	}

	@Override
	public void onFileChanged(File f) {

	}

	protected void onTextResult(String resultText) {

	}

	protected void onClose2() {
		String defaultTitle = "";
		String defaultMessage = "";
		if (resources != null)
			defaultTitle = resources.getString(ResourceIds.defaultTitle);
		if (messageBuilder != null)
			defaultMessage = messageBuilder.getTermsText();
		showDialogStrings(defaultTitle, defaultMessage);
	}

	@Override
	public void onErrorText(String text) {
		showError(text);
	}

	@Override
	public void onErrorRes(int resId) {
		showErrorRes(resId);
	}

	/**
	 * Add and paste of the insert-text browser; screens without an editor ignore them.
	 */
	@Override
	public void onAdd() {
	}

	@Override
	public void onPaste() {
	}

	protected void onFinishAction() {
	}

	public void showViewMessage(int messageId, boolean shortDuration) {
		if (prefsHelper != null) prefsHelper.showViewOption(messageId, shortDuration);
	}

	@Override
	public void onDeleteDone() {

	}

	protected void finishToMain() {
		// The exit callback runs before the main screen starts and this activity finishes.
		onExitConfirmed();
		VttvActivity.start(activity);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only when skipCount, read from prefs in BaseActivity.initPrefs, is 0 is the default
		// option pushed to the toast sink on each configuration change; failures are only logged.
		if (skipCount == 0) {
			try {
				setPrefsOption(ResourceIds.prefsOptionDefault);
			} catch (Exception e) {
				logDebug("KO e " + e.toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases this class's helpers before super.onDestroy drops the toolbar and dialog
		// helper.
		stopAds();
		releaseStorageController();
		releasePermissionHelper();
		releasePrefsHelper();

		super.onDestroy();
	}


	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		// The helper sees the grant results before the default handling in super.
		if (permissionHelper != null)
			permissionHelper.onPermissionResult(requestCode, grantResults);

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void afterContentSet(Bundle savedInstanceState) {
		// super builds and binds the toolbar and runs onPostContentSet before the helpers below
		// exist, so an onPostContentSet override cannot use the presenter or the toast sink.
		super.afterContentSet(savedInstanceState);

		initPrefsHelper();
		initPermissionHelper();
		// The presenter follows the toast sink so checkFileStorage can toast through it;
		// onSetupExtra runs last, with every helper built.
		initStorageController();
		onSetupExtra();
	}

	/**
	 * pasa al prefsHelper
	 */
	public void setPrefsOption(int opcion) {
		if (prefsHelper != null) prefsHelper.setOption(opcion);
	}

	protected void onOptionAction(int id) {
	}

	public String getCurrentPath() {
		return selectedPath;
	}

	@Override
	protected void onFlagChanged() {
		// Runs from BaseActivity.showTitle for a null or empty title and after a successful single
		// delete; it restores the layout's title and clears the presenter's file.
		setTitleRes(getTitleResId());
		if (toolbarController != null) toolbarController.clearTitle();
		if (storageController != null) storageController.setFile(null);
	}

	protected void onExtraAction() {
	}

	protected void onResumeExtra() {

	}

	protected void onShareAction(String text) {
		if (storageController != null) storageController.shareFile();
	}

	public void navigateTo(String path) {
		selectedPath = path;
	}

	protected void onStorageAction() {
	}

	@Override
	public void onReset() {

	}

	@Override
	public void openAbout2() {
		String stepVal = "0";
		if (prefs != null) stepVal = prefs.getStepValue();
		AboutDialog.show((AppCompatActivity) activity, stepVal);
	}


	/**
	 * Runs before most menu actions in handleMenuAction and does nothing here; the empty hooks
	 * below are likewise for subclasses to override.
	 */
	protected void beforeMenuAction() {

	}

	protected void onAdsLoaded() {

	}


	protected void onOpenActivity(Activity activity) {

	}

	protected void onMenuAction() {

	}


	@Override
	public void onFolderDetected() {

	}


	protected void clearStoredValues() {
		if (prefs != null) {
			// Resets the three stored patterns to empty strings; without prefs nothing changes.
			prefs.setMatchPattern("");
			prefs.setTitlePattern("");
			prefs.setFilterText("");
		}
	}
}
