/*
 * Shows a dialog fragment that lists the files of a folder in a RecyclerView and hands row taps to
 * an InsertFilePresenter, which calls back through the Listener methods to fill the list, switch
 * toolbar buttons, report errors and open follow-up dialogs. The presenter is built in onCreate
 * from the path stored in the fragment arguments and loads the folder in onStart. onDetach
 * releases it and clears the view fields, which is why each callback checks for null first. Clicks
 * and long clicks are told apart by view id, toolbar buttons first and list rows last. Add, paste,
 * errors and a chosen description leave the browser through FileBrowserHost, which onAttach
 * requires the activity to implement.
 */
package app.filebrowser;

import app.resources.ArrayIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;
import app.ui.DialogWindowHelper;
import app.ui.FileNameUtils;
import dialog.BaseDialogFragment;
import dialog.ResourcesDialogFragment;
import app.model.FileItem;
import app.model.TaskData;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

/**
 * Serves as the click and long-click listener for both toolbar buttons and list rows, and as the
 * presenter's Listener.
 */
public class FileBrowserFragment extends ResourcesDialogFragment
        implements View.OnClickListener, View.OnLongClickListener, InsertFilePresenter.Listener {
    private RecyclerView recyclerView;
    private FileBrowserAdapter adapter;
    private InsertFilePresenter presenter;
    /**
     * Holds the most recent action menu from openFileView or openFolder, so the delete
     * confirmation built in onFileCreated can close it after acting.
     */
    private AlertDialog activeDialog;
    private ImageView menuButton;
    private TextView createFolderButton;
    private ImageView addButton;
    private ImageView pasteButton;
    private TextView emptyView;
    private TextView sortModeText;
    private LinearLayout controlsLayout;
    /**
     * Starts true and flips after each toggle; while it is true, the next tap on the sort mode
     * label shows the controls layout.
     */
    private boolean controlsVisible = true;
    /**
     * Set in onAttach and cleared in onDetach, so host calls after detach are skipped.
     */
    private FileBrowserHost host;

    /**
     * Builds the fragment with the path in its arguments and shows it through BaseDialogFragment.
     */
    public static void show(AppCompatActivity activity, String absPathAndroid) {
        BaseDialogFragment.showDialog(activity, newInstance(absPathAndroid));
    }

    private static FileBrowserFragment newInstance(String absPathAndroid) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in getAbsPath.
        args.putString("ARG_ABS_PATH_ANDROID", absPathAndroid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.fragment_file_browser;
    }

    @Override
    protected void buildDialog(AlertDialog.Builder builder) {
        setCustomView(builder);
        addDismissButton(builder);
    }

    @Override
    protected void onViewInflated(View view) {
        // Row clicks and long clicks come back to this fragment, which tells rows apart from
        // toolbar buttons by view id.
        adapter = new FileBrowserAdapter(activity);
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);
        if (view != null) {
            setupRecycler(view);
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }
            bindViews(view);
        }
        // Skipped while no presenter exists. The presenter is created in onCreate and cleared in onDetach.
        if (presenter != null) {
            presenter.reloadIfIdle();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, not on first use, when the activity cannot receive host callbacks.
        if (context instanceof FileBrowserHost) {
            host = (FileBrowserHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " + FileBrowserHost.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is an empty string when no arguments were set, as returned by getAbsPath.
        presenter = new InsertFilePresenter(getAbsPath(), resourceHelper, resources, this);
        presenter.ensureInsertDir();
    }


    private void setupRecycler(View view) {
        recyclerView = view.findViewById(ViewIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(false);
    }

    private void bindViews(View view) {
        controlsLayout = view.findViewById(ViewIds.controls_layout);
        createFolderButton = view.findViewById(ViewIds.create_folder_button);
        if (createFolderButton != null) {
            createFolderButton.setOnClickListener(this);
            createFolderButton.setOnLongClickListener(this);
        }
        addButton = view.findViewById(ViewIds.add_button);
        if (addButton != null) {
            addButton.setOnClickListener(this);
            addButton.setOnLongClickListener(this);
        }
        pasteButton = view.findViewById(ViewIds.paste_button);
        if (pasteButton != null) {
            pasteButton.setOnClickListener(this);
            pasteButton.setOnLongClickListener(this);
        }
        menuButton = view.findViewById(ViewIds.menu_button);
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }
        emptyView = view.findViewById(ViewIds.empty_view);
        sortModeText = view.findViewById(ViewIds.sort_mode_text);
        if (sortModeText != null) {
            sortModeText.setOnClickListener(this);
        }
        // Sets the initial label to the show-controls text, matching controlsVisible starting as
        // true.
        showSortModeDate();
        Button add = view.findViewById(ViewIds.button_add);
        // The host receives each bottom button before its click listener is set, and receives null
        // if the layout lacks that view; setting this fragment's listener afterwards replaces any
        // click listener the host attached.
        if (host != null) {
            host.onButtonBound(add);
        }
        if (add != null) {
            add.setOnClickListener(this);
        }
        Button create = view.findViewById(ViewIds.button_create);
        if (host != null) {
            host.onButtonBound(create);
        }
        if (create != null) {
            create.setOnClickListener(this);
        }
    }

    @Override
    public void onDetach() {
        // Releases the presenter and then drops the view and host references, so later callbacks
        // and queued dialog clicks find null and do nothing.
        if (presenter != null) {
            presenter.release();
        }
        presenter = null;
        adapter = null;
        recyclerView = null;
        activeDialog = null;
        host = null;
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Toolbar and bottom buttons are matched by id; any other view is taken as a list row.
        if (view == null) return;
        int id = view.getId();
        if (id == ViewIds.menu_button) {
            if (presenter != null) {
                // Parent navigation; setAtRoot shows this button only away from the root.
                presenter.goToParentFolder();
            }
            return;
        }
        if (id == ViewIds.create_folder_button) {
            // Passes the formatted current time to the host as a description. showDescription also
            // calls dismiss.
            showDescription(currentTimestamp());
            return;
        }
        if (id == ViewIds.add_button) {
            if (host != null) {
                host.onAdd();
            }
            // Add and paste hand the action to the host and then close the browser.
            dismiss();
            return;
        }
        if (id == ViewIds.paste_button) {
            if (host != null) {
                host.onPaste();
            }
            dismiss();
            return;
        }
        if (id == ViewIds.sort_mode_text) {
            // Tapping the label toggles the controls layout, not the sort mode.
            toggleControls();
            return;
        }
        if (id == ViewIds.button_add) {
            // The bottom add button opens the new-file form and the create button opens the
            // new-folder form.
            showNewFileDialog();
            return;
        }
        if (id == ViewIds.button_create) {
            showNewFolderDialog();
            return;
        }
        // Row tap: the row's file, or null once the recycler or adapter is released, goes to
        // openFile.
        if (presenter != null) {
            presenter.openFile(getFileAt(view));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == ViewIds.create_folder_button) {
                showViewModeDialog();
                return true;
            }
            if (id == ViewIds.add_button) {
                showSortDialog();
                return true;
            }
            if (id == ViewIds.paste_button) {
                showOrderDialog();
                return true;
            }
        }
        if (presenter != null) {
            presenter.openFileOrFolder(getFileAt(view));
        }
        return true;
    }

    /**
     * Trace: controlsVisible is true at start, so the first tap makes controlsLayout VISIBLE,
     * switches the label to the hide text and sets the flag false; the second tap sets it GONE,
     * restores the show text and sets the flag true again.
     */
    private void toggleControls() {
        if (controlsVisible) {
            if (controlsLayout != null) {
                controlsLayout.setVisibility(View.VISIBLE);
            }
            showSortModeName();
        } else {
            if (controlsLayout != null) {
                controlsLayout.setVisibility(View.GONE);
            }
            showSortModeDate();
        }
        controlsVisible = !controlsVisible;
    }

    /**
     * Label and close icon used while the controls are shown.
     */
    private void showSortModeName() {
        if (sortModeText != null) {
            sortModeText.setText(ResourceIds.hide_controls);
            sortModeText.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_close_clear_cancel, 0, 0, 0);
        }
    }

    /**
     * Label and info icon used while the controls are hidden.
     */
    private void showSortModeDate() {
        if (sortModeText != null) {
            sortModeText.setText(ResourceIds.show_controls);
            sortModeText.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_info_details, 0, 0, 0);
        }
    }

    @Override
    public void setAtRoot(boolean atRoot) {
        if (atRoot) {
            if (menuButton != null) {
                menuButton.setVisibility(View.GONE);
            }
            if (createFolderButton != null) {
                createFolderButton.setVisibility(View.VISIBLE);
            }
            if (addButton != null) {
                addButton.setVisibility(View.VISIBLE);
            }
            if (pasteButton != null) {
                pasteButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (menuButton != null) {
                menuButton.setVisibility(View.VISIBLE);
            }
            if (createFolderButton != null) {
                createFolderButton.setVisibility(View.GONE);
            }
            if (addButton != null) {
                addButton.setVisibility(View.GONE);
            }
            if (pasteButton != null) {
                pasteButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // emptyView serves as the loading indicator: visible while loading, gone otherwise.
        if (emptyView != null) {
            if (loading) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void dismissDialog(DialogInterface dialog) {
        // Dismiss failures are caught and logged at debug level, so a close tap never throws out
        // of the click handler.
        if (dialog == null) return;
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            CommonUtils.logDebug(simpleClassName, "ko " + ex);
        }
    }

    private void showOkDialog(AlertDialog.Builder b) {
        // Adds close as the negative button, then shows the dialog and widens it to full width
        // once shown.
        b.setNegativeButton(ResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        AlertDialog dlg = b.create();
        dlg.show();
        DialogWindowHelper.applyFullWidth(dlg);
    }

    private void showOkNeutralDialog(AlertDialog.Builder b) {
        // Puts close in the positive button slot; used for the detail text and the three
        // single-choice pickers.
        b.setPositiveButton(ResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        final AlertDialog dlg = b.create();
        dlg.show();
        DialogWindowHelper.applyFullWidth(dlg);
    }

    @Override
    public void showErrorRes(int resId) {
        if (host != null) {
            host.onErrorRes(resId);
        }
    }

    @Override
    public void showErrorText(String message) {
        if (host != null) {
            host.onErrorText(message);
        }
    }

    /**
     * Sends name and description to saveNewItem; a missing field is sent as an empty string.
     */
    private void createFile(EditText name, EditText description) {
        if (presenter != null) {
            presenter.saveNewItem(getTextOrEmpty(name), getTextOrEmpty(description));
        }
    }

    /**
     * Folders are saved through saveEditedItem with the name only.
     */
    private void createFolder(EditText name) {
        if (presenter != null) {
            presenter.saveEditedItem(getTextOrEmpty(name));
        }
    }

    /**
     * Used by the edit form opened from onEditFinished; the values go to saveItem.
     */
    private void renameItem(EditText name, EditText description) {
        if (presenter != null) {
            presenter.saveItem(getTextOrEmpty(name), getTextOrEmpty(description));
        }
    }

    private void showNewFileDialog() {
        // Inflated with no parent, since the AlertDialog hosts it through setView.
        View view = activity.getLayoutInflater().inflate(LayoutRes.dialog_name_description, null);
        final EditText name = view.findViewById(ViewIds.edit_name);
        final EditText description = view.findViewById(ViewIds.edit_description);
        if (name != null) {
            name.setHint(ResourceIds.hint_name);
        }
        if (description != null) {
            description.setHint(ResourceIds.hint_description);
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setIcon(android.R.drawable.ic_menu_add);
        String title = resources.getString(ResourceIds.add) + " " + resources.getString(ResourceIds.file);
        b.setTitle(title);
        b.setView(view);
        // Not cancelable, so back presses and outside taps cannot close it; only the add and close
        // buttons do.
        b.setCancelable(false);
        b.setPositiveButton(ResourceIds.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createFile(name, description);
            }
        });
        showOkDialog(b);
    }

    private void showNewFolderDialog() {
        View view = activity.getLayoutInflater().inflate(LayoutRes.dialog_name_description, null);
        final EditText name = view.findViewById(ViewIds.edit_name);
        final EditText description = view.findViewById(ViewIds.edit_description);
        if (name != null) {
            name.setHint(ResourceIds.hint_name);
        }
        if (description != null) {
            // The shared layout is reused with its description field hidden, so only a name is
            // collected.
            description.setVisibility(View.GONE);
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setIcon(android.R.drawable.ic_menu_add);
        String title = resources.getString(ResourceIds.add) + " " + resources.getString(ResourceIds.folder);
        b.setTitle(title);
        b.setView(view);
        b.setCancelable(false);
        b.setPositiveButton(ResourceIds.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createFolder(name);
            }
        });
        showOkDialog(b);
    }

    /**
     * Action menu for a file. Rename is hidden, since the edit dialog also renames, and the edit,
     * delete and detail handlers leave the menu open. The layout must contain all four action
     * views, since none is null-checked.
     */
    @Override
    public void openFileView(File file) {
        // The action views come from the same layout that openFolder inflates.
        View view = activity.getLayoutInflater().inflate(LayoutRes.dialog_file_actions, null);
        TextView edit = view.findViewById(ViewIds.action_edit);
        final TextView rename = view.findViewById(ViewIds.action_rename);
        TextView delete = view.findViewById(ViewIds.action_delete);
        TextView detail = view.findViewById(ViewIds.action_detail);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.startEditDescription(file);
                }
            }
        });

        rename.setVisibility(View.GONE);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    // The delete view reports the file to the presenter through notifyFileCreated.
                    presenter.notifyFileCreated(file);
                }
            }
        });

        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.showFileDescription(file);
                }
            }
        });

        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setView(view);
        b.setNegativeButton(ResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });

        // Stored so the confirmation in onFileCreated can dismiss this menu.
        activeDialog = b.create();
        activeDialog.show();
    }

    /**
     * Action menu for a folder. The edit dialog reads a text file, so a folder offers only delete
     * and details; its edit and rename views are hidden.
     */
    @Override
    public void openFolder(File file) {
        View view = activity.getLayoutInflater().inflate(LayoutRes.dialog_file_actions, null);
        TextView edit = view.findViewById(ViewIds.action_edit);
        TextView rename = view.findViewById(ViewIds.action_rename);
        TextView delete = view.findViewById(ViewIds.action_delete);
        TextView detail = view.findViewById(ViewIds.action_detail);

        edit.setVisibility(View.GONE);
        rename.setVisibility(View.GONE);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.notifyFileCreated(file);
                }
            }
        });

        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.startEditDescription(file);
                }
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
            }
        });

        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.showFileDescription(file);
                }
            }
        });

        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setView(view);
        b.setNegativeButton(ResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });

        activeDialog = b.create();
        activeDialog.show();
    }

    @Override
    public void showItems(List<FileItem> items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    /**
     * Builds a delete confirmation. For a folder named docs the message is docs, a newline, the
     * folder warning and a final newline, and the title adds the folder word. A file gets its
     * stripped name plus a newline. For null, only the bare delete title and a single newline
     * remain. Confirming calls importFile and also closes the action menu held in activeDialog.
     */
    @Override
    public void onFileCreated(File file) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setIcon(android.R.drawable.ic_menu_delete);
        String message = "";
        String title = resources.getString(ResourceIds.delete);
        if (file != null) {
            String name = file.getName();
            if (file.isDirectory()) {
                title += " " + resources.getString(ResourceIds.folder);
                message = name + "\n";
                message += resources.getString(ResourceIds.folder_delete_warning);
            } else {
                title += " " + resources.getString(ResourceIds.file);
                message = FileNameUtils.stripExtensionAndTimestamp(name);
            }
        }
        message += "\n";
        b.setTitle(title);
        b.setMessage(message);

        b.setPositiveButton(ResourceIds.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    presenter.importFile(file);
                }
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
            }
        });
        showOkDialog(b);
    }

    /**
     * Also reached from the create-folder toolbar button, with the formatted current time as the
     * description.
     */
    @Override
    public void showDescription(String description) {
        if (host != null) {
            host.onDescriptionShown(description);
        }
        // dismiss runs even when no host is attached.
        dismiss();
    }

    @Override
    public void showFileContent(String content) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setIcon(android.R.drawable.ic_menu_info_details);
        b.setTitle(ResourceIds.details);
        b.setMessage(content);
        showOkNeutralDialog(b);
    }

    /**
     * Prefills the form with the file name minus extension and timestamp and with the stored
     * description. Both item and its file are dereferenced unchecked, so neither may be null.
     * Saving goes through renameItem.
     */
    @Override
    public void onEditFinished(TaskData item) {
        View view = activity.getLayoutInflater().inflate(LayoutRes.dialog_name_description, null);
        final EditText name = view.findViewById(ViewIds.edit_name);
        final EditText description = view.findViewById(ViewIds.edit_description);

        String nameText = FileNameUtils.stripExtensionAndTimestamp(item.getFile().getName());
        if (name != null) {
            name.setText(nameText);
        }
        String text = item.getDescription();
        if (description != null) {
            description.setText(text);
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setIcon(android.R.drawable.ic_menu_edit);
        b.setTitle(ResourceIds.edit);
        b.setView(view);
        b.setCancelable(false);
        b.setPositiveButton(ResourceIds.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                renameItem(name, description);
            }
        });
        showOkDialog(b);
    }

    /**
     * The stored sort mode is parsed as the preselected index, so it must be a decimal integer
     * string or Integer.parseInt throws. Choosing a row stores its position, shows a toast with
     * that label and closes the picker.
     */
    private void showSortDialog() {
        // Returns without showing anything if the base-class resources or helper are missing.
        if (resources == null || resourceHelper == null) return;
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setIcon(android.R.drawable.ic_menu_preferences);
        b.setTitle(ResourceIds.sort_title);
        final String[] labels = resources.getStringArray(ArrayIds.sort_modes);
        int index = Integer.parseInt(resourceHelper.getSortMode());
        b.setSingleChoiceItems(labels, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (resourceHelper != null) {
                    resourceHelper.setSortMode(position);
                }
                CommonUtils.showToast(activity, labels, position);
                dismissDialog(dialog);
            }
        });
        showOkNeutralDialog(b);
    }

    /**
     * Same flow as showSortDialog, for the view mode setting.
     */
    private void showViewModeDialog() {
        if (resources == null || resourceHelper == null) return;
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setIcon(android.R.drawable.ic_menu_preferences);
        b.setTitle(ResourceIds.view_mode_title);
        final String[] labels = resources.getStringArray(ArrayIds.view_modes);
        int index = Integer.parseInt(resourceHelper.getViewMode());
        b.setSingleChoiceItems(labels, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (resourceHelper != null) {
                    resourceHelper.setViewMode(position);
                }
                CommonUtils.showToast(activity, labels, position);
                dismissDialog(dialog);
            }
        });
        showOkNeutralDialog(b);
    }

    /**
     * Same flow as showSortDialog, for the order mode setting.
     */
    private void showOrderDialog() {
        if (resources == null || resourceHelper == null) return;
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setIcon(android.R.drawable.ic_menu_preferences);
        b.setTitle(ResourceIds.order_title);
        final String[] labels = resources.getStringArray(ArrayIds.order_modes);
        int index = Integer.parseInt(resourceHelper.getOrderMode());
        b.setSingleChoiceItems(labels, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (resourceHelper != null) {
                    resourceHelper.setOrderMode(position);
                }
                CommonUtils.showToast(activity, labels, position);
                dismissDialog(dialog);
            }
        });
        showOkNeutralDialog(b);
    }

    /**
     * Reloads the current folder every time onStart runs, apart from the reloadIfIdle call in
     * onViewInflated.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.loadCurrentFolder();
        }
    }

    /**
     * Returns an empty string without arguments, and null when the bundle lacks the key.
     */
    private String getAbsPath() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString("ARG_ABS_PATH_ANDROID");
        }
        return "";
    }

    /**
     * Returns null when the recycler or adapter has been released in onDetach.
     */
    private File getFileAt(View view) {
        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view that is not a
        // bound child, and that index is passed on to the adapter as is.
        if (recyclerView != null) {
            int pos = recyclerView.getChildAdapterPosition(view);
            if (adapter != null) {
                return adapter.getItemAt(pos);
            }
        }
        return null;
    }

    /**
     * Null fields read as empty strings, so the presenter always receives non-null text.
     */
    private String getTextOrEmpty(EditText editText) {
        if (editText != null) {
            return editText.getText().toString();
        }
        return "";
    }

    /**
     * Uses the helper's time format when it is available, otherwise CommonUtils.formatDateTime.
     */
    private String currentTimestamp() {
        long time = System.currentTimeMillis();
        if (resourceHelper != null) {
            return resourceHelper.formatTime(time);
        }
        return CommonUtils.formatDateTime(time);
    }



    /**
     * Callbacks the hosting activity must implement, as onAttach enforces.
     */
    public interface FileBrowserHost {
        void onAdd();

        void onDescriptionShown(String description);

        void onPaste();

        void onErrorRes(int resId);

        void onButtonBound(Button addView);

        void onErrorText(String message);
    }
}
