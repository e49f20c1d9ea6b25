/*
 * Exposes string resources as static int fields, each copied from its R id once when the class
 * initializes. The fields are not final, so they are not constant expressions and switch case
 * labels cannot use them. An assignment anywhere would change the id that every reader sees.
 */
package app.resources;

import com.valrelin.vttvfull.R;

/**
 * Holds string resource ids.
 **/
public final class StringIds {

    /**
     * Every field name here equals its resource name, so each resource is found under the same
     * name in R.
     */
    public static int accept = R.string.accept;
    public static int alternateLabel = R.string.alternateLabel;
    public static int busyMessage = R.string.busyMessage;
    public static int cancel = R.string.cancel;
    public static int checkHint = R.string.checkHint;
    public static int closeLabel = R.string.closeLabel;
    public static int confirmMessage = R.string.confirmMessage;
    public static int contactHint = R.string.contactHint;
    public static int defaultMessage = R.string.defaultMessage;
    public static int defaultTitle = R.string.defaultTitle;
    public static int deleteLabel = R.string.deleteLabel;
    public static int edit_mode = R.string.edit_mode;
    public static int edit_mode_finished = R.string.edit_mode_finished;
    public static int edit_mode_started = R.string.edit_mode_started;
    public static int editTitle = R.string.editTitle;
    /**
     * These fields hold ids only; the text each resolves to comes from the string resources chosen
     * for the current locale and configuration.
     */
    public static int errorSuffix = R.string.errorSuffix;
    public static int exitPromptLabel = R.string.exitPromptLabel;
    public static int feedbackLabel = R.string.feedbackLabel;
    public static int fileSaveError = R.string.fileSaveError;
    public static int help_edit_body = R.string.help_edit_body;
    public static int help_edit_title = R.string.help_edit_title;
    public static int help_title = R.string.help_title;
    public static int helpLabel = R.string.helpLabel;
    public static int lastSavedLabel = R.string.lastSavedLabel;
    public static int load_book = R.string.load_book;
    public static int loading = R.string.loading;
    public static int loadingMessage = R.string.loadingMessage;
    public static int messageTitle = R.string.messageTitle;
    public static int nextLabel = R.string.nextLabel;
    public static int no_book_loaded = R.string.no_book_loaded;
    public static int noFileMessage = R.string.noFileMessage;
    public static int not_available = R.string.not_available;
    public static int option2Label = R.string.option2Label;
    public static int option3Label = R.string.option3Label;
    public static int option4Label = R.string.option4Label;
    public static int pauseLabel = R.string.pauseLabel;
    public static int playTitle = R.string.playTitle;
    public static int please_wait = R.string.please_wait;
    public static int processing = R.string.processing;
    public static int ratingLabel = R.string.ratingLabel;
    public static int reload_dialog_message = R.string.reload_dialog_message;
    public static int reload_dialog_title = R.string.reload_dialog_title;
    public static int repeatPrefix = R.string.repeatPrefix;
    public static int repeatSuffix = R.string.repeatSuffix;
    public static int retryHint = R.string.retryHint;
    public static int saveErrorTitle = R.string.saveErrorTitle;
    /**
     * scroll_partial_key is an R.string id, distinct from the layout ids with the same stem in
     * LayoutRes.
     */
    public static int scroll_partial_key = R.string.scroll_partial_key;
    public static int secondaryLabel = R.string.secondaryLabel;
    public static int shareTitle = R.string.shareTitle;
    public static int speakFailedMessage = R.string.speakFailedMessage;
    public static int stopMessage = R.string.stopMessage;
    /**
     * Unlike every other field here, tv_plus_activity holds an R.layout id, so it names a layout
     * to inflate rather than a string to fetch.
     */
    public static int tv_plus_activity = R.layout.tv_plus_activity;
    public static int use_book_text = R.string.use_book_text;
    public static int use_current_text = R.string.use_current_text;
    public static int volumeLabel = R.string.volumeLabel;
    public static int warningLabel = R.string.warningLabel;
}
