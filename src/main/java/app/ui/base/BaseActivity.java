package app.ui.base;

import app.navigation.ToolbarController;
import publicity.PublicityActivity;
import app.ui.CommonUtils;
import app.ui.DialogHelper;
import app.ui.ThemeHelper;
import app.ui.TtsPreferences;
import app.ui2.MessageBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Clase base para las actividades, contiene inicializaciones comunes y
 * metodos de utilidad.
 */
public abstract class BaseActivity extends PublicityActivity
		implements ToolbarController.ToolbarListener {

	private DialogHelper dialogHelper;
	protected MessageBuilder messageBuilder;
	protected Context context;
	protected Activity activity;
	protected Resources resources;
	protected Intent intent;
	protected int skipCount;
	protected boolean overlayEnabled;
	protected ToolbarController toolbarController;
	protected ThemeHelper themeHelper;
	protected String volumeText = "0";

	protected TtsPreferences prefs;
	/**
	 * Uses the runtime class, so log lines carry the subclass name.
	 */
	private final String tag = getClass().getSimpleName();

	// ===================== SETUP (un solo sitio cada uno) =====================

	private void initHelpers() {
		logInfo("BASE initMyHelpers");
		if (messageBuilder != null)
			messageBuilder = null;
		messageBuilder = new MessageBuilder(resources);
		dialogHelper = new DialogHelper(activity, context);
	}

	private void initPrefs() {
		if (prefs != null)
			prefs = null;
		// Built from the application context rather than the activity.
		prefs = new TtsPreferences(getApplicationContext(), getResources());
		skipCount = prefs.getSkipCount();
		volumeText = prefs.getVolumeText();
	}

	private void initPublicityUi() {
		logInfo("initPublicityUiOnCreateEnd BaseActivity AFTER afterSetMyContentView");
		// Runs after afterContentSet. The pro text is empty when messageBuilder is null.
		initPublicity(activity, getProText());// publicidad com;
	}

	private void initThemeHelper() {
		if (themeHelper != null)
			themeHelper = null;
		themeHelper = new ThemeHelper(this);
		themeHelper.applyTheme(skipCount, volumeText);
	}

	private void initToolbar() {
		toolbarController = new ToolbarController(
				(AppCompatActivity) activity,
				hasSidePanel(),
				getTitleResId(),
				this);
		toolbarController.bind();
	}

	private String getProText() {
		return messageBuilder != null ? messageBuilder.getProText() : "";
	}

	/**
	 * Muestra un dialog con un recurso de mensaje.
	 */
	public void showDialogPair(int titleId, int messageId) {
		if (dialogHelper != null)
			dialogHelper.showDialogResources(titleId, messageId);
	}

	/**
	 * Maneja un Intent especializado. Si se maneja, no se sigue configurando la
	 * actividad normalmente.
	 */
	protected boolean canUseAbsolutePath(Activity activity, Intent intent) {
		return false;
	}

	/**
	 * Maneja un Intent especializado. Si se maneja, no se sigue configurando la
	 * actividad normalmente.
	 */
	protected boolean isKillRequested(Activity activity, Intent intent) {
		return false;
	}

	/**
	 * Maneja un Intent especializado. Si se maneja, no se sigue configurando la
	 * actividad normalmente.
	 */
	protected boolean checkIntentRedirect(Activity activity, Intent intent) {
		return false;
	}

	/**
	 * Muestra un dialog con titulo y mensaje personalizados.
	 */

	public void showDialogMessage(int titleId, String strMsg) {
		if (dialogHelper != null)
			dialogHelper.showDialogWithMessage(titleId, strMsg);
	}

	public void updateTitleWithQuery(String title) {
		if (toolbarController != null)
			toolbarController.updateTitle(title, getSearchQuery());
	}

	protected void onPostContentSet() {
	}

	public void applyImageButtonBackground(ImageButton btn) {
		if (themeHelper != null)
			themeHelper.setImageButtonBackground(btn, context);
	}

	protected void initVariablesPrefs() {
		logInfo("BASE initVariablesPrefsHelp");
		if (prefs != null)
			overlayEnabled = prefs.isOverlay();
	}

	/**
	 * Indica si la toolbar está en modo vista temporal.
	 */
	protected boolean isTemporalView() {
		return toolbarController != null && toolbarController.isTemporalView();
	}

	/**
	 * Devuelve el título actual mostrado en la toolbar.
	 */
	public String getRecordingName() {
		return toolbarController != null ? toolbarController.getTitle() : "";
	}

	protected void logInfo(String msg) {
		CommonUtils.logInfo(tag, msg);
	}

	protected void logDebug(String msg) {
		CommonUtils.logDebug(tag, msg);
	}

	protected void logVerbose(String msg) {
		CommonUtils.logVerbose(tag, msg);
	}

	/**
	 * Callback del toolbar cuando se pulsa el título.
	 */
	@Override
	public void onTitleClick() {
		onTitleClicked();
	}

	protected void onTitleClicked() {
		//Para sobrecargar
	}

	/**
	 * Callback del toolbar cuando se mantiene pulsado el título.
	 */
	@Override
	public void onTitleLongClick() {
		onTitleLongClicked();
	}


	protected void onTitleLongClicked() {
	}

	protected void setTitleRes(int titleId) {
		if (toolbarController != null) toolbarController.setTitleRes(titleId);
	}


	public void showErrorRes(int resId) {
		if (dialogHelper != null) dialogHelper.showToastResource(resId);
	}


	public void showError(String msg) {
		if (dialogHelper != null) dialogHelper.showToast(msg);
	}


	public void showToastOnUiThread(final String msg) {
		if (dialogHelper != null) dialogHelper.showToastOnUiThread(msg);
	}

	protected void setToolbarTitle(String title) {
		if (toolbarController != null) toolbarController.setTitle(title);
	}

	public void onButtonBound(Button btn) {
		if (themeHelper != null)
			themeHelper.setButtonBackground(btn, context);
	}

	/**
	 * Notifica que se ha pulsado el boton del logo en la toolbar.
	 */
	@Override
	public void onHomeClick() {
		logInfo("onClickAndroidHome");
		getOnBackPressedDispatcher().onBackPressed();
	}

	// ===================== LIFECYCLE =====================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logVerbose("onCreate (after super) BaseActivity ");

		intent = getIntent();
		activity = this;
		context = getApplicationContext();
		resources = getResources();
		// Checked in order kill request, absolute path, redirect, and the first true stops
		// onCreate. Prefs, theme, helpers, content view and toolbar are then never set, so every
		// helper field stays null. That is why the public methods check for null.
		if (isKillRequested(activity, intent) ||
				canUseAbsolutePath(activity, intent) ||
				checkIntentRedirect(activity, intent)) {
			return;
		}
		// Order matters: the theme reads skipCount and volumeText from prefs. initVariablesPrefs
		// sets overlayEnabled, which beforeContentSet reads. Helpers exist before the layout, and
		// the toolbar is bound in afterContentSet once the views exist.
		initPrefs();
		if (prefs != null)
			prefs.applyOrientation(activity);
		initThemeHelper();
		initVariablesPrefs();
		initHelpers();
		beforeContentSet();
		// finish() does not end this method. afterContentSet and initPublicityUi still run after a
		// failed setContentView.
		try {
			setContentView(getLayoutResId());
		} catch (Exception e) {
			logDebug("ko " + e);
			finish();
		}
		afterContentSet(savedInstanceState);

		initPublicityUi();
	}

	@Override
	protected void onDestroy() {
		// The toolbar is released and both references are cleared before super.onDestroy. Later
		// calls through the helper methods then do nothing.
		if (toolbarController != null)
			toolbarController.release();
		toolbarController = null;
		dialogHelper = null;
		super.onDestroy();
	}

	// ===================== MENU =====================

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar gets the first chance to consume the home item.
		if (toolbarController != null && toolbarController.onHomeSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	protected abstract int getLayoutResId();

	protected abstract int getTitleResId();

	protected abstract boolean hasSidePanel();

	protected void afterContentSet(Bundle savedInstanceState) {
		logInfo("BASE afterSetMyContentView");
		initToolbar();
		onPostContentSet();
	}

	protected void beforeContentSet() {
		logInfo("BASE beforeSetMyContentView");
		// overlayEnabled is already loaded by initVariablesPrefs, so the keep-screen-on flag is
		// set before the layout.
		if (overlayEnabled)
			setFlagScreenOn();
	}

	protected void onFlagChanged() {

	}

	/**
	 * Version text, a tab, then the label. Empty when messageBuilder is null.
	 */
	protected String getShortInfo() {
		String strInfo = "";
		if (messageBuilder != null)
			strInfo = messageBuilder.getVersionText() + "\t " + CommonUtils.getAdmLabel();
		return strInfo;
	}

	protected String getFullInfo() {
		String strInfo = "";
		if (messageBuilder != null)
			strInfo = messageBuilder.getVersionText() + "\t " + CommonUtils.getAdmLabel() + "\n***********************" + "\n\n\n" + getInstructionsText();
		return strInfo;
	}

	protected String getInstructionsText() {
		return messageBuilder != null ? messageBuilder.getInstructionsText() : "";
	}

	/**
	 * Muestra un dialogo con titulo y mensaje personalizados.
	 */
	public void showDialogStrings(String strTitle, String strMsg) {
		if (dialogHelper != null) dialogHelper.showDialogStrings(strTitle, strMsg);
	}

	protected DialogHelper getDialogHelper() {
		return dialogHelper;
	}

	protected String getSearchQuery() {//texto a buscar
		return prefs != null ? prefs.getSearchQuery() : "";
	}

	protected void setAdjustPan() {
		Window window = getWindow();
		if (window != null) {
			int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
			window.setSoftInputMode(softInputMode);
		}
	}

	protected void setAdjustResize() {
		Window window = getWindow();
		if (window != null) {
			int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
			window.setSoftInputMode(softInputMode);
		}
	}

	/**
	 * Muestra el titulo recibido y resetea el flag si es necesario.
	 */
	public void showTitle(String title) {
		// A null or empty title resets through onFlagChanged instead of updating the toolbar.
		if (title != null && title.length() > 0) {
			updateTitleWithQuery(title);
		} else
			onFlagChanged();
	}

	/**
	 * Activa el flag para evitar quel movil este dormido.
	 */
	protected void setFlagScreenOn() {
		logInfo("setFlagScreenOn");
		Window window = getWindow();
		if (window != null) {
			try {
				// Window flag errors are logged and ignored.
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Exception e) {
				logDebug("ko " + e);
			}
		}
	}

	/**
	 * Desactiva el flag para permitir quel movil este dormido.
	 */
	protected void setFlagScreenOff() {
		logInfo("setFlagScreenOff");
		Window window = getWindow();
		if (window != null) {
			try {
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Exception e) {
				logDebug("ko " + e);
			}
		}
	}
}
