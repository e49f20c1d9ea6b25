/*
 * Connects a row of editor buttons in the activity's layout to an EditorActionController, which
 * edits the note, and a TextUndoController, which keeps undo history over the same EditText. A
 * short press runs an action at once, and a long press opens a confirmation dialog whose positive
 * button calls one controller method. Spacing, visibility and history size come from
 * TtsPreferences, read at construction and again in syncSettings and reloadPanel. Callbacks from
 * the controller and the undo helper are passed on to the host's Listener, or shown as toasts and
 * dialogs. After release() the controller and undo helper are null, so every method that checks
 * them first does nothing.
 */
package app.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;
import app.ui.DialogWindowHelper;
import app.ui.TtsPreferences;
import app.ui.WindowInsetsHelper;
import app.ui2.MessageBuilder;
import text.history.TextUndoController;

/**
 * One instance handles clicks and long clicks for all ten buttons and tells them apart by view id,
 * so every button listener points back here.
 */
public class ActionPanel implements
        View.OnClickListener,
        View.OnLongClickListener,
        EditorActionController.EditorListener,
        EditTextHelper.CursorCallback,
        TextUndoController.Callback {
    /**
     * Taken from the runtime class and used only by logError.
     */
    private final String logTag = getClass().getSimpleName();

    // State
    private Activity activity;
    /**
     * Set only when an activity was given, and used for dp-to-pixel conversion in the constructor
     * and in syncSettings.
     */
    private Resources resources;
    private MessageBuilder data;
    private EditorActionController controller;
    /**
     * Undo and redo helper over inputField, created after the controller; the fourth and fifth
     * buttons drive it.
     */
    private TextUndoController panelHelper;
    private Listener listener;
    private TtsPreferences settings;

    // UI
    private FrameLayout contentFrame;
    private ScrollView scrollView;
    private EditText inputField;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button fifthButton;
    private Button sixthButton;
    private Button seventhButton;
    private Button eighthButton;
    private Button ninthButton;
    private Button moreButton;

    // Settings
    private int rightMargin = 0;
    /**
     * Starts as 16 dp and is replaced in the constructor by its pixel value; it pads all four
     * sides in resetPadding and three sides in applyLeftPadding.
     */
    private int horizontalPadding = 16;
    private int verticalPadding = 16;
    /**
     * Right padding of every button; if the preference reads 0 this keeps the raw 8 without
     * conversion, otherwise it holds the converted preference (8 dp when there are no settings).
     */
    private int buttonPadding = 8;
    /**
     * Mirrors the sound preference; it selects the neutral button in setMessageWithButtons and
     * decides whether updateSecondaryState opens the prompt.
     */
    private boolean visible = true;
    /**
     * Last value handed to setFontSize, which becomes the undo history cap; syncSettings compares
     * against it to skip unchanged values.
     */
    private int fontSize = 25;

    // Constructor
    public ActionPanel(Activity act, MessageBuilder msg, TtsPreferences prefs, Listener listener) {
        activity = act;
        data = msg;
        settings = prefs;
        this.listener = listener;

        if (activity != null) {
            resources = activity.getResources();
        }

        horizontalPadding = CommonUtils.dpToPx(resources, horizontalPadding);
        // With no settings the button padding falls back to 8 dp; with a preference of 0 the
        // conversion is skipped entirely.
        int padding = (settings != null) ? settings.getPaddingDp() : 8;
        if (padding != 0) {
            buttonPadding = CommonUtils.dpToPx(resources, padding);
        }

        bindViews();

        controller = new EditorActionController(act, prefs, msg,
                new EditTextHelper(act, prefs, inputField, this), this);
        // Called once, right after the controller is built and before any margin or padding is
        // applied.
        controller.onUndo();

        refreshRightMargin();
        refreshPadding();
        // The undo helper watches the same EditText the controller edits and reports back through
        // the TextUndoController.Callback methods below.
        panelHelper = new TextUndoController(inputField, this);
        refreshFromSettings();
    }

    // View binding
    private void bindViews() {
        if (activity == null) {
            return;
        }

        contentFrame = activity.findViewById(ViewIds.p0);
        if (contentFrame != null) {
            // Only the outer frame gets window insets; the scroll view and buttons sit inside it.
            WindowInsetsHelper.applyFrameInsets(contentFrame);
        }

        scrollView = activity.findViewById(ViewIds.q0);
        inputField = activity.findViewById(ViewIds.v0);

        // Each button gets the same three steps: click listener, long-click listener and
        // right-side padding.
        firstButton = activity.findViewById(ViewIds.p);
        if (firstButton != null) {
            firstButton.setOnClickListener(this);
            firstButton.setOnLongClickListener(this);
            applyButtonPadding(firstButton);
        }

        secondButton = activity.findViewById(ViewIds.n);
        if (secondButton != null) {
            secondButton.setOnClickListener(this);
            secondButton.setOnLongClickListener(this);
            applyButtonPadding(secondButton);
        }

        thirdButton = activity.findViewById(ViewIds.K);
        if (thirdButton != null) {
            thirdButton.setOnClickListener(this);
            thirdButton.setOnLongClickListener(this);
            applyButtonPadding(thirdButton);
        }

        fourthButton = activity.findViewById(ViewIds.X);
        if (fourthButton != null) {
            fourthButton.setOnClickListener(this);
            fourthButton.setOnLongClickListener(this);
            applyButtonPadding(fourthButton);
        }

        fifthButton = activity.findViewById(ViewIds.M);
        if (fifthButton != null) {
            fifthButton.setOnClickListener(this);
            fifthButton.setOnLongClickListener(this);
            applyButtonPadding(fifthButton);
        }

        sixthButton = activity.findViewById(ViewIds.o);
        if (sixthButton != null) {
            sixthButton.setOnClickListener(this);
            sixthButton.setOnLongClickListener(this);
            applyButtonPadding(sixthButton);
        }

        seventhButton = activity.findViewById(ViewIds.r);
        if (seventhButton != null) {
            seventhButton.setOnClickListener(this);
            seventhButton.setOnLongClickListener(this);
            applyButtonPadding(seventhButton);
        }

        eighthButton = activity.findViewById(ViewIds.G);
        if (eighthButton != null) {
            eighthButton.setOnClickListener(this);
            eighthButton.setOnLongClickListener(this);
            applyButtonPadding(eighthButton);
        }

        ninthButton = activity.findViewById(ViewIds.w);
        if (ninthButton != null) {
            ninthButton.setOnClickListener(this);
            ninthButton.setOnLongClickListener(this);
            applyButtonPadding(ninthButton);
        }

        moreButton = activity.findViewById(ViewIds.v);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
            moreButton.setOnLongClickListener(this);
            applyButtonPadding(moreButton);
        }
    }

    // Padding + margins
    private void applyLeftPadding(int value) {
        if (inputField != null) {
            inputField.setPadding(
                    horizontalPadding, horizontalPadding,
                    value, horizontalPadding
            );
        }
    }

    /**
     * The cast requires the scroll view's parent to be a FrameLayout, or it throws
     * ClassCastException; the left, top and bottom margins are set to zero.
     */
    private void applyRightMargin(int value) {
        if (scrollView != null) {
            ViewGroup.LayoutParams raw = scrollView.getLayoutParams();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) raw;
            params.setMargins(0, 0, value, 0);
            scrollView.setLayoutParams(params);
        }
    }

    /**
     * Only the right side is padded; the other sides are set to zero.
     */
    private void applyButtonPadding(Button btn) {
        if (btn != null) {
            btn.setPadding(0, 0, buttonPadding, 0);
        }
    }

    /**
     * The field ends up holding the dp value from settings. When that value is 16, which is the
     * default, no padding is applied, so the field keeps the constructor's uniform padding.
     */
    private void refreshPadding() {
        verticalPadding = 16;
        if (settings != null) {
            verticalPadding = settings.getMarginDp();
        }
        if (verticalPadding != 16) {
            applyLeftPadding(CommonUtils.dpToPx(resources, verticalPadding));
        }
    }

    /**
     * The maxLines preference is read as a dp margin; 0 leaves the scroll view's layout margin
     * untouched. The conversion uses data's resources, so data must be set when the value is
     * nonzero.
     */
    private void refreshRightMargin() {
        rightMargin = 0;
        if (settings != null) {
            rightMargin = settings.getMaxLines();
        }
        if (rightMargin != 0) {
            applyRightMargin(
                    CommonUtils.dpToPx(data.getResources(), rightMargin)
            );
        }
    }

    /**
     * The sound preference sets the visible state and the undo watcher, and the volume gain sets
     * the undo history size.
     */
    private void refreshFromSettings() {
        if (settings != null) {
            setVisibleState(settings.isSoundEnabled());
            setFontSize(settings.getVolumeGain());
        }
    }

    /**
     * Puts back the same padding on all four sides, removing the right-edge value that
     * applyLeftPadding set.
     */
    private void resetPadding() {
        if (inputField != null) {
            inputField.setPadding(
                    horizontalPadding, horizontalPadding,
                    horizontalPadding, horizontalPadding
            );
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space and the row closes up.
     */
    private void setButtonVisible(Button btn, boolean show) {
        if (btn != null) {
            if (show) {
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.GONE);
            }
        }
    }

    // Click
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The keyboard is hidden before any button action, including ids that match nothing below.
        CommonUtils.hideKeyboard(activity);
        int id = v.getId();

        if (id == ViewIds.p) {
            runFirstButtonAction();

        } else if (id == ViewIds.n) {
            notifySecondButton();

        } else if (id == ViewIds.K) {
            runThirdButtonAction();

        } else if (id == ViewIds.X) {
            // Undo and redo go through the history helper, not the controller.
            if (panelHelper != null) {
                panelHelper.undo();
            }

        } else if (id == ViewIds.M) {
            if (panelHelper != null) {
                panelHelper.redo();
            }

        } else if (id == ViewIds.o) {
            if (controller != null) {
                controller.onSelectAll();
            }

        } else if (id == ViewIds.r) {
            if (listener != null) {
                listener.onFirstAction();
            }

        } else if (id == ViewIds.G) {
            if (listener != null) {
                listener.onThirdAction();
            }

        } else if (id == ViewIds.w) {
            if (listener != null) {
                listener.onFourthAction();
            }

        } else if (id == ViewIds.v) {
            if (listener != null) {
                listener.onMoreAction();
            }
        }
    }

    // Long click
    @Override
    public boolean onLongClick(View v) {
        if (v == null) {
            return false;
        }
        // Long presses hide the keyboard too, before the dialog opens.
        CommonUtils.hideKeyboard(activity);
        int id = v.getId();

        // Every known id opens its dialog and returns true, consuming the long press. Other ids
        // fall through to return false.
        if (id == ViewIds.p) {
            startOptionsAction();
            return true;

        } else if (id == ViewIds.n) {
            startFirstAction();
            return true;

        } else if (id == ViewIds.K) {
            startDeleteAction();
            return true;

        } else if (id == ViewIds.X) {
            startInfoAction();
            return true;

        } else if (id == ViewIds.M) {
            startRenameDialog();
            return true;

        } else if (id == ViewIds.o) {
            startCopyAction();
            return true;

        } else if (id == ViewIds.r) {
            startShareAction();
            return true;

        } else if (id == ViewIds.G) {
            startDetailsAction();
            return true;

        } else if (id == ViewIds.w) {
            startSignOutAction();
            return true;

        } else if (id == ViewIds.v) {
            startReportAction();
            return true;
        }

        return false;
    }

    // Actions
    private void runFirstButtonAction() {
        if (controller != null) {
            controller.copyToClipboard(controller.getNoteText());
        }
    }

    private void notifySecondButton() {
        if (listener != null) {
            listener.onSecondAction();
        }
    }

    private void runThirdButtonAction() {
        if (controller != null) {
            controller.onPasteAction();
        }
    }

    private void startFirstAction() {
        showCallDialog();
    }

    private void startCopyAction() {
        showCopyDialog();
    }

    private void startShareAction() {
        showShareDialog();
    }

    private void startDeleteAction() {
        showDeleteDialog();
    }

    private void startReportAction() {
        showReportDialog();
    }

    private void startRenameDialog() {
        showRenameDialog();
    }

    private void startInfoAction() {
        showInfoDialog();
    }

    private void startDetailsAction() {
        showDetailsDialog();
    }

    private void startOptionsAction() {
        showOptionsDialog();
    }

    private void startSignOutAction() {
        showSignOutDialog();
    }

    // Dialogs

    private void showCallDialog() {
        AlertDialog.Builder builder = createDialogBuilder(
                DrawableIds.p, ResourceIds.n1
        );
        builder.setMessage(data.getTitle());
        builder.setPositiveButton(
                ResourceIds.h4,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.clearBold();
                        }
                    }
                });
        addDismissButton(builder);
        showDialog(builder);
    }

    private void showCopyDialog() {
        AlertDialog.Builder builder = createDialogBuilder(
                DrawableIds.g, ResourceIds.G1
        );
        // With no data the message stays empty; otherwise it is two texts separated by a blank
        // line, with a trailing newline.
        String msg = "";
        if (data != null) {
            msg = data.getRetryText() + "\n\n" +
                  data.getAboutText() + "\n";
        }
        builder.setMessage(msg);
        builder.setPositiveButton(
                ResourceIds.h4,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.clearItalic();
                        }
                    }
                });
        addDismissButton(builder);
        showDialog(builder);
    }

    private void showShareDialog() {
        AlertDialog.Builder builder = createDialogBuilder(
                DrawableIds.m, ResourceIds.c2
        );
        String msg = "";
        if (data != null) {
            msg = data.getCancelMessage() + "\n\n" +
                  data.getAboutText() + "\n";
        }
        builder.setMessage(msg);
        builder.setPositiveButton(
                ResourceIds.h4,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.clearStrike();
                        }
                    }
                });
        addDismissButton(builder);
        showDialog(builder);
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = createDialogBuilder(
                DrawableIds.q, ResourceIds.q8
        );
        builder.setMessage(data.getAboutText());
        builder.setPositiveButton(
                ResourceIds.h4,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.clearList();
                        }
                    }
                });
        addDismissButton(builder);
        showDialog(builder);
    }

    private void showReportDialog() {
        // Built directly rather than through createDialogBuilder, so this dialog has a title but
        // no icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceIds.I1);
        String msg = "";
        if (data != null) {
            msg = data.getErrorText() + "\n\n" +
                  data.getAboutText() + "\n";
        }
        builder.setMessage(msg);
        builder.setPositiveButton(
                ResourceIds.h4,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.clearHighlight();
                        }
                    }
                });
        addDismissButton(builder);
        showDialog(builder);
    }

    private void showRenameDialog() {
        AlertDialog.Builder builder = createDialogBuilder(
                DrawableIds.I, ResourceIds.T9
        );
        builder.setPositiveButton(
                ResourceIds.h4,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.clearQuote();
                        }
                    }
                });
        // Adds the message and the neutral button; the positive button set above is unaffected
        // because each button slot is separate.
        setMessageWithButtons(builder);
        addDismissButton(builder);
        showDialog(builder);
    }

    private void showInfoDialog() {
        AlertDialog.Builder builder = createDialogBuilder(
                DrawableIds.M, ResourceIds.Ac
        );
        builder.setPositiveButton(
                ResourceIds.h4,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.clearAlignment();
                        }
                    }
                });
        setMessageWithButtons(builder);
        addDismissButton(builder);
        showDialog(builder);
    }

    private void showDetailsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceIds.R4);
        String msg = "";
        if (data != null) {
            msg = data.getOpenFileText() + "\n\n" +
                  data.getAboutText() + "\n";
        }
        builder.setMessage(msg);
        builder.setPositiveButton(
                ResourceIds.h4,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.clearCenter();
                        }
                    }
                });
        addDismissButton(builder);
        showDialog(builder);
    }

    /**
     * Has three buttons: positive clears underline, neutral pastes, negative dismisses. Without
     * data, neither title nor message is set.
     */
    private void showOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(DrawableIds.n);
        if (data != null) {
            builder.setTitle(data.getCloseLabel());
        }
        if (data != null) {
            builder.setMessage(data.getWelcomeFull());
        }
        builder.setPositiveButton(
                ResourceIds.h4,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.clearUnderline();
                        }
                    }
                });
        builder.setNeutralButton(
                ResourceIds.R9,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.onPaste();
                        }
                    }
                });
        addDismissButton(builder);
        showDialog(builder);
    }

    private void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceIds.Bb);
        String msg = "";
        if (data != null) {
            // There is no leading text, so the message opens with the blank line that the other
            // dialogs use as a separator.
            msg = "\n\n" + data.getAboutText() + "\n";
        }
        builder.setMessage(msg);
        builder.setPositiveButton(
                ResourceIds.h4,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.clearIndent();
                        }
                    }
                });
        addDismissButton(builder);
        showDialog(builder);
    }

    // Dialog helpers
    private AlertDialog.Builder createDialogBuilder(int icon, int titleId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (icon == 0) {
            builder.setIcon(
                    android.R.drawable.ic_menu_info_details
            );
        } else {
            builder.setIcon(icon);
        }
        if (titleId == 0) {
            builder.setTitle(ResourceIds.s4);
        } else {
            builder.setTitle(titleId);
        }
        return builder;
    }

    /**
     * Full width is applied after show(), on the window of the dialog now displayed; onFinished
     * skips this step and shows its dialog at the default width.
     */
    private void showDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        DialogWindowHelper.applyFullWidth(dialog);
    }

    private boolean isVisible() {
        return visible;
    }

    /**
     * The value is stored for syncSettings' comparison and becomes the undo helper's maximum
     * history size.
     */
    private void setFontSize(int size) {
        fontSize = size;
        if (panelHelper != null) {
            panelHelper.setMaxHistory(size);
        }
    }

    /**
     * The visible flag controls both the share text variant and the neutral button. When visible,
     * the neutral button clears undo history and dismisses; otherwise it carries data's app title
     * and calls listener.onConfirm.
     */
    private void setMessageWithButtons(AlertDialog.Builder builder) {
        boolean vis = isVisible();
        builder.setMessage(
                (data != null)
                        ? data.getShareText(vis)
                          + "\n\n"
                          + data.getAboutText()
                        : ""
        );

        if (vis) {
            addDismissAndNotifyButton(builder);
        } else {
            addConfirmButton(builder);
        }
    }

    /**
     * Negative slot, labelled ResourceIds.N0.
     */
    private void addDismissButton(AlertDialog.Builder builder) {
        builder.setNegativeButton(
                ResourceIds.N0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                    }
                });
    }

    /**
     * Clears the undo history before closing, so the undo steps recorded so far are dropped.
     */
    private void addDismissAndNotifyButton(AlertDialog.Builder builder) {
        builder.setNeutralButton(
                ResourceIds.d1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (panelHelper != null) {
                            panelHelper.clearHistory();
                        }
                        dismissDialog(dialog);
                    }
                });
    }

    /**
     * With no data the label is empty.
     */
    private void addConfirmButton(AlertDialog.Builder builder) {
        builder.setNeutralButton(
                (data != null) ? data.getTitleWithApp() : "",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
    }

    /**
     * Any exception thrown by dismiss is caught and logged, so a click handler never throws from
     * here.
     */
    private void dismissDialog(DialogInterface dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            logError("ko dismiss, EXCEPTION: " + e);
        }
    }

    private void logError(String message) {
        CommonUtils.logDebug(logTag, message);
    }

    // Panel visibility
    public void setVisibleState(boolean value) {
        visible = value;
        if (panelHelper != null) {
            panelHelper.setWatcherEnabled(value);
        }
    }

    /**
     * Each of the controller's state flags shows or hides one button; the indent flag maps to the
     * sixth button and the list flag to the fifth.
     */
    @Override
    public void setBoldEnabled(boolean value) {
        setButtonVisible(firstButton, value);
    }

    @Override
    public void setItalicEnabled(boolean value) {
        setButtonVisible(secondButton, value);
    }

    @Override
    public void setUnderlineEnabled(boolean value) {
        setButtonVisible(thirdButton, value);
    }

    @Override
    public void setHighlightEnabled(boolean value) {
        setButtonVisible(fourthButton, value);
    }

    @Override
    public void setIndentEnabled(boolean value) {
        setButtonVisible(sixthButton, value);
    }

    @Override
    public void setListEnabled(boolean value) {
        setButtonVisible(fifthButton, value);
    }

    @Override
    public void setStrikeEnabled(boolean value) {
        setButtonVisible(seventhButton, value);
    }

    @Override
    public void setQuoteEnabled(boolean value) {
        setButtonVisible(eighthButton, value);
    }

    @Override
    public void setAlignEnabled(boolean value) {
        setButtonVisible(ninthButton, value);
    }

    @Override
    public void setCenterEnabled(boolean value) {
        setButtonVisible(moreButton, value);
    }

    // Fifth button visibility; showing it while the visible state is off opens a prompt
    public void setFourthVisible(boolean value) {
        setButtonVisible(fifthButton, value);
        updateSecondaryState(value);
    }

    // Fourth button visibility; showing it while the visible state is off opens a prompt
    public void setFifthVisible(boolean value) {
        setButtonVisible(fourthButton, value);
        updateSecondaryState(value);
    }

    /**
     * Example: with value true and visible false, the prompt from onHistoryExhausted opens; with
     * value false, or with visible true, nothing happens.
     */
    private void updateSecondaryState(boolean value) {
        if (value && !visible) {
            onHistoryExhausted();
        }
    }

    // Delegation to controller
    public void setWrapEnabled(boolean value) {
        if (controller != null) {
            controller.setWrapEnabled(value);
        }
    }

    public void setReadOnly(boolean value) {
        if (controller != null) {
            controller.setReadOnly(value);
        }
    }

    public void setFlagEnabled(boolean value) {
        if (controller != null) {
            controller.setSpellCheck(value);
        }
    }

    public void setFlagValue(int value) {
        if (controller != null) {
            controller.setLineSpacing(value);
        }
    }

    public void setLimit(int value) {
        if (controller != null) {
            controller.setTextSize(value);
        }
    }

    public void setSecondaryText(String value) {
        if (controller != null) {
            controller.setTitleText(value);
        }
    }

    public void setHintText(String value) {
        if (controller != null) {
            controller.setNoteText(value);
        }
    }

    public void setTextValue(String value) {
        if (controller != null) {
            controller.onTextChanged(value);
        }
    }

    public void setPanelState(int start, int end) {
        if (controller != null) {
            controller.setSelection(start, end);
        }
    }

    public void setBothStates(boolean a, boolean b) {
        if (controller != null) {
            controller.refreshStateWithFlags(a, b);
        }
    }

    /**
     * Returns an empty string when there is no controller, the same as an empty note.
     */
    public String getText() {
        if (controller != null) {
            return controller.getNoteText();
        }
        return "";
    }

    /**
     * Forwards to copyToClipboard, the call the first button makes with the note text.
     */
    public void appendText(String value) {
        if (controller != null) {
            controller.copyToClipboard(value);
        }
    }

    /**
     * Returns null when there is no controller, so callers must check.
     */
    public Editable getEditable() {
        if (controller != null) {
            return controller.getEditable();
        }
        return null;
    }

    public void replaceText(String value) {
        if (controller != null) {
            controller.setSearchText(value);
        }
    }

    /**
     * What the Paste button does: the clipboard's text replaces the selection.
     */
    public void pasteClipboard() {
        runThirdButtonAction();
    }

    public void applySpan(ForegroundColorSpan span) {
        if (controller != null) {
            controller.applyForegroundColor(span);
        }
    }

    public void removeSpan(ForegroundColorSpan span) {
        if (controller != null) {
            controller.removeForegroundColor(span);
        }
    }

    public void applySpanRange(ForegroundColorSpan span, int from, int to) {
        if (controller != null) {
            controller.applySpanRange(span, from, to);
        }
    }

    /**
     * The positions array goes to the controller unchanged.
     */
    public void applySpanPositions(ForegroundColorSpan span, int[] positions) {
        if (controller != null) {
            controller.applySpanArray(span, positions);
        }
    }

    /**
     * Forwards to the controller's replaceSpanRange with the same span and bounds.
     */
    public void removeSpanRange(ForegroundColorSpan span, int from, int to) {
        if (controller != null) {
            controller.replaceSpanRange(span, from, to);
        }
    }

    public void clearAction() {
        if (controller != null) {
            controller.onClear();
        }
    }

    public void invokeCancel() {
        if (controller != null) {
            controller.onCut();
        }
    }

    /**
     * Returns 0 when there is no controller, which looks the same as a cursor at the start.
     */
    public int getSelectionStart() {
        if (controller != null) {
            return controller.getCursorStart();
        }
        return 0;
    }

    public int getSelectionEnd() {
        if (controller != null) {
            return controller.getCursorEnd();
        }
        return 0;
    }

    /**
     * Resources go to the controller first. The visible state and history size are reset only when
     * they differ from settings, so the watcher is not toggled and the history cap is not
     * reapplied needlessly. The margin and padding fields then store converted pixel values, and
     * those values are applied.
     */
    public void syncSettings() {
        Resources res = null;
        if (data != null) {
            res = data.getResources();
        }
        if (res != null && controller != null) {
            controller.applyResources(res);
        }

        if (settings != null) {
            boolean sndEnabled = settings.isSoundEnabled();
            int gain = settings.getVolumeGain();
            if (visible != sndEnabled) {
                setVisibleState(sndEnabled);
            }
            if (fontSize != gain) {
                setFontSize(gain);
            }
        }
        if (settings != null) {
            int maxLines = settings.getMaxLines();
            if (rightMargin != maxLines) {
                // Example: a setting different from the stored value is converted with the
                // activity's resources; the pixel result is both saved and applied.
                rightMargin = CommonUtils.dpToPx(resources, maxLines);
                applyRightMargin(rightMargin);
            }
            int marginDp = settings.getMarginDp();
            if (verticalPadding != marginDp) {
                verticalPadding = CommonUtils.dpToPx(resources, marginDp);
                applyLeftPadding(verticalPadding);
            }
        }
    }

    /**
     * Only requests focus for the field; the selection itself is not touched here.
     */
    public void clearSelection() {
        if (inputField != null) {
            inputField.requestFocus();
        }
    }

    /**
     * Removes the right margin, restores uniform padding, lets the controller reset its state and
     * turns the undo watcher off. rightMargin and verticalPadding keep their old values, so
     * reloadPanel is the counterpart that re-reads them.
     */
    public void collapsePanel(boolean clearText) {
        applyRightMargin(0);
        resetPadding();
        if (controller != null) {
            controller.refreshStateCleared(clearText);
        }
        setVisibleState(false);
    }

    /**
     * Re-reads margin and padding from settings without comparing against stored values, refreshes
     * the controller, and restores the visible state that collapsePanel turned off.
     */
    public void reloadPanel() {
        refreshRightMargin();
        refreshPadding();
        if (controller != null) {
            controller.refreshAllState();
        }
        if (settings != null) {
            setVisibleState(settings.isSoundEnabled());
        }
    }

    /**
     * GONE hides the whole frame and removes it from layout.
     */
    public void setContentVisible(boolean show) {
        if (contentFrame != null) {
            if (show) {
                contentFrame.setVisibility(View.VISIBLE);
            } else {
                contentFrame.setVisibility(View.GONE);
            }
        }
    }

    // Interface callbacks

    @Override
    public void onHistoryExhausted() {
        AlertDialog.Builder builder = createDialogBuilder(0, 0);
        String msg = "";
        String title = "";
        if (data != null) {
            msg = data.getShareText(false);
            title = data.getTitleWithApp();
        }
        builder.setMessage(msg);
        builder.setPositiveButton(title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        dismissDialog(dialog);
                    }
                });
        addDismissButton(builder);
        showDialog(builder);
    }

    @Override
    public void onHistoryPositionRestored(int steps) {
        String msg = "";
        if (data != null) {
            msg = data.getEmptyHistoryText(steps);
        }
        CommonUtils.showToastOnUiThread(activity, msg);
    }

    @Override
    public void onCursorPositioned(int cursorPos) {
        if (listener != null) {
            listener.onValueChanged(cursorPos);
        }
    }

    @Override
    public void onTextEdited() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onFinished() {
        AlertDialog.Builder builder = createDialogBuilder(
                DrawableIds.n, ResourceIds.X1
        );
        builder.setPositiveButton(
                ResourceIds.V1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller != null) {
                            controller.saveNote();
                        }
                    }
                });
        addDismissButton(builder);
        builder.create().show();
    }

    @Override
    public void showMessage(int resId) {
        if (listener != null) {
            listener.showErrorRes(resId);
        }
    }

    @Override
    public void showError(String message) {
        if (listener != null) {
            listener.showError(message);
        }
    }

    @Override
    public EditText getEditText() {
        return inputField;
    }

    // Release resources
    public void release() {
        if (controller != null) {
            controller.release();
        }
        controller = null;

        if (panelHelper != null) {
            panelHelper.release();
        }
        panelHelper = null;

        inputField = null;
        resources = null;
        listener = null;
        settings = null;
        data = null;
        activity = null;
    }

    /**
     * Returns the same field as getEditText.
     */
    public EditText getInputField() {
        return inputField;
    }

    // Interface
    public interface Listener {
        void onFirstAction();

        void onSecondAction();

        void onThirdAction();

        void onFourthAction();

        void onClosed();

        void onConfirm();

        void showError(String message);

        void showErrorRes(int resId);

        void onValueChanged(int value);

        void onMoreAction();
    }

}
