/*
 * Builds and shows the app's file dialogs (delete confirmations, name entry, move, rename, save,
 * file info and PDF password) with AndroidX AlertDialog builders, and reports each choice back
 * through the Listener. Input dialogs inflate one shared layout and bind its EditText through
 * findInput. They then take a builder helper that adds the N0 button, add their own action
 * buttons, and call showDialog. The bound EditText, its TextWatcher, the TextInputLayout and the
 * last accepted text are instance fields, so only one input is tracked at a time. dismissDialog
 * clears them through clearState, and release drops the activity, resources and listener.
 */
package app.files2;

import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;
import app.ui.DialogWindowHelper;
import app.ui.FileNameUtils;

import app.model.TaskData;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.List;

class FileDialogs {
    /**
     * Log tag for validateOnChange and the exception handlers in dismissDialog and cancelDialog.
     */
    private final String tag = getClass().getSimpleName();
    private Activity activity;
    private Resources resources;
    private Listener listener;
    /**
     * Last input text that sanitizeFolderName left unchanged; showError writes it back when a
     * disallowed character is typed, and clearState resets it to "".
     */
    private String currentText = "";
    /**
     * Watcher attached to the bound EditText by bindInput; kept so clearState can detach that same
     * instance.
     */
    private TextWatcher watcher;
    /**
     * Input currently bound by findInput, separate from the local editText variables the dialogs
     * capture in their click handlers; the watcher reads this field, not its argument.
     */
    private EditText editText;
    /**
     * Looked up from ViewIds.f3 in the inflated layout; it shows or clears the invalid-character
     * error under the input.
     */
    private TextInputLayout textInputLayout;

    FileDialogs(Activity _activity, Resources _resources, Listener _listener) {
        this.activity = _activity;
        this.resources = _resources;
        this.listener = _listener;
    }

    /**
     * Every callback is made only while listener is non-null, so after release button clicks
     * simply do nothing; getDefaultName is the one call that returns a value, used to prefill name
     * inputs.
     */
    interface Listener {
        void onItemDeleted(int index);

        void onDeleteConfirmed();

        void onMoveRequested(File dest, String text);

        void onPdfPasswordEntered(TaskData taskData);

        void onMultiDeleteConfirmed(List<File> fileDirectoryArrayList, int modeInternal);

        void onError(int idMsg);

        void onFileRenamed(String text);

        void onRenameEntered(String text);

        void onSkipped();

        void onFolderRenamed(String text);

        void onFileRenamedInPrefFolder(String text);

        void onDialogClosed();

        void onFolderCreated(String text);

        void onNewNameEntered(String text);

        String getDefaultName();
    }//Listener

    /**
     * Title comes from getToNameFile and the message from buildFileMessage; the builder already
     * adds an N0 button that only dismisses, and V1 reports the index that was passed in.
     */
    void confirmItemDelete(boolean moreThanOne, final File file, final int index) {
        int icon = android.R.drawable.ic_menu_delete;
        int idMsg = ResourceIds.V1;
        String title = getToNameFile(moreThanOne);

        String msg = FileDialogs.this.buildFileMessage(moreThanOne, file);
        AlertDialog.Builder alertDialog = newTitledBuilderWithPositive(
                icon,
                title, msg);
        alertDialog.setPositiveButton(idMsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) listener.onItemDeleted(index);
            }
        });
        showDialog(alertDialog);
    }//confirmItemDelete

    /**
     * Same dialog as confirmItemDelete, but the confirmation carries no index; the file only feeds
     * the message text.
     */
    void confirmDelete(boolean moreThanOne, final File file) {
        String title = getToNameFile(moreThanOne);
        String msg = buildFileMessage(moreThanOne, file);
        AlertDialog.Builder alertDialog = newTitledBuilderWithPositive(android.R.drawable.ic_menu_delete,
                title,
                msg);
        alertDialog.setPositiveButton(ResourceIds.V1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) listener.onDeleteConfirmed();
            }
        });
        showDialog(alertDialog);
    }//confirmDelete

    /**
     * The caller's message is shown as is under the W1 title; the files list and mode are handed
     * back unchanged when V1 is pressed.
     */
    void confirmMultiDelete(String message, final List<File> files, final int mode) {
        AlertDialog.Builder alertDialog = newDeleteBuilder(message);
        alertDialog.setPositiveButton(ResourceIds.V1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) listener.onMultiDeleteConfirmed(files, mode);
            }
        });
        showDialog(alertDialog);
    }//confirmMultiDelete

    /**
     * Offers two ways out: A7 submits the name through submitNewName, which reports it even when
     * empty, and Ca goes through applyRename, which reports only a non-empty name and then signals
     * onDialogClosed.
     */
    void showNewNameDialog() {
        View view = inflateInputView();
        EditText editText = findInput(view);
        setHintRes(editText, app.resources.ResourceIds.e7);
        final boolean fileNameExtFound = prefillText(editText);
        AlertDialog.Builder alertDialog;
        int icon = DrawableIds.s;
        int idMsg = ResourceIds.A3;
        // With a prefilled default name the N0 button also toggles the keyboard, matching the
        // focusAndToggleKeyboard call at the end; without one, N0 only dismisses and the keyboard
        // is not opened.
        if (fileNameExtFound) {
            alertDialog = FileDialogs.this.newBuilderWithNegative(
                    icon,
                    idMsg);
        } else {
            alertDialog = FileDialogs.this.newBuilderWithPositive(
                    icon,
                    idMsg);
        }
        if (null != alertDialog) {
            alertDialog.setView(view);
            alertDialog.setPositiveButton(ResourceIds.A7, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int idPositive) {
                    submitNewName(editText);
                    FileDialogs.this.dismissDialog(dialog);
                }
            });
            alertDialog.setNeutralButton(ResourceIds.Ca, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int idNegative) {
                    FileDialogs.this.applyRename(editText);
                    FileDialogs.this.dismissDialog(dialog);
                }
            });
            showDialog(alertDialog);
        }
        // Only when a default name was prefilled is the input focused and the keyboard toggled, so
        // the keyboard state stays in step with the N0 button chosen above.
        if (fileNameExtFound)
            app.ui.CommonUtils.focusAndToggleKeyboard(activity, view);
    }//showNewNameDialog

    /**
     * Like showNewNameDialog, but the neutral Ea button submits the typed name and then reports
     * onSkipped, so the listener sees onNewNameEntered first and onSkipped second.
     */
    void showNameEditDialog() {
        View view = inflateInputView();
        EditText editText = findInput(view);
        setHintRes(editText, app.resources.ResourceIds.e7);

        final boolean fileNameExtFound = prefillText(editText);
        AlertDialog.Builder alertDialog;
        int icon = DrawableIds.s;
        int idMsg = ResourceIds.A3;
        if (fileNameExtFound) {
            alertDialog = newBuilderWithNegative(
                    icon,
                    idMsg);
        } else {
            alertDialog = newBuilderWithPositive(
                    icon,
                    idMsg);
        }
        if (null != alertDialog) {
            alertDialog.setView(view);
            alertDialog.setPositiveButton(ResourceIds.A7, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int idPositive) {
                    submitNewName(editText);
                    FileDialogs.this.dismissDialog(dialog);
                }
            });
            alertDialog.setNeutralButton(ResourceIds.Ea, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int idPositive) {
                    submitNewName(editText);
                    if (null != listener) listener.onSkipped();
                    FileDialogs.this.dismissDialog(dialog);
                }
            });
            showDialog(alertDialog);
        }
        if (fileNameExtFound) app.ui.CommonUtils.focusAndToggleKeyboard(activity, view);
    }//showNameEditDialog

    /**
     * Name entry with only the A7 submit button and the builder's N0 button; the keyboard handling
     * follows prefillText as in showNewNameDialog.
     */
    void showCreateDialog() {
        View view = inflateInputView();
        EditText editText = findInput(view);
        setHintRes(editText, app.resources.ResourceIds.e7);
        final boolean fileNameExtFound = prefillText(editText);
        AlertDialog.Builder alertDialog;
        int icon = DrawableIds.s;
        int idMsg = ResourceIds.A3;
        if (fileNameExtFound) {
            alertDialog = newBuilderWithNegative(
                    icon,
                    idMsg);
        } else {
            alertDialog = newBuilderWithPositive(
                    icon,
                    idMsg);
        }
        if (null != alertDialog) {
            alertDialog.setView(view);
            alertDialog.setPositiveButton(ResourceIds.A7, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int idPositive) {
                    submitNewName(editText);
                    FileDialogs.this.dismissDialog(dialog);
                }
            });
            showDialog(alertDialog);
        }
        if (fileNameExtFound) app.ui.CommonUtils.focusAndToggleKeyboard(activity, view);
    }//showCreateDialog

    void showFileInfo(File file, String msg) {
        String MSG2 = "";
        // A caller message comes first, separated from the file description by a blank line, for
        // example "Copied\n\n" followed by the describeFile text.
        if (isNotEmpty(msg)) MSG2 += msg + "\n\n";

        MSG2 += FileInfo.describeFile(file, resources);
        if (isNotEmpty(MSG2)) {
            int icon = android.R.drawable.ic_menu_info_details;
            int idMsg = ResourceIds.s4;
            AlertDialog.Builder alertDialog = FileDialogs.this.newBuilderWithMessage(icon, idMsg, MSG2);
            // The dialog's only button is N0, placed in the positive slot, and it just dismisses.
            setNegativeDismiss(alertDialog);
            showDialog(alertDialog);
        } else {
            reportError(ResourceIds.x3);
        }
    }//showFileInfo

    /**
     * After this the show methods can't be used, since they read activity and resources directly;
     * dialogs still on screen keep working but skip every listener call.
     */
    public void release() {
        this.listener = null;
        this.resources = null;
        this.activity = null;
    }

    /**
     * Title joins the p1 and L3 strings. The typed name is sanitized by readValidName, and an
     * empty result reports nothing but still closes the dialog.
     */
    void showMoveDialog(final File file) {
        View view = inflateInputView();
        EditText editText = findInput(view);
        setHintRes(editText, app.resources.ResourceIds.e7);
        String title = resources.getString(ResourceIds.p1)
                + " " + resources.getString(ResourceIds.L3);
        AlertDialog.Builder alertDialog = newTitledBuilderWithNegative(
                DrawableIds.u,
                title);
        alertDialog.setView(view);
        alertDialog.setPositiveButton(ResourceIds.p1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = readValidName(editText, true);
                if (isNotEmpty(name)) {
                    if (null != listener) listener.onMoveRequested(file, name);
                }
                FileDialogs.this.dismissDialog(dialog);
            }
        });
        showDialog(alertDialog);
        app.ui.CommonUtils.focusAndToggleKeyboard(activity, view);
    }//showMoveDialog

    void showPdfPasswordDialog(final TaskData taskData) {
        String title = "Pdf";
        if (null != resources) {
            title += " " + resources.getString(ResourceIds.m2);
        } else {
            title += " encrypted";
        }
        String message = "";
        if (null != taskData) {
            File file = taskData.getFile();
            if (null != file) {
                message = file.getName();
            }
        }
        View view = inflateInputView();
        final EditText editText = findInput(view);
        // Removes the filename watcher that findInput just attached, so characters that
        // sanitizeFolderName rejects are not stripped from the password.
        clearState();
        setHintRes(editText, app.resources.ResourceIds.s2);
        if (null != editText) editText.requestFocus();

        AlertDialog.Builder alertDialog = newTitledMessageBuilderWithNegative(
                DrawableIds.F,
                title,
                message);

        // The password is used exactly as typed, and an empty result skips the callback. A null
        // taskData is passed to the listener as is.
        alertDialog.setPositiveButton(ResourceIds.R7, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = (null != editText) ? editText.getText().toString() : "";
                if (isNotEmpty(name)) {
                    if (null != taskData) {
                        taskData.setPassword(name);
                    }
                    if (null != listener) listener.onPdfPasswordEntered(taskData);
                }
                // cancel rather than dismissDialog, since the state was already cleared when the
                // dialog was built.
                FileDialogs.this.cancelDialog(dialog);
            }
        });
        alertDialog.setView(view);
        showDialog(alertDialog);
        app.ui.CommonUtils.focusAndToggleKeyboard(activity, view);
    }//showPdfPasswordDialog

    /**
     * The input is prefilled with the display name minus its extension, while the message shows
     * the full display name. The listener gets the sanitized typed name, to which no extension is
     * added here.
     */
    void showRenameFile(final File file) {
        View view = inflateInputView();
        EditText editText = findInput(view);
        fillFileName(file, editText);
        String title = resources.getString(ResourceIds.X9)
                + " " + resources.getString(ResourceIds.w3);
        AlertDialog.Builder alertDialog = newTitledMessageBuilderWithNegative(
                android.R.drawable.ic_menu_edit,
                title,
                FileNameUtils.getDisplayFileName(file));
        alertDialog.setView(view);
        alertDialog.setPositiveButton(ResourceIds.X9, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = readValidName(editText, true);
                if (isNotEmpty(name)) {
                    if (null != listener) listener.onFileRenamed(name);
                }
                FileDialogs.this.dismissDialog(dialog);
            }
        });
        showDialog(alertDialog);
        app.ui.CommonUtils.focusAndToggleKeyboard(activity, view);
    }//showRenameFile

    /**
     * Same flow and texts as showRenameFile, but the accepted name is reported through
     * onFolderCreated.
     */
    void showRenameFolder(final File file) {
        View view = inflateInputView();
        EditText editText = findInput(view);
        fillFileName(file, editText);
        String title = resources.getString(ResourceIds.X9)
                + " " + resources.getString(ResourceIds.w3);
        AlertDialog.Builder alertDialog = newTitledMessageBuilderWithNegative(
                android.R.drawable.ic_menu_edit,
                title,
                FileNameUtils.getDisplayFileName(file));
        alertDialog.setView(view);
        alertDialog.setPositiveButton(ResourceIds.X9, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = readValidName(editText, true);
                if (isNotEmpty(name)) {
                    if (null != listener) listener.onFolderCreated(name);
                }
                FileDialogs.this.dismissDialog(dialog);
            }
        });
        showDialog(alertDialog);
        app.ui.CommonUtils.focusAndToggleKeyboard(activity, view);
    }//showRenameFolder

    /**
     * Unlike showRenameFile, the input gets the raw file.getName() with its extension. A null file
     * leaves the input empty with hint i7 and an empty message line, and the accepted name goes to
     * onFileRenamedInPrefFolder.
     */
    void showFileNameDialog(final File file) {
        String defaultName = "";
        View view = inflateInputView();
        EditText editText = findInput(view);
        if (null != file) {
            defaultName = file.getName();
            if (null != editText) editText.setText(defaultName);
        } else {
            if (null != editText) {
                editText.setHint(resources.getString(ResourceIds.i7));
            }
        }
        String title = resources.getString(ResourceIds.X9)
                + " " + resources.getString(ResourceIds.L3);
        AlertDialog.Builder alertDialog = newTitledMessageBuilderWithNegative(
                android.R.drawable.ic_menu_edit,
                title, defaultName);
        alertDialog.setView(view);
        alertDialog.setPositiveButton(ResourceIds.X9, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = readValidName(editText, true);
                if (isNotEmpty(name)) {
                    if (null != listener) listener.onFileRenamedInPrefFolder(name);
                }
                FileDialogs.this.dismissDialog(dialog);
            }
        });
        showDialog(alertDialog);
        app.ui.CommonUtils.focusAndToggleKeyboard(activity, view);
    }//showFileNameDialog

    /**
     * Same as showFileNameDialog except for the Y9 button label and the onFolderRenamed callback.
     */
    void showFolderNameDialog(final File file) {
        String defaultName = "";
        View view = inflateInputView();
        EditText editText = findInput(view);
        if (null != file) {
            defaultName = file.getName();
            if (null != editText) editText.setText(defaultName);
        } else {
            if (null != editText) {
                editText.setHint(resources.getString(ResourceIds.i7));
            }
        }
        String title = resources.getString(ResourceIds.X9)
                + " " + resources.getString(ResourceIds.L3);
        AlertDialog.Builder alertDialog = newTitledMessageBuilderWithNegative(
                android.R.drawable.ic_menu_edit,
                title, defaultName);
        alertDialog.setView(view);
        alertDialog.setPositiveButton(ResourceIds.Y9, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = readValidName(editText, true);
                if (isNotEmpty(name)) {
                    if (null != listener) listener.onFolderRenamed(name);
                }
                FileDialogs.this.dismissDialog(dialog);
            }
        });
        showDialog(alertDialog);
        app.ui.CommonUtils.focusAndToggleKeyboard(activity, view);
    }//showFolderNameDialog

    /**
     * The keyboard-toggling N0 builder is used here whether or not a default name was found, and
     * the keyboard is always opened. The ra button goes through applyRename, so onDialogClosed
     * follows every save click.
     */
    void showSaveDialog() {
        View view = inflateInputView();
        EditText editText = findInput(view);
        setHintRes(editText, app.resources.ResourceIds.e7);
        prefillText(editText);
        AlertDialog.Builder alertDialog = newBuilderWithNegative(
                android.R.drawable.ic_menu_save,
                ResourceIds.Da);
        alertDialog.setView(view);
        alertDialog.setPositiveButton(ResourceIds.ra, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                FileDialogs.this.applyRename(editText);
                FileDialogs.this.dismissDialog(dialog);
            }
        });
        showDialog(alertDialog);
        app.ui.CommonUtils.focusAndToggleKeyboard(activity, view);
    }//showSaveDialog

    private boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    private View inflateInputView() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflated with no parent; the dialog attaches the view later through setView.
        return layoutInflater.inflate(LayoutRes.p, null);
    }

    /**
     * Besides finding the input, this makes it the bound input: each call replaces the editText,
     * textInputLayout and watcher fields with this view's.
     */
    private EditText findInput(View view) {
        EditText editText = view.findViewById(ViewIds.s0);
        bindInput(editText, view);
        return editText;
    }

    /**
     * For a single file named "a.txt" the text is "a.txt\n" plus the size text; with moreThanOne
     * the mc string is inserted as a middle line.
     */
    private String buildFileMessage(boolean moreThanOne, File file) {
        String message = "";
        if (moreThanOne) {
            message += FileNameUtils.getDisplayFileName(file);
            String info = resources.getString(ResourceIds.mc);
            message += "\n" + info;
        } else {
            message += FileNameUtils.getDisplayFileName(file);
        }
        message += "\n" + FileInfo.describeSize(file, resources);
        return message;
    }

    /**
     * A zero id skips the icon or the title, so callers can pass 0 for either.
     */
    private AlertDialog.Builder newBuilder(int iconId, int messageId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        if (iconId != 0) alertDialog.setIcon(iconId);
        if (messageId != 0) alertDialog.setTitle(messageId);
        return alertDialog;
    }

    private AlertDialog.Builder newBuilderWithMessage(int iconId, int messageId, String message) {
        AlertDialog.Builder alertDialog = newBuilder(iconId, messageId);
        if (message != null) alertDialog.setMessage(message);
        return alertDialog;
    }

    /**
     * String-title variant of newBuilder; a null title is skipped.
     */
    private AlertDialog.Builder newBuilderWithTitle(int iconId, String title) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        if (iconId != 0) alertDialog.setIcon(iconId);
        if (title != null) alertDialog.setTitle(title);
        return alertDialog;
    }

    private AlertDialog.Builder newTitledBuilderWithMessage(int iconId, String title, String message) {
        AlertDialog.Builder alertDialog = newBuilderWithTitle(iconId, title);
        if (message != null) alertDialog.setMessage(message);
        return alertDialog;
    }

    /**
     * Despite the name, the button added here is the negative N0 one that only dismisses; callers
     * set their own positive button afterwards.
     */
    private AlertDialog.Builder newTitledBuilderWithPositive(int iconId, String title, String message) {
        AlertDialog.Builder alertDialog = newTitledBuilderWithMessage(iconId, title, message);
        setPositiveDismiss(alertDialog);
        return alertDialog;
    }

    private AlertDialog.Builder newBuilderWithPositive(int iconId, int messageId) {
        AlertDialog.Builder alertDialog = newBuilder(iconId, messageId);
        setPositiveDismiss(alertDialog);
        return alertDialog;
    }

    /**
     * Delete-icon dialog with the W1 title and the given message, plus the plain dismissing N0
     * button.
     */
    private AlertDialog.Builder newDeleteBuilder(String message) {
        AlertDialog.Builder alertDialog = newBuilderWithMessage(
                android.R.drawable.ic_menu_delete,
                ResourceIds.W1,
                message);
        setPositiveDismiss(alertDialog);
        return alertDialog;
    }

    /**
     * Adds the negative N0 button that toggles the soft keyboard before dismissing, for dialogs
     * that opened it.
     */
    private AlertDialog.Builder newBuilderWithNegative(int iconId, int messageId) {
        AlertDialog.Builder alertDialog = newBuilder(iconId, messageId);
        setPositiveHideKeyboard(alertDialog);
        return alertDialog;
    }

    private AlertDialog.Builder newTitledBuilderWithNegative(int iconId, String title) {
        AlertDialog.Builder alertDialog = newBuilderWithTitle(iconId, title);
        setPositiveHideKeyboard(alertDialog);
        return alertDialog;
    }

    private AlertDialog.Builder newTitledMessageBuilderWithNegative(int iconId, String title, String message) {
        AlertDialog.Builder alertDialog = newTitledBuilderWithMessage(iconId, title, message);
        setPositiveHideKeyboard(alertDialog);
        return alertDialog;
    }

    /**
     * The layout lookup is skipped for a null view, and a new watcher is made on each call; with a
     * null editText the watcher is kept but not attached.
     */
    private void bindInput(EditText editText, View view) {
        this.editText = editText;

        if (null != view) textInputLayout = view.findViewById(ViewIds.f3);
        watcher = createTextWatcher();
        if ((null != watcher) && (null != this.editText)) this.editText.addTextChangedListener(watcher);
    }

    /**
     * afterTextChanged reads the editText field rather than its Editable argument, so it checks
     * whatever input is currently bound and does nothing once clearState has run.
     */
    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (null != editText) {
                    Editable editable3 = editText.getText();
                    if (null != editable3) {
                        String text = editable3.toString();
                        validateOnChange(text);
                    }
                }
            }
        };
    }

    private void setHintRes(EditText editText, int IdString) {
        if (null != editText) editText.setHint(IdString);
    }

    /**
     * Returns true only when the listener supplies a non-empty default name. The text is then set
     * with the cursor at its end, and callers use the result to pick the N0 button and decide
     * whether to open the keyboard.
     */
    private boolean prefillText(EditText editText) {
        boolean fileNameExtFound = false;
        if (null != editText) {
            String fileNameExt = "";
            if (null != listener) fileNameExt = listener.getDefaultName();
            if (isNotEmpty(fileNameExt)) {
                fileNameExtFound = true;
                editText.setText(fileNameExt);
                app.editor.EditTextHelper.focusEditTextAtEnd(editText);
            }
        }
        return fileNameExtFound;
    }

    /**
     * With a file the input gets its display name minus extension and the focus; without one only
     * hint i7 is set.
     */
    private void fillFileName(File file, EditText editText) {
        if (null != file) {
            String fileName = FileNameUtils.getDisplayFileName(file);
            String fileNameOnly = FileNameUtils.removeExtension(fileName);
            if (null != editText) {
                editText.setText(fileNameOnly);
                editText.requestFocus();
            }
        } else {
            editText.setHint(resources.getString(ResourceIds.i7));
        }
    }

    /**
     * Trims, then sanitizes the text. A changed but non-empty result reports U9 and is still
     * returned, so "a:b" can come back in cleaned form with a warning. A result that sanitizes to
     * empty reports Lb only when handleError is true, and "" is returned for that case and for
     * empty input.
     */
    private String readValidName(EditText editText, boolean handleError) {
        String name = FileNameUtils.getTrimmedText(editText);
        if (isNotEmpty(name)) {
            String cleanedFileName = FileNameUtils.sanitizeFileName(name);
            if (isNotEmpty(cleanedFileName)) {
                if (!name.equals(cleanedFileName)) {
                    int idMsg = ResourceIds.U9;
                    reportError(idMsg);
                }
                return cleanedFileName;
            }
            if (handleError) {
                int idMsg = ResourceIds.Lb;
                reportError(idMsg);
            }
        }
        return "";
    }

    /**
     * Called with handleError false, so an invalid name returns "" without the Lb error.
     * onDialogClosed is sent and the keyboard is toggled in every case.
     */
    private void applyRename(EditText editText) {
        String name = readValidName(editText, false);
        if (isNotEmpty(name)) if (null != listener) listener.onRenameEntered(name);
        if (null != listener) listener.onDialogClosed();
        app.ui.CommonUtils.forceToggleKeyboard(activity);
    }

    /**
     * The name is passed on even when readValidName returned "", so the listener must handle an
     * empty name.
     */
    private void submitNewName(EditText editText) {
        String name = readValidName(editText, true);
        if (null != listener) listener.onNewNameEntered(name);
    }

    private void reportError(int idMsg) {
        if (null != listener) listener.onError(idMsg);
    }

    /**
     * Every bound input is checked with the folder-name rules. Text that sanitizing would change
     * is rolled back, and accepted text becomes the new currentText and clears any shown error.
     */
    private void validateOnChange(String text) {
        CommonUtils.logInfo(tag, "validateTextOnChanged " + text);
        if (null != text) {
            String cleanedText = FileNameUtils.sanitizeFolderName(text);
            if (null != cleanedText) {
                if (!text.equals(cleanedText)) {
                    showError();
                } else {
                    currentText = cleanedText;
                    if (null != textInputLayout) {
                        textInputLayout.setError(null);
                        textInputLayout.setErrorEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * setText re-enters the watcher with currentText; setting the error afterwards keeps it shown
     * whatever that nested check did. The cursor goes to the end, for example to position 3 for
     * "abc".
     */
    private void showError() {
        if (null != editText) {
            if (null != currentText) {
                editText.setText(currentText);
                int lastCursor = currentText.length();
                editText.setSelection(lastCursor);
            }
            String message = getInvalidCharsMessage();
            if (null != textInputLayout) {
                textInputLayout.setError(message);
                textInputLayout.setErrorEnabled(true);
            }
        }
    }

    private String getInvalidCharsMessage() {
        // Fallback text used once release has nulled resources.
        String message = "Not allow ( \"*'+/:<>?\\|)";
        if (null != resources) {
            message = resources.getString(ResourceIds.mb) + " " + resources.getString(ResourceIds.X0);
        }
        return message;
    }

    /**
     * Joins the V1 action string with L3 for several items or w3 for a single one, separated by a
     * space.
     */
    private String getToNameFile(boolean moreThanOne) {
        String action = resources.getString(ResourceIds.V1);
        String title = resources.getString(ResourceIds.L3);
        if (!moreThanOne) {
            title = resources.getString(ResourceIds.w3);
        }
        return action + " " + title;
    }

    /**
     * Despite the name, N0 is set as the positive button here, as the sole button of the info
     * dialog.
     */
    private void setNegativeDismiss(AlertDialog.Builder alertDialog) {
        if (null != alertDialog) {
            alertDialog.setPositiveButton(
                    ResourceIds.N0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FileDialogs.this.dismissDialog(dialog);
                        }
                    });
        }
    }

    /**
     * Places N0 in the negative slot so the caller's positive action button can sit beside it.
     */
    private void setPositiveDismiss(AlertDialog.Builder alertDialog) {
        if (null != alertDialog) {
            alertDialog.setNegativeButton(
                    ResourceIds.N0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FileDialogs.this.dismissDialog(dialog);
                        }
                    });
        }
    }

    private void setPositiveHideKeyboard(AlertDialog.Builder alertDialog) {
        if (null != alertDialog) {
            alertDialog.setNegativeButton(
                    ResourceIds.N0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            app.ui.CommonUtils.forceToggleKeyboard(FileDialogs.this.activity);
                            FileDialogs.this.dismissDialog(dialog);
                        }
                    });
        }
    }

    /**
     * State is cleared before dismissing so the watcher is detached and the next findInput starts
     * fresh; any exception from dismiss is logged and swallowed.
     */
    private void dismissDialog(DialogInterface dialog) {
        clearState();
        try {
            dialog.dismiss();
        } catch (Exception e) {
            app.ui.CommonUtils.logDebug(tag, "ko " + e);
        }
    }

    private void clearState() {
        if ((null != watcher) && (null != editText)) {
            editText.removeTextChangedListener(watcher);
        }
        watcher = null;
        editText = null;
        textInputLayout = null;
        currentText = "";
    }//clearState

    /**
     * Does not clear state, unlike dismissDialog; a null dialog is ignored.
     */
    private void cancelDialog(DialogInterface dialog) {
        if (null != dialog) {
            try {
                dialog.cancel();
            } catch (Exception e) {
                CommonUtils.logInfo(tag, "");
            }
        }
    }

    private void showDialog(AlertDialog.Builder alertDialog) {
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        // Runs only after show, so the width change acts on the dialog that is actually displayed.
        DialogWindowHelper.applyFullWidth(dialog);
    }
}
//FileDialogs
