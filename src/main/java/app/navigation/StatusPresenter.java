/*
 * Turns app state into messages the user sees: toasts, message dialogs, warning dialogs and a
 * length-limit dialog. It also redirects to another main screen when the stored preference no
 * longer matches. Every sink and collaborator is held in a field, and each private show helper
 * skips silently when its sink is null, so after clearRefs messages are dropped rather than shown.
 * Text is built from string resources, with enabled or disabled suffixes and newline-separated
 * lists of changed settings.
 */
package app.navigation;

import app.resources.ResourceIds;
import app.ui.AppDialogs;
import app.ui.CommonUtils;
import app.ui.DialogHelper;
import app.ui.FileNameUtils;
import app.ui.TtsPreferences;
import app.ui2.MessageBuilder;
import app.feedback.ToastSink;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

public class StatusPresenter {

    private Activity activity;
    private Resources resources;
    private MessageBuilder playerState;
    private TtsPreferences settings;
    private AppDialogs progressSink;
    private DialogHelper messageSink;
    private ToastSink toastSink;
    private ActivityNavigator listener;

    public StatusPresenter(
            Activity activity,
            Resources resources,
            MessageBuilder playerState,
            TtsPreferences settings,
            AppDialogs progressSink,
            DialogHelper messageSink,
            ToastSink toastSink,
            ActivityNavigator listener) {
        this.activity = activity;
        this.resources = resources;
        this.playerState = playerState;
        this.settings = settings;
        this.progressSink = progressSink;
        this.messageSink = messageSink;
        this.toastSink = toastSink;
        this.listener = listener;
    }

    /**
     * Toasts through the ToastSink, while showText toasts through the DialogHelper; notifyShutdown
     * uses both.
     */
    private void postStatus(final String message) {
        if (toastSink != null) {
            toastSink.showMessage(message);
        }
    }

    private void postStatusFlag(final String message, boolean longMessage) {
        if (toastSink != null) {
            toastSink.showMessage(message, longMessage);
        }
    }

    private void showStatusText(int squareTitleResId, String message) {
        if (messageSink != null) {
            messageSink.showDialogWithMessage(squareTitleResId, message);
        }
    }

    /**
     * Passes the current length and the limit to the AppDialogs sink, for example (95000, 90000,
     * title).
     */
    private void reportProgress(int currentLength, int maxLength, int titleResId) {
        if (progressSink != null) {
            progressSink.showOptionsDialog(currentLength, maxLength, titleResId);
        }
    }

    private void showTextWithId(int squareTitleResId, String message) {
        if (messageSink != null) {
            messageSink.showWarningDialog(squareTitleResId, message);
        }
    }

    /**
     * Builds "<title> <enabled text>" or "<title> <disabled text>" and toasts it through the
     * ToastSink. showBoolResText below differs by using state_not_enabled and the DialogHelper.
     */
    private void showFlagMessage(int squareTitleResId, boolean value) {
        if (resources == null) {
            return;
        }
        if (value) {
            postStatus(resources.getString(squareTitleResId) + " " + resources.getString(ResourceIds.state_enabled));
        } else {
            postStatus(resources.getString(squareTitleResId) + " " + resources.getString(ResourceIds.state_disabled));
        }
    }

    private void showResId(int squareTitleResId) {
        if (messageSink != null) {
            messageSink.showToastResource(squareTitleResId);
        }
    }

    private void showText(String message) {
        if (messageSink != null) {
            messageSink.showToast(message);
        }
    }

    private void showBoolResText(int squareTitleResId, boolean value) {
        if (resources == null) {
            return;
        }
        if (value) {
            showText(resources.getString(squareTitleResId) + " " + resources.getString(ResourceIds.state_enabled));
        } else {
            showText(resources.getString(squareTitleResId) + " " + resources.getString(ResourceIds.state_not_enabled));
        }
    }

    public void showInfo() {
        if (resources == null) {
            return;
        }

        // The text is the header, a colon, a newline, then item, " - ", detail and the enabled
        // text.
        final String info = resources.getString(ResourceIds.info_header)
                + ":\n"
                + resources.getString(ResourceIds.info_item)
                + " - "
                + resources.getString(ResourceIds.info_detail)
                + " "
                + resources.getString(ResourceIds.state_enabled);
        showText(info);
    }

    public void showCheckedState(String packageName, String packageGoogle, boolean pitchUnchecked, boolean isOverlay, TtsPreferences settings) {
        if (resources == null || packageName == null || packageGoogle == null) {
            return;
        }

        final StringBuilder builder = new StringBuilder();
        // The package lines are added only when both names match their expected resource strings;
        // a mismatch in either adds nothing.
        if (packageName.equals(resources.getString(ResourceIds.check_package_name))
                && packageGoogle.equals(resources.getString(ResourceIds.check_google_package))) {
            builder.append(resources.getString(ResourceIds.check_google_package))
                    .append("\n")
                    .append(resources.getString(ResourceIds.check_package_name));
        }

        if (pitchUnchecked) {
            // Appended with no leading newline, so it runs straight on from the package lines when
            // both are present.
            builder.append(resources.getString(ResourceIds.pitch_unchecked_note));
            if (settings != null && settings.isTransient()) {
                builder.append("\n").append(resources.getString(ResourceIds.transient_note));
            }
        }

        final String end = " " + resources.getString(ResourceIds.check_suffix);
        // When the overlay is off, this note always makes the text non-empty, so the check header
        // is shown.
        if (!isOverlay) {
            builder.append("\n").append(resources.getString(ResourceIds.overlay_off_note)).append(end);
        }

        final String squareTitle = builder.toString();
        // When every condition is false the builder stays empty and no toast appears.
        if (!isEmpty(squareTitle)) {
            showText(resources.getString(ResourceIds.check_header) + ":\n" + squareTitle);
        }
    }

    /**
     * Returns true and redirects only when the player's screen key is non-null and differs from
     * the one in settings. For example, player "A" with settings "B" toasts the rate message and
     * asks the navigator to open the screen for "B", which also finishes the current activity.
     */
    public boolean checkChanged(String playerScreen) {
        if (settings == null) {
            return false;
        }

        final String settingsScreen = settings.getMainScreenKey();
        if (playerScreen != null && !playerScreen.equals(settingsScreen)) {
            if (playerState != null) {
                showText(playerState.getRateMessage());
            }

            if (listener != null) {
                listener.openMainScreenPref(settingsScreen);
            }
            return true;
        }
        return false;
    }

    /**
     * Compares each value from the settings screen with the stored preference and returns one
     * newline-prefixed label per difference. It returns an empty string when nothing differs, or
     * null when resources or settings are gone. pitch is checked against the skip count, title
     * against the volume text, darkMode against audio focus and dontRotate against auto-rotate.
     * For example, only the skip count differing gives a newline plus the changed_skip_count text.
     */
    public String describeChanges(
            int pitch,
            String title,
            String pkg,
            boolean theme,
            String language,
            boolean darkMode,
            boolean brightness,
            boolean dontRotate) {
        if (resources == null || settings == null) {
            return null;
        }

        final StringBuilder changes = new StringBuilder();

        if (pitch != settings.getSkipCount()) {
            changes.append("\n").append(resources.getString(ResourceIds.changed_skip_count));
        }
        // title is compared as given, so a null title counts as changed, while pkg and language
        // are only compared when non-null.
        if (!settings.getVolumeText().equals(title)) {
            changes.append("\n").append(resources.getString(ResourceIds.changed_volume_text));
        }
        if (pkg != null && !pkg.equals(settings.getSecondaryName())) {
            changes.append("\n").append(resources.getString(ResourceIds.changed_secondary_name));
        }
        final boolean overlay = settings.isOverlay();
        // The screen holds the keep-screen-on setting twice, as its pending flag and as its overlay
        // flag; one line names it.
        if (theme != overlay || brightness != overlay) {
            changes.append("\n").append(resources.getString(ResourceIds.changed_muted));
        }
        if (language != null && !language.equals(settings.getAltLabel())) {
            changes.append("\n").append(resources.getString(ResourceIds.changed_alt_label));
        }
        if (darkMode != settings.isAudioFocus()) {
            changes.append("\n").append(resources.getString(ResourceIds.changed_private));
        }
        if (dontRotate != settings.isAutoRotate()) {
            changes.append("\n").append(resources.getString(ResourceIds.changed_auto_rotate));
        }

        return changes.toString();
    }

    /**
     * Drops every reference, so the presenter no longer holds the activity or its sinks, and most
     * later calls fall through their null checks.
     */
    public void clearRefs() {
        listener = null;
        toastSink = null;
        messageSink = null;
        progressSink = null;
        settings = null;
        playerState = null;
        resources = null;
        activity = null;
    }

    /**
     * Maps 0 to the right span colour, 1 to center and 2 to left, taken from settings. Any other
     * value, such as 5, or missing settings gives a new blue span.
     */
    public ForegroundColorSpan getTtsSpan(int skipTime) {
        trace("getSpanForTts");
        if (settings == null) {
            return new ForegroundColorSpan(Color.BLUE);
        }
        if (skipTime == 0) {
            return settings.getRightSpanColor();
        } else if (skipTime == 1) {
            return settings.getCenterSpanColor();
        } else if (skipTime == 2) {
            return settings.getLeftSpanColor();
        } else {
            return new ForegroundColorSpan(Color.BLUE);
        }
    }

    protected boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Shows the empty_text toast for null or zero-length text and returns true in that case.
     */
    public boolean checkEmpty(String text) {
        if (isEmpty(text)) {
            showResId(ResourceIds.empty_text);
            return true;
        }
        return false;
    }

    /**
     * True only when settings are present, their ignore-case flag is set, and FileNameUtils does
     * not treat the topic as empty.
     */
    public boolean needsExternalCheck(String topic) {
        return settings != null
                && settings.isIgnoreCase()
                && !FileNameUtils.isEmpty(topic);
    }

    // Texts longer than 90000 characters are rejected.
    public boolean checkTooLong(int titleResId, String text) {
        if (text != null) {
            final int length = text.length();
            if (length > 90000) {
                // For example, 90001 characters reports (90001, 90000, titleResId) and returns
                // true; exactly 90000 characters passes, and null text passes.
                reportProgress(length, 90000, titleResId);
                return true;
            }
        }
        return false;
    }

    protected void trace(String text) {
    }

    public void showVersionState(boolean value) {
        showFlagMessage(ResourceIds.version_state, value);
    }

    public void showFlagState(boolean value) {
        showBoolResText(ResourceIds.flag_state, value);
    }

    public void showCurrentStatus() {
        // Starts empty so the dialog still opens, with an empty body, when playerState is gone.
        String status = "";
        if (playerState != null) {
            status = playerState.getPrivacyText();
        }
        showStatusText(ResourceIds.current_status_title, status);
    }

    public void showHelpText(String text) {
        showTextWithId(ResourceIds.help_title, text);
    }

    public void showLength(String text) {
        // The keyboard is hidden before the length toast; for example, "abc" shows the title line,
        // a newline and 3.
        CommonUtils.hideKeyboard(activity);
        if (resources != null && text != null) {
            showText(resources.getString(ResourceIds.text_length_title) + "\n" + text.length());
        }
    }

    protected void showPlayerStatus() {
        if (playerState != null) {
            showStatusText(ResourceIds.player_status_title, playerState.getPrivacyPolicy());
        }
    }

    public void notifyShutdown(String reason) {
        if (resources == null) {
            return;
        }

        String shutdownByActivity = resources.getString(ResourceIds.shutdown_message);
        // A null or empty reason leaves the resource message alone. Otherwise the reason is
        // appended after a space, unless it is exactly "shutdown", which replaces the whole text.
        if (!isEmpty(reason)) {
            shutdownByActivity += " " + reason;
        }

        if ("shutdown".equals(reason)) {
            shutdownByActivity = "shutdown";
        }
        // The same text goes out through both the DialogHelper toast and the ToastSink, not as a
        // long message.
        showText(shutdownByActivity);
        postStatusFlag(shutdownByActivity, false);
    }

    protected void showPlayerInfo(boolean playerLoaded, boolean sourceLoaded) {
        // Shows the summary only when both the player and the source are loaded; with playerState
        // gone it toasts an empty string.
        if (playerLoaded && sourceLoaded) {
            String playerInfo = "";
            if (playerState != null) {
                playerInfo = playerState.getSummaryText();
            }
            showText(playerInfo);
        }
    }
}
