/*
 * Builds and shows the app's Android alert dialogs, each from an AlertDialog.Builder preset with
 * an icon, title and message, then given a close button, one or more action buttons and a
 * full-width layout after showing. Each public show method picks a preset, wires click handlers
 * that forward the choice to the DialogActions listener and usually dismiss the dialog, and ends
 * in showDialogBuilder or showDialog. The activity, string source and listener are shared by all
 * dialogs. release clears all three, so show methods that first check activity then return without
 * showing anything, and buttons of dialogs still open skip the listener.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import app.resources.DrawableIds;
import app.resources.StringIds;
import app.ui2.MessageBuilder;

public class AppDialogs
{
   /**
    * Debug log tag taken from the runtime class, so a subclass logs under its own simple name.
    */
   private final String logTag = getClass().getSimpleName();
   private Activity activity;
   private MessageBuilder strings;

   /**
    * Receives every button choice; it may be null, and each click handler checks it before
    * calling.
    */
   private DialogActions listener;

   public AppDialogs(Activity parent, MessageBuilder stringsInstance, DialogActions callback)
   {
      activity = parent;
      strings = stringsInstance;
      listener = callback;
   } //constructor

   /**
    * Every dialog built from a finished builder goes through here, so all of them get the
    * full-width step in showDialog.
    */
   private void showDialogBuilder(AlertDialog.Builder builder)
   {
      AlertDialog dialog = builder.create();
      showDialog(dialog);
   } //showDialogBuilder

   /**
    * A null dialog is ignored, and any exception from dismiss is logged rather than thrown, so a
    * failed dismiss does not escape the click handler that called it.
    */
   private void dismissDialog(DialogInterface dialog)
   {
      if (dialog == null) return;

      try
      {
         dialog.dismiss();
      } catch(Exception e)
      {
         logMessage("ko dismiss, EXCEPTION: " + e);
      }

   } //dismissDialog

   private AlertDialog.Builder createBuilder()
   {
      // Base preset: the platform edit icon and the editTitle string; no message.
      return createBuilderWithIconAndTitle(android.R.drawable.ic_menu_edit, StringIds.editTitle);
   } //createBuilder

   /**
    * A null message is skipped and leaves the dialog with no body text.
    */
   private AlertDialog.Builder createBuilderWithMessage(String message)
   {
      AlertDialog.Builder builder = createBuilder();

      if ((builder != null) && (message != null))
      {
         builder.setMessage(message);
      }

      return builder;
   } //createBuilderWithMessage

   /**
    * Keeps the edit icon and title from createBuilder and sets confirmMessage as the body text;
    * the rating and feedback dialogs use it.
    */
   private AlertDialog.Builder createBuilderWithTitle()
   {
      AlertDialog.Builder builder = createBuilder();
      if (builder != null)
      {
         builder.setMessage(StringIds.confirmMessage);
      }

      return builder;
   } //createBuilderWithTitle

   /**
    * Preset used by the warning, pause, delete, volume, next, help and options dialogs:
    * dialogIcon, defaultTitle and defaultMessage.
    */
   private AlertDialog.Builder createDefaultBuilder()
   {
      return createStyledBuilder(DrawableIds.dialogIcon, StringIds.defaultTitle, StringIds.defaultMessage);
   } //createDefaultBuilder

   /**
    * The title text is read from strings at call time, so strings must be set when this runs;
    * defaultMessage becomes the body.
    */
   private AlertDialog.Builder createTitledBuilder()
   {
      return createBuilderWithTitleAndIcon(DrawableIds.dialogIcon, strings.getExitAppText(), StringIds.defaultMessage);
   } //createTitledBuilder

   private AlertDialog.Builder createAltTitledBuilder()
   {
      return createBuilderWithTitleAndIcon(DrawableIds.dialogIcon, strings.getExitPromptText(), StringIds.defaultMessage);
   } //createAltTitledBuilder

   /**
    * A zero id leaves that part unset, so callers pass 0 to omit the icon or the title.
    */
   private AlertDialog.Builder createBuilderWithIconAndTitle(int iconId, int titleMessageId)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      if (iconId != 0) builder.setIcon(iconId);
      if (titleMessageId != 0) builder.setTitle(titleMessageId);
      return builder;
   } //createBuilderWithIconAndTitle

   /**
    * The String argument is set as the dialog title, not its message; null skips it and a zero
    * icon id skips the icon.
    */
   private AlertDialog.Builder createBuilderWithIconAndMessage(int iconId, String messageId)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      if (iconId != 0) builder.setIcon(iconId);
      if (messageId != null) builder.setTitle(messageId);
      return builder;
   } //createBuilderWithIconAndMessage

   /**
    * Adds a message resource to createBuilderWithIconAndTitle; the share dialogs pass 0 here,
    * leaving the body empty.
    */
   private AlertDialog.Builder createStyledBuilder(int iconId, int titleMessageId, int messageId)
   {
      AlertDialog.Builder builder = createBuilderWithIconAndTitle(iconId, titleMessageId);
      if (messageId != 0) builder.setMessage(messageId);
      return builder;
   } //createStyledBuilder

   /**
    * Same as createStyledBuilder but the body is a literal string, and a null string skips
    * setMessage.
    */
   private AlertDialog.Builder createBuilderWithTitleAndMessage(int iconId, int titleMessageId, String message)
   {
      AlertDialog.Builder builder = createBuilderWithIconAndTitle(iconId, titleMessageId);

      if ((builder != null) && (message != null))
      {
         builder.setMessage(message);
      }

      return builder;
   } //createBuilderWithTitleAndMessage

   /**
    * The String argument becomes the title through createBuilderWithIconAndMessage and the int
    * resource becomes the message; 0 skips the message.
    */
   private AlertDialog.Builder createBuilderWithTitleAndIcon(int iconId, String messageId, int titleMessageId)
   {
      AlertDialog.Builder builder = createBuilderWithIconAndMessage(iconId, messageId);
      if (titleMessageId != 0) builder.setMessage(titleMessageId);
      return builder;
   } //createBuilderWithTitleAndIcon

   // Maps an option code to the label of its confirm button
   private int getOptionLabel(int value)
   {
      // Codes 1 to 8 each pick their own label; any other value, such as 0 or 9, falls back to
      // defaultTitle. Example: option 5 gives pauseLabel.
      switch(value)
      {
      case 1:
         return StringIds.volumeLabel;
      case 2:
         return StringIds.option2Label;
      case 3:
         return StringIds.option3Label;
      case 4:
         return StringIds.option4Label;
      case 5:
         return StringIds.pauseLabel;
      case 6:
         return StringIds.nextLabel;
      case 7:
         return StringIds.warningLabel;
      case 8:
         return StringIds.helpLabel;
      default:
         return StringIds.defaultTitle;
      }

   } //getOptionLabel

   private void logMessage(String message)
   {
      CommonUtils.logDebug(logTag, message);
   } //logMessage

   /**
    * Fills the negative slot with closeLabel and only dismisses, calling no listener method; a
    * later setNegativeButton on the same builder would replace it.
    */
   private void addCloseButton(AlertDialog.Builder dialogBuilder)
   {
      dialogBuilder.setNegativeButton(StringIds.closeLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            dismissDialog(dialog);
         } //onClick
      });
   } //addCloseButton

   /**
    * Same close behaviour but in the positive slot. The share and play dialogs call this first and
    * then put their own action in the negative slot, so close and action sit on opposite sides
    * from the other dialogs.
    */
   private void addDismissButton(AlertDialog.Builder dialogBuilder)
   {
      dialogBuilder.setPositiveButton(StringIds.closeLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            dismissDialog(dialog);
         } //onClick
      });
   } //addDismissButton

   /**
    * Shows first and only then widens the dialog, so the width is applied to the dialog that is
    * already on screen.
    */
   private void showDialog(AlertDialog dialog)
   {
      dialog.show();
      DialogWindowHelper.applyFullWidth(dialog);
   }

   /**
    * Positive button reports onWarningConfirmed and then dismisses; the close button reports
    * nothing.
    */
   public void showWarningDialog()
   {
      if (activity == null) return;

      AlertDialog.Builder builder = createDefaultBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.warningLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onWarningConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showWarningDialog

   public void showPauseDialog()
   {
      if (activity == null) return;

      AlertDialog.Builder builder = createDefaultBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.pauseLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onPauseConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showPauseDialog

   /**
    * position is zero-based and is passed back unchanged to onItemChosen, while the displayed
    * message uses position + 1. Example: position 2 shows item 3 and reports 2.
    */
   public void showItemOptions(final int position)
   {
      // With strings cleared, an empty message is used instead of the item text.
      AlertDialog.Builder builder = createBuilderWithMessage(strings != null ? strings.getItemMessage(position + 1) : "");
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.defaultTitle, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onItemChosen(position);
            }

            dismissDialog(dialog);
         } //onClick
      });

      // Reports onSecondaryChosen and then onDialogDone, in that order, before dismissing.
      builder.setNeutralButton(StringIds.secondaryLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onSecondaryChosen();
               listener.onDialogDone();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showItemOptions

   /**
    * Rating and feedback dialogs share the confirmMessage preset and the secondary button, and
    * differ only in the positive label and its callback.
    */
   public void showRatingDialog()
   {
      AlertDialog.Builder builder = createBuilderWithTitle();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.ratingLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onRatingConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      builder.setNeutralButton(StringIds.secondaryLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onSecondaryChosen();
               listener.onDialogDone();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showRatingDialog

   public void showFeedbackDialog()
   {
      AlertDialog.Builder builder = createBuilderWithTitle();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.feedbackLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onFeedbackConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      builder.setNeutralButton(StringIds.secondaryLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onSecondaryChosen();
               listener.onDialogDone();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showFeedbackDialog

   /**
    * Positive reports only onDialogDone; the alternateLabel neutral button reports
    * onSecondaryChosen before onDialogDone.
    */
   public void showEmptyDialog()
   {
      AlertDialog.Builder builder = createBuilderWithMessage("");
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.defaultTitle, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onDialogDone();
            }

            dismissDialog(dialog);
         } //onClick
      });

      builder.setNeutralButton(StringIds.alternateLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onSecondaryChosen();
               listener.onDialogDone();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showEmptyDialog

   /**
    * Both action buttons end in onDeleteConfirmed; the delete-all neutral button calls
    * onAlternativeChosen first, the positive button does not.
    */
   public void showDeleteDialog()
   {
      if (activity == null) return;

      AlertDialog.Builder builder = createDefaultBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.deleteLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onDeleteConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      // strings is read directly here, so it must be set; after release the activity check above
      // returns before reaching this.
      builder.setNeutralButton(strings.getDeleteAllText(), new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onAlternativeChosen();
               listener.onDeleteConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showDeleteDialog

   /**
    * Positive reports onQuitAccepted and dismisses; the neutral button reports onClosing and
    * finishes the activity rather than dismissing the dialog.
    */
   public void showQuitDialog()
   {
      if (activity == null) return;

      AlertDialog.Builder builder = createTitledBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.defaultTitle, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onQuitAccepted();
            }

            dismissDialog(dialog);
         } //onClick
      });

      builder.setNeutralButton(StringIds.alternateLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onClosing();
            }

            // activity is checked again because release may have run while the dialog was open.
            if (activity != null)
            {
               activity.finish();
            }
         } //onClick
      });

      showDialogBuilder(builder);
   } //showQuitDialog

   /**
    * Both action buttons end with onExitHandled, after onExitAccepted for positive and
    * onAlternativeChosen for neutral.
    */
   public void showCancelableQuitDialog()
   {
      if (activity == null) return;

      AlertDialog.Builder builder = createTitledBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.defaultTitle, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onExitAccepted();
               listener.onExitHandled();
            }

            dismissDialog(dialog);
         } //onClick
      });

      builder.setNeutralButton(StringIds.alternateLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onAlternativeChosen();
               listener.onExitHandled();
            }

            dismissDialog(dialog);
         } //onClick
      });

      // The dialog is created here instead of through showDialogBuilder so setCancelable can be
      // applied before showDialog.
      AlertDialog dialog = builder.create();
      // Lets the back key cancel the dialog, which calls no listener method.
      dialog.setCancelable(true);

      showDialog(dialog);
   } //showCancelableQuitDialog

   /**
    * Title comes from getExitPromptText. Positive reports onExitAccepted then onExitHandled;
    * neutral reports only onExitAppChosen.
    */
   public void showExitPrompt()
   {
      if (activity == null) return;

      AlertDialog.Builder builder = createAltTitledBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.exitPromptLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onExitAccepted();
               listener.onExitHandled();
            }

            dismissDialog(dialog);
         } //onClick
      });

      // Falls back to a fixed label when strings has been cleared.
      builder.setNeutralButton(strings != null ? strings.getExitAppText() : "Exit App", new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onExitAppChosen();
            }

            dismissDialog(dialog);
         } //onClick
      });

      AlertDialog dialog = builder.create();
      dialog.setCancelable(true);

      showDialog(dialog);
   } //showExitPrompt

   /**
    * Same flow and callbacks as showCancelableQuitDialog; the neutral handler checks listener
    * separately before each of its two calls.
    */
   public void showExitPromptAlt()
   {
      if (activity == null) return;

      AlertDialog.Builder builder = createTitledBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.defaultTitle, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onExitAccepted();
               listener.onExitHandled();
            }

            dismissDialog(dialog);
         } //onClick
      });

      builder.setNeutralButton(StringIds.alternateLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onAlternativeChosen();
            }

            if (listener != null)
            {
               listener.onExitHandled();
            }

            dismissDialog(dialog);
         } //onClick
      });

      AlertDialog dialog = builder.create();
      dialog.setCancelable(true);

      showDialog(dialog);
   } //showExitPromptAlt

   /**
    * exit true leaves out the decline button, giving only share and close. Example: exit false
    * shows close, share and decline, and decline reports onPromptDeclined with the fixed argument
    * true.
    */
   public void showSharePrompt(final boolean exit)
   {
      int iconId = DrawableIds.shareIcon;
      int titleId = StringIds.shareTitle;
      // 0 makes createStyledBuilder leave the body empty.
      int messageId = 0;

      // Labels fall back to empty strings when strings has been cleared.
      String positive = strings != null ? strings.getShareLabel() : "";
      String negative = strings != null ? strings.getPromptDeclineLabel() : "";

      AlertDialog.Builder builder = createStyledBuilder(iconId, titleId, messageId);
      addDismissButton(builder);

      // The share action takes the negative slot because addDismissButton already holds the
      // positive one.
      builder.setNegativeButton(positive, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onShareChosen();
            }

            dismissDialog(dialog);
         } //onClick

      });

      if (!exit)
      {
         builder.setNeutralButton(negative, new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
            {
               if (listener != null)
               {
                  listener.onPromptDeclined(true);
               }

               dismissDialog(dialog);
            } //onClick

         });
      }

      showDialogBuilder(builder);
   } //showSharePrompt

   /**
    * Same layout as showSharePrompt, but the decline button uses getShareDeclineLabel and reports
    * onShareDeclined(true).
    */
   public void showShareDialog(final boolean exit)
   {
      int iconId = DrawableIds.shareIcon;
      int titleId = StringIds.shareTitle;
      int messageId = 0;

      String positive = strings != null ? strings.getShareLabel() : "";
      String negative = strings != null ? strings.getShareDeclineLabel() : "";

      AlertDialog.Builder builder = createStyledBuilder(iconId, titleId, messageId);
      addDismissButton(builder);

      builder.setNegativeButton(positive, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onShareChosen();
            }

            dismissDialog(dialog);
         } //onClick

      });

      if (!exit)
      {
         builder.setNeutralButton(negative, new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
            {
               if (listener != null)
               {
                  listener.onShareDeclined(true);
               }

               dismissDialog(dialog);
            } //onClick

         });
      }

      showDialogBuilder(builder);
   } //showShareDialog

   /**
    * Both action buttons end in onVolumeConfirmed; only the neutral one reports
    * onAlternativeChosen first.
    */
   public void showVolumeDialog()
   {
      if (activity == null) return;

      AlertDialog.Builder builder = createDefaultBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.volumeLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onVolumeConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      // strings must be set here; the activity check above returns first after release.
      builder.setNeutralButton(strings.getVolumeAlternativeLabel(), new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onAlternativeChosen();
               listener.onVolumeConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showVolumeDialog

   /**
    * Shows caller text under messageTitle; a null text gives a dialog with title only.
    */
   public void showMessageDialog(String text)
   {
      if (activity == null) return;

      int iconId = DrawableIds.messageIcon;
      int titleId = StringIds.messageTitle;

      AlertDialog.Builder builder = createBuilderWithTitleAndMessage(iconId, titleId, text);
      addCloseButton(builder);

      // Reports onClosing and does not call dismissDialog.
      builder.setPositiveButton(StringIds.secondaryLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onClosing();
            }
         } //onClick
      });

      showDialogBuilder(builder);
   } //showMessageDialog

   /**
    * No icon (0) and playTitle as the title. Message and labels come from strings, or stay empty
    * when it is cleared. cancel true leaves out the decline button; otherwise decline reports
    * onShareDeclined(true).
    */
   public void showPlayDialog(final boolean cancel)
   {
      int iconId = 0;
      int messageId = StringIds.playTitle;
      String message = "";
      String positive = "";
      String negative = "";

      if (strings != null)
      {
         message = strings.getPlayMessage();
         positive = strings.getPlayLabel();
         negative = strings.getShareDeclineLabel();
      }

      AlertDialog.Builder builder = createBuilderWithTitleAndMessage(iconId, messageId, message);
      addDismissButton(builder);

      // Play goes in the negative slot since addDismissButton holds the positive one.
      builder.setNegativeButton(positive, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onPlayChosen();
            }

            dismissDialog(dialog);
         } //onClick
      });

      if (!cancel)
      {
         builder.setNeutralButton(negative, new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
            {
               if (listener != null)
               {
                  listener.onShareDeclined(true);
               }

               dismissDialog(dialog);
            } //onClick
         });
      }

      showDialogBuilder(builder);
   } //showPlayDialog

   /**
    * Differs from showPlayDialog only in the decline label, getPromptDeclineLabel, and its
    * callback, onPromptDeclined(true).
    */
   public void showPlayDialogAlt(final boolean cancel)
   {
      int iconId = 0;
      int messageId = StringIds.playTitle;
      String message = "";
      String positive = "";
      String negative = "";

      if (strings != null)
      {
         message = strings.getPlayMessage();
         positive = strings.getPlayLabel();
         negative = strings.getPromptDeclineLabel();
      }

      AlertDialog.Builder builder = createBuilderWithTitleAndMessage(iconId, messageId, message);
      addDismissButton(builder);

      builder.setNegativeButton(positive, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onPlayChosen();
            }

            dismissDialog(dialog);
         } //onClick
      });

      if (!cancel)
      {
         builder.setNeutralButton(negative, new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
            {
               if (listener != null)
               {
                  listener.onPromptDeclined(true);
               }

               dismissDialog(dialog);
            } //onClick
         });
      }

      showDialogBuilder(builder);
   } //showPlayDialogAlt

   /**
    * Body text is built by strings.buildDetails from src and end and replaces the preset's
    * defaultMessage. option picks the positive label through getOptionLabel and is passed back
    * unchanged. Example: option 6 shows nextLabel and reports onOptionChosen(6).
    */
   public void showOptionsDialog(int src, int end, final int option)
   {
      if (activity == null) return;

      AlertDialog.Builder builder = createDefaultBuilder();
      if (builder != null)
      {
         String message = strings != null ? strings.buildDetails(src, end) : "";
         builder.setMessage(message);

         // This handler reports the option without calling dismissDialog.
         builder.setPositiveButton(getOptionLabel(option), new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
            {
               if (listener != null)
               {
                  listener.onOptionChosen(option);
               }
            } //onClick
         });

         // Set inline with the same close behaviour as addCloseButton.
         builder.setNegativeButton(StringIds.closeLabel, new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
            {
               dismissDialog(dialog);
            } //onClick
         });
      }

      showDialogBuilder(builder);
   } //showOptionsDialog

   /**
    * Nothing in this class sets these fields again, so after release the activity-checking show
    * methods do nothing and open dialogs' buttons skip the listener.
    */
   public void release()
   {
      listener = null;
      strings = null;
      activity = null;
   } //release

   /**
    * Both action buttons end in onNextConfirmed; the neutral one reports onAlternativeChosen
    * first. showNextSimpleDialog is the same without the neutral button.
    */
   public void showNextDialog()
   {
      if (activity == null) return;

      AlertDialog.Builder builder = createDefaultBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.nextLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onNextConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      // strings must be set here; the activity check above returns first after release.
      builder.setNeutralButton(strings.getNextAlternativeLabel(), new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onAlternativeChosen();
               listener.onNextConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showNextDialog

   public void showNextSimpleDialog() {
      if (activity == null) return;

      AlertDialog.Builder builder = createDefaultBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.nextLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onNextConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showNextSimpleDialog

   /**
    * Single action: the helpLabel button reports onHelpConfirmed and dismisses.
    */
   public void showHelpDialog() {
      if (activity == null) return;

      AlertDialog.Builder builder = createDefaultBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.helpLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onHelpConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showHelpDialog

   /**
    * Like showPauseDialog plus a neutral button that reports onAlternativeChosen before
    * onPauseConfirmed.
    */
   public void showPauseSkipDialog()
   {
      if (activity == null) return;

      AlertDialog.Builder builder = createDefaultBuilder();
      addCloseButton(builder);

      builder.setPositiveButton(StringIds.pauseLabel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onPauseConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      // strings must be set here; the activity check above returns first after release.
      builder.setNeutralButton(strings.getPauseAlternativeLabel(), new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            if (listener != null)
            {
               listener.onAlternativeChosen();
               listener.onPauseConfirmed();
            }

            dismissDialog(dialog);
         } //onClick
      });

      showDialogBuilder(builder);
   } //showPauseSkipDialog

   /**
    * Callbacks for the dialog buttons. Several buttons call two of them in a fixed order, such as
    * onAlternativeChosen before an action's confirm call, an action before onExitHandled, or
    * onSecondaryChosen before onDialogDone.
    */
   public interface DialogActions
   {
      void onWarningConfirmed();

      void onPauseConfirmed();

      void onSecondaryChosen();

      void onPlayChosen();

      void onDialogDone();

      void onRatingConfirmed();

      void onOptionChosen(int option);

      void onVolumeConfirmed();

      /**
       * Every call in this class passes true.
       */
      void onPromptDeclined(boolean exit);

      void onNextConfirmed();

      void onItemChosen(int index);

      void onAlternativeChosen();

      void onHelpConfirmed();

      void onDeleteConfirmed();

      void onShareChosen();

      void onExitAccepted();

      void onClosing();

      void onExitHandled();

      void onExitAppChosen();

      /**
       * Every call in this class passes true.
       */
      void onShareDeclined(boolean exit);

      void onFeedbackConfirmed();

      void onQuitAccepted();
   } //DialogActions
}
