/*
 * Turns the Intent that starts or reopens an activity into calls on an IntentListener: a launcher
 * start, a shared text, a document URI, a file or audio path, or a notification tap. onCreate
 * either restores the dispatch fields from a saved Bundle or reads them from the Intent, and then
 * checkVariables picks one branch from them. onSaveInstanceState writes the same fields back, so a
 * recreated activity takes the same branch again. Extras are removed from the Intent once copied
 * into fields, so one Intent object is not acted on twice. Later Intents go through onNewIntent
 * and handleNewIntent, and the MainScreenRedirector callbacks map to listener calls or to
 * finishing the activity.
 */
package app.intents;

import app.ui.CommonUtils;
import app.ui.FileNameUtils;

import app.resources.ResourceIds;

import app.filepicker.FileIntents;
import app.filepicker.MainScreenRedirector;

import app.ui2.MessageBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valrelin.vttvfull.explorer.ui.ExplorerActivity;

/**
 * The activity forwards its lifecycle calls here; the fields filled by readIntent or restoreState
 * stay set for the life of the instance and are not reset between calls.
 */
public class IntentHandler implements MainScreenRedirector.Listener {

/// ////////////////////////////////////////////////////////
//constants

    private static final String PARAM_BUNDLE_IS_MAIN_LAUNCHER = "PARAM_BUNDLE_IS_MAIN_LAUNCHER";
    private static final String PARAM_BUNDLE_IS_LAST_FILE = "PARAM_BUNDLE_IS_LAST_FILE";
    private static final String PARAM_BUNDLE_IS_JUMP_PREFS = "PARAM_BUNDLE_IS_JUMP_PREFS";
    private static final String PARAM_BUNDLE_CLASS_FROM_MAIN = "PARAM_BUNDLE_CLASS_FROM_MAIN";
    private static final String PARAM_BUNDLE_CLASS_FROM_RECYCLER = "PARAM_BUNDLE_CLASS_FROM_RECYCLER";
    private static final String PARAM_BUNDLE_ABS_PATH_SELECTED = "PARAM_BUNDLE_ABS_PATH_SELECTED";
    private static final String PARAM_BUNDLE_ABS_PATH_SELECTED_AUDIO = "PARAM_BUNDLE_ABS_PATH_SELECTED_AUDIO";
    private static final String PARAM_BUNDLE_FROM_NOTIFICATION = "PARAM_BUNDLE_FROM_NOTIFICATION";
    private static final String PARAM_BUNDLE_ON_CREATE_WITHOUT_INTENT = "PARAM_BUNDLE_ON_CREATE_WITHOUT_INTENT";
    private static final String PARAM_BUNDLE_INTENT_ACTION = "PARAM_BUNDLE_INTENT_ACTION";
    private static final String PARAM_BUNDLE_INTENT_TYPE = "PARAM_BUNDLE_INTENT_TYPE";

    /**
     * Intent extra keys read by readIntent and its helpers, each removed from the Intent right
     * after it is read.
     */
    private static final String PARAM_IS_JUMP_PREFS = "PARAM_IS_JUMP_PREFS";
    private static final String PARAM_ABSOLUTE_PATH_SELECTED = "PARAM_ABSOLUTE_PATH_SELECTED";
    private static final String PARAM_ABSOLUTE_PATH_SELECTED_AUDIO = "PARAM_ABSOLUTE_PATH_SELECTED_AUDIO";
    private static final String PARAM_FROM_NOTIFICATION = "PARAM_FROM_NOTIFICATION";
    private static final String PARAM_CLASS_FROM_MAIN = "PARAM_CLASS_FROM_MAIN";
    private static final String PARAM_CLASS_FROM_RECYCLER = "PARAM_CLASS_FROM_RECYCLER";
    private static final String PARAM_IS_LAST_FILE = "PARAM_IS_LAST_FILE";

    /**
     * Only an ACTION_SEND of this exact MIME type is treated as shared text; every other type goes
     * down the URI path.
     */
    private static final String MIME_TEXT_PLAIN = "text/plain";
    /**
     * Passed to showError when isIntentInvalid finds no MIME type or no URI.
     */
    private static final String ERROR_MISSING_MIME = "ERROR getting file (mimeType null)";
    private static final String ERROR_MISSING_FILE = "ERROR getting file (uri null)";

/// ////////////////////////////////////////////////////////
//variables

    private final String tag = getClass().getSimpleName();

    /**
     * Cleared in onDestroy; the null checks in the methods below stop later calls from reaching
     * the activity or the listener.
     */
    private Activity activity;
    private Context appContext;
    private IntentListener listener;
    private MessageBuilder dataSource;

    /**
     * Created in the constructor with this handler as its listener; the lifecycle methods forward
     * to it and onDestroy releases it.
     */
    private MainScreenRedirector helper;
    //Intent
    private Intent intent;

    /**
     * mimeType is set by readIntent or handleNewIntent, while uri and fileName are set only inside
     * isIntentInvalid, just before copyUri passes them on.
     */
    private String mimeType;
    private Uri uri;
    private String fileName;


    /**
     * Saved and restored so a recreated activity takes the same branch in checkVariables;
     * handleSendText nulls it after showing a shared text.
     */
    private String intentAction;
    private boolean isMainLauncher;

    /**
     * readIntent sets at most one of the next five per call because its extra checks form an
     * if-else chain; isOnCreateWithoutIntent is the case where none of those extras is present.
     */
    private boolean isOnCreateWithoutIntent;
    private boolean isJumpPrefs;
    private boolean isFromNotification;
    private String absolutePathSelected;
    private String absolutePathSelectedAudio;


    /**
     * Read by readLastFileExtra and readClassExtras whatever the Intent action is.
     */
    private boolean isLastFile;
    private String classFromMain;
    private String classFromRecycler;


    /**
     * Refreshed on each onCreate from the caller's preference; onPickerClosed opens the last file
     * only when it is true.
     */
    private boolean openLastFileOnCreate;


/// ////////////////////////////////////////////////////////////////////////////////////
// constructor

    public IntentHandler(Activity activity, Context appContext,
                         MessageBuilder dataSource, String prefKeyMainScreen, IntentListener listener) {

        this.activity = activity;
        this.appContext = appContext.getApplicationContext();
        this.dataSource = dataSource;

        this.listener = listener;
        helper = new MainScreenRedirector(activity, prefKeyMainScreen, this);
    }

/// ////////////////////////////////////////////////////////////////////////////////////
// local methods

    private void logIntentInfo() {

        // Logs every field checkVariables branches on, right after readIntent has set them.
        logBanner("INTENT***************************");

        logDebug("ACTION_MAIN mIsMainLauncher " + isMainLauncher);
        logDebug("mIntentAction " + intentAction);
        logDebug("mMimeType " + mimeType);
        logDebug("mIsLastFile " + isLastFile);
        logDebug("mClassFromMain " + classFromMain + ", mClassFromRecycler " + classFromRecycler);

        logDebug("mIsJumpPrefs " + isJumpPrefs);
        logDebug("mIsFromNotification " + isFromNotification);
        logDebug("mAbsolutePathSelected " + absolutePathSelected);
        logDebug("mAbsolutePathSelectedAudio " + absolutePathSelectedAudio);
        logDebug("mIsOnCreateWithoutIntent " + isOnCreateWithoutIntent);

        logBanner("end INTENT**************************");


    }

    /**
     * Protected with an empty body, so the banners print nothing unless a subclass overrides it.
     */
    protected void logBanner(String message){

    }

    /**
     * Reads back every field onSaveInstanceState writes; uri and fileName are not saved, so a
     * restored VIEW or SEND resolves them again from the Intent passed to onCreate.
     */
    private void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            isMainLauncher = savedInstanceState.getBoolean(
                    PARAM_BUNDLE_IS_MAIN_LAUNCHER);
            isLastFile = savedInstanceState.getBoolean(
                    PARAM_BUNDLE_IS_LAST_FILE);
            isJumpPrefs = savedInstanceState.getBoolean
                    (PARAM_BUNDLE_IS_JUMP_PREFS);

            classFromMain = savedInstanceState.getString(
                    PARAM_BUNDLE_CLASS_FROM_MAIN);
            classFromRecycler = savedInstanceState.getString(
                    PARAM_BUNDLE_CLASS_FROM_RECYCLER);

            absolutePathSelected = savedInstanceState.getString
                    (PARAM_BUNDLE_ABS_PATH_SELECTED);
            absolutePathSelectedAudio = savedInstanceState.getString
                    (PARAM_BUNDLE_ABS_PATH_SELECTED_AUDIO);

            isFromNotification = savedInstanceState.getBoolean(
                    PARAM_BUNDLE_FROM_NOTIFICATION);
            isOnCreateWithoutIntent = savedInstanceState.getBoolean
                    (PARAM_BUNDLE_ON_CREATE_WITHOUT_INTENT);
            intentAction = savedInstanceState.getString(PARAM_BUNDLE_INTENT_ACTION);
            mimeType = savedInstanceState.getString(PARAM_BUNDLE_INTENT_TYPE);
        }
    }

    /**
     * Drops the message when the listener is null, as it is after onDestroy.
     */
    private void showErrorMessage(String errorMessage) {

        if (listener != null) {
            listener.showError(errorMessage);
        }
    }

    /**
     * Used by handleNewIntent for a MIME type outside FileIntents.getSupportedMimeTypes; it
     * reports a resource id rather than a text.
     */
    private void showMissingFile() {

        if (listener != null) {
            listener.showErrorRes(ResourceIds.fileNotSupported);
        }

    }

    /**
     * Precedence is launcher start, then a start with no known extra, then SEND or VIEW, then
     * jump-to-preferences, then the last-file hint and the two paths. Example: ACTION_MAIN with
     * CATEGORY_LAUNCHER sets isMainLauncher, so only openMainLauncher runs.
     */
    private void checkVariables() {

        logDebug("startCheckingVariables");

        if (isMainLauncher) {
            if (listener != null) {
                listener.openMainLauncher();
            }
            return;
        }
        if (isOnCreateWithoutIntent) {
            // Applies the open-last-file preference exactly as when the picker is closed.
            onPickerClosed();
            return;
        }

        if (Intent.ACTION_SEND.equals(intentAction)) {
            handleSendIntent();
        } else if (Intent.ACTION_VIEW.equals(intentAction)) {
            handleViewIntent();
        } else {
            // A jump to preferences ends here, before the path fields are opened. A start from a
            // notification goes on to openAudioPath.
            if (isJumpPrefs) {
                return;
            }
            // The hint is shown before the paths are opened.
            if (isLastFile && (listener != null)) {
                listener.showLastFileHint();
            }

            // Both calls run; each one skips a path that FileNameUtils.isEmpty reports as empty.
            openAbsolutePath(absolutePathSelected);
            openAudioPath(absolutePathSelectedAudio);

        }
    }

    private void openAudioPath(String audioPath) {

        // A non-empty audio path wins over the notification flag, so openAudioFromNotification
        // runs only when no audio path is set.
        if (!FileNameUtils.isEmpty(audioPath)) {
            if (listener != null) {
                listener.openAudioFile(audioPath);
            }
        } else if (isFromNotification) {
            if (listener != null) {
                listener.openAudioFromNotification();
            }
        }

    }

    private void openAbsolutePath(String absolutePath) {

        if (!FileNameUtils.isEmpty(absolutePath)) {
            if (listener != null) {
                listener.openFilePath(absolutePath);
            }
        }

    }

    private void copyUri(String extDefault) {

        // uri and fileName come from resolveUriAndName, so this must run after isIntentInvalid has
        // returned false.
        logDebug("copyUriData129 " + (uri != null ? uri.toString() : "mUri null"));

        if (listener != null) {
            listener.openUri(uri, fileName, extDefault);
        }

    }

    private String getClassFromMain() {
        return classFromMain;
    }

    private String getClassFromRecycler() {
        return classFromRecycler;
    }

/// ////////////////////////////////////////////////////////////////////////////////////
// IntentAction View//

//uri view
    private void tryOpenIntentUri() {
        // handleViewIntent checks again, so on this path the URI and name are resolved twice; when
        // the first check fails it returns here and the error is shown once.
        if (isIntentInvalid()) {
            return;
        }
        handleViewIntent();
    }

//SEND
    private void handleSendIntent() {

        // After onDestroy activity and appContext are null, so a send that arrives late does
        // nothing.
        if (activity == null || appContext == null || intent == null) {
            return;
        }

        // Example: a text/plain share goes to handleSendText, while an image/png share goes to
        // tryOpenIntentUri.
        if (MIME_TEXT_PLAIN.equals(mimeType)) {
            handleSendText();
        } else {
            tryOpenIntentUri();
        }
    }

    private void handleSendText() {

        if (intent != null) {
            // Starts as "", so a share with no EXTRA_TEXT, or an empty one, falls back to opening
            // its URI.
            String sharedText = "";
            if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                // Removed so the same Intent object does not yield the text a second time.
                intent.removeExtra(Intent.EXTRA_TEXT);
            }
            if (FileNameUtils.isEmpty(sharedText)) {
                tryOpenIntentUri();
                return;
            }

            // error view
            if (listener != null) {
                listener.showError(dataSource.getSettingsText());
                listener.appendText(sharedText);
            }
            // The share is handled; a state saved from now on does not replay it on a recreate.
            intentAction = null;
        }
    }

//VIEW
    private void handleViewIntent() {

        // Reached for ACTION_VIEW and for a SEND that is not plain text; the listener gets the URI
        // together with the extension FileIntents derives from the MIME type.
        logDebug("getIntentActionViewOK");

        if (isIntentInvalid()) {
            return;
        }

        String extDefault = FileIntents.getExtensionForMime(mimeType);
        copyUri(extDefault);
    }

/// ////////////////////////////////////////////////////////////////////////////////////
// Read Intent

    private void readIntent() {
        // With a null Intent no field changes; on a new instance every flag stays false, so
        // checkVariables reaches its last branch and opens nothing.
        if (intent == null) {
            return;
        }

        // Read before the action branch so that these extras are taken for any action.
        readLastFileExtra(intent);
        readClassExtras(intent);

        intentAction = intent.getAction();
        if (Intent.ACTION_MAIN.equals(intentAction)) {

            // ACTION_MAIN without the launcher category leaves isMainLauncher false, so
            // checkVariables falls through to its path branch.
            isMainLauncher = intent.hasCategory(Intent.CATEGORY_LAUNCHER);

        } else if (Intent.ACTION_SEND.equals(intentAction) || Intent.ACTION_VIEW.equals(intentAction)) {

            // The MIME type is read only for SEND and VIEW; for other actions a restored or
            // earlier value stays in place.
            mimeType = FileIntents.getMimeType(appContext, intent);

        } else {

            // Only the first extra found is read and removed; others stay on the Intent. Example:
            // with both PARAM_IS_JUMP_PREFS and PARAM_ABSOLUTE_PATH_SELECTED present, only
            // jump-prefs is read and checkVariables returns early.
            if (intent.hasExtra(PARAM_IS_JUMP_PREFS)) {
                isJumpPrefs = intent.getBooleanExtra(PARAM_IS_JUMP_PREFS, false);
                intent.removeExtra(PARAM_IS_JUMP_PREFS);
            } else if (intent.hasExtra(PARAM_ABSOLUTE_PATH_SELECTED)) {
                absolutePathSelected = intent.getStringExtra(PARAM_ABSOLUTE_PATH_SELECTED);
                intent.removeExtra(PARAM_ABSOLUTE_PATH_SELECTED);
            } else if (intent.hasExtra(PARAM_ABSOLUTE_PATH_SELECTED_AUDIO)) {
                absolutePathSelectedAudio = intent.getStringExtra(PARAM_ABSOLUTE_PATH_SELECTED_AUDIO);
                intent.removeExtra(PARAM_ABSOLUTE_PATH_SELECTED_AUDIO);
            } else if (intent.hasExtra(PARAM_FROM_NOTIFICATION)) {
                isFromNotification = intent.getBooleanExtra(PARAM_FROM_NOTIFICATION, false);
                intent.removeExtra(PARAM_FROM_NOTIFICATION);
            } else {
                // Also reached for an Intent with a null action and none of the four extras.
                isOnCreateWithoutIntent = true;
            }

        }
        logIntentInfo();
    }

    private void readClassExtras(Intent intent) {

        // The two checks are independent, unlike the chain in readIntent, so both values can be
        // read from one Intent.
        if (intent.hasExtra(PARAM_CLASS_FROM_MAIN)) {
            classFromMain = intent.getStringExtra(PARAM_CLASS_FROM_MAIN);
            intent.removeExtra(PARAM_CLASS_FROM_MAIN);
        }
        if (intent.hasExtra(PARAM_CLASS_FROM_RECYCLER)) {
            classFromRecycler = intent.getStringExtra(PARAM_CLASS_FROM_RECYCLER);
            intent.removeExtra(PARAM_CLASS_FROM_RECYCLER);
        }
    }

    private void readLastFileExtra(Intent intent) {

        if (intent.hasExtra(PARAM_IS_LAST_FILE)) {
            isLastFile = intent.getBooleanExtra(PARAM_IS_LAST_FILE, false);
            intent.removeExtra(PARAM_IS_LAST_FILE);
        }
    }

/// ////////////////////////////////////////////////////////////////////////////////////
//is

    private boolean isIntentInvalid() {
        // Has side effects: it resolves uri and fileName and shows an error message. Because
        // isFileMissing short-circuits, when both the MIME type and the URI are missing only the
        // missing-MIME message is shown.
        boolean isIntentInvalid = false;

        if ((activity == null) || (appContext == null) || (intent == null)) {
            isIntentInvalid = true;
        } else {
            //Read intent (Uri + name)
            resolveUriAndName();
            //Check mimeType type and uri type
            if (isFileMissing()) {
                isIntentInvalid = true;
            }
        }
        return isIntentInvalid;
    }

    private void resolveUriAndName() {
        uri = FileIntents.getUri(intent);
        fileName = FileIntents.getFileName(appContext, intent);
    }

    private boolean isMimeMissing() {

        if (null == mimeType) {
            showErrorMessage(ERROR_MISSING_MIME);
            return true;
        }
        return false;
    }

    private boolean isFileMissing() {
        return isMimeMissing() || isUriMissing();
    }


    private boolean isUriMissing() {

        if (uri == null) {
            showErrorMessage(ERROR_MISSING_FILE);
            return true;
        }
        return false;
    }

    /**
     * Linear search that skips null entries; a null mime never matches, because equals(null) is
     * false.
     */
    private boolean isSupportedMime(String mime) {
        boolean isSupportedMime = false;
        for (String mimeType : FileIntents.getSupportedMimeTypes()) {
            if (mimeType != null) {
                if (mimeType.equals(mime)) {
                    isSupportedMime = true;
                    break;
                }
            }
        }
        return isSupportedMime;
    }

    protected void logDebug(final String msg) {
        // The tag is getClass().getSimpleName(), so a subclass logs under its own name.
        CommonUtils.logInfo(tag, msg);
    }

/// ////////////////////////////////////////////////////////////////////////////////////
// public

    public void handleNewIntent(Intent intent) {
        // Unlike onCreate, no extras are read here. Every action other than SEND is judged only by
        // its MIME type, so an ACTION_VIEW with an unsupported type ends in showMissingFile.
        if (intent == null) {
            return;
        }

        this.intent = intent;

        intentAction = this.intent.getAction();

        // Read for every action, replacing any earlier value before the SEND check.
        mimeType = FileIntents.getMimeType(appContext, this.intent);
        logDebug("mMimeType " + mimeType);

        if (Intent.ACTION_SEND.equals(intentAction)) {
            handleSendIntent();
        } else if (isSupportedMime(mimeType)) {
            handleViewIntent();
        } else {
            showMissingFile();
        }

    }

    public void onCreate(Bundle savedInstanceState, Intent intent, boolean isPrefOpenLastFileOnCreate) {

        logDebug("onCreate, isPrefOpenLastFileOnCreate " + isPrefOpenLastFileOnCreate);

        // The Intent is stored even when state is restored, because the VIEW and SEND paths
        // resolve the URI from it.
        this.intent = intent;
        // Set before checkVariables, which may call onPickerClosed during this same call.
        openLastFileOnCreate = isPrefOpenLastFileOnCreate;

        // A saved Bundle wins over the Intent, so a recreated activity does not read extras again.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            readIntent();
        }

        checkVariables();
    }

    public void onResume() {
        if (helper != null) {
            helper.onStart();
        }
    }

    public void onDestroy() {

        // The helper is released before the references are dropped; after this the guarded methods
        // do nothing.
        if (helper != null) {
            helper.release();
        }

        helper = null;
        listener = null;
        dataSource = null;
        appContext = null;
        activity = null;
    }

    public void onSaveInstanceState(Bundle outState) {

        // outState must be non-null; every key written here is read back in restoreState.
        outState.putBoolean(PARAM_BUNDLE_IS_MAIN_LAUNCHER, isMainLauncher);
        outState.putBoolean(PARAM_BUNDLE_IS_LAST_FILE, isLastFile);
        outState.putBoolean(PARAM_BUNDLE_IS_JUMP_PREFS, isJumpPrefs);
        outState.putString(PARAM_BUNDLE_CLASS_FROM_MAIN, classFromMain);
        outState.putString(PARAM_BUNDLE_CLASS_FROM_RECYCLER, classFromRecycler);

        outState.putString(PARAM_BUNDLE_ABS_PATH_SELECTED, absolutePathSelected);
        outState.putString(PARAM_BUNDLE_ABS_PATH_SELECTED_AUDIO, absolutePathSelectedAudio);

        outState.putBoolean(PARAM_BUNDLE_FROM_NOTIFICATION, isFromNotification);
        outState.putBoolean(PARAM_BUNDLE_ON_CREATE_WITHOUT_INTENT, isOnCreateWithoutIntent);

        outState.putString(PARAM_BUNDLE_INTENT_ACTION, intentAction);
        outState.putString(PARAM_BUNDLE_INTENT_TYPE, mimeType);

    }

/// ////////////////////////////////////////////////////////////////////////////////////
// MainScreenRedirectorListener

    @Override
    public void onPickerClosed() {
        // Called both by MainScreenRedirector and directly from checkVariables.
        if (openLastFileOnCreate) {
            if (listener != null) {
                listener.openLastFile();
            }
        }
    }

    @Override
    public void onFileReady() {

        // Starts as "", so after onDestroy clears dataSource the call still goes through, with an
        // empty text, and showErrorMessage then drops it because the listener is null too.
        String settingsText = "";
        if (dataSource != null) {
            settingsText = dataSource.getSupportMessage();
        }
        showErrorMessage(settingsText);

    }

    @Override
    public void onNavigated() {
        // Finishing is skipped when the activity was already released.
        logDebug("doReallyFinishActivity");
        if (activity != null) {
            activity.finish();
        }
    }

// open from Recycler
    public void openExplorerAt(int position) {

        // Example: when the recycler class name is "ExplorerActivity", the explorer starts with
        // classFromMain and the position; any other or empty name only finishes the activity.
        String classFromRecycler = getClassFromRecycler();
        String classFromMain = getClassFromMain();

        if (!FileNameUtils.isEmpty(classFromRecycler) && classFromRecycler.equals(ExplorerActivity.class.getSimpleName())) {
            ExplorerActivity.start(activity, classFromMain, position);
        }
        if (activity != null) {
            activity.finish();
        }
    }

/// ////////////////////////////////////////////////////////////////////////////////////
/// getters

    public boolean isFromNotification() {
        return isFromNotification;
    }

/// ////////////////////////////////////////////////////////////////////////////////////
    public void onPause() {
        if (helper != null) {
            helper.onResume();
        }
    }

    /**
     * A tap on a notification reopens the screen: its flag is read as at a start, and onStart then
     * resumes speech and recognition. Any other intent is opened as a document.
     */
    public void onNewIntent(Intent intent) {
        // The notification path calls readIntent but not checkVariables, and readIntent also
        // removes the extra from the Intent.
        if (intent != null && intent.hasExtra(PARAM_FROM_NOTIFICATION)) {
            this.intent = intent;
            readIntent();
            return;
        }
        handleNewIntent(intent);
    }

/// ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onRestart() {
        // These two callbacks forward straight to the listener.
        logDebug("avoidSavePositionsOnPause");
        if (listener != null) {
            listener.avoidSavePositionsOnPause();
        }
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onExitRequested();
        }
    }

/// ////////////////////////////////////////////////////////////////////////////////////
//listener

    public interface IntentListener {
        /**
         * Each call site checks that the listener is not null first, so no callback reaches the
         * listener after onDestroy.
         */
        void openMainLauncher();

        /**
         * The uri and fileName come from FileIntents, and ext comes from
         * FileIntents.getExtensionForMime.
         */
        void openUri(Uri uri, String fileName, String ext);

        void openFilePath(String absolutePathLastFile);

        void openAudioFile(String audioAbsolutePathSelected);

        void openAudioFromNotification();

        void showErrorRes(int errorRes);

        void showError(String message);

        void appendText(String sharedText);

        void showLastFileHint();

        void openLastFile();

        void avoidSavePositionsOnPause();

        void onExitRequested();
    }

}
