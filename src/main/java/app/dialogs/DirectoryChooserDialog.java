/*
 * Shows a non-cancelable dialog listing directory names as radio buttons, with one preselected by
 * name. show packs the current name and the list into arguments, onCreate reads them back, and
 * each inflated view gets a new DirectoryPickerHelper fed with that data. The helper's button and
 * message callbacks pass through this fragment to the host activity, which onAttach requires to
 * implement DirectoryCallback. onDestroyView releases the helper and drops the host, so callbacks
 * that arrive later do nothing.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import dialog.BaseDialogFragment;
import dialog.ContextDialogFragment;

/**
 * Диалог выбора папки; прикрепляющий контекст должен реализовать {@link DirectoryCallback}.
 */
public class DirectoryChooserDialog extends ContextDialogFragment implements DirectoryPickerHelper.PickerCallback {

    /**
     * Host-side contract: both methods receive exactly what the picker hands to this fragment,
     * including a possibly null button.
     */
    public interface DirectoryCallback {
        void onButtonBound(Button button);
        void showError(String message);
    }

    /**
     * Stays "" and dirNames stays null when the fragment has no arguments bundle, so the helper
     * then adds no radio buttons.
     */
    private String currentDir = "";
    private ArrayList<String> dirNames;
    private DirectoryCallback listener;
    private DirectoryPickerHelper picker;

    /**
     * Nulls the field even when it is already null, so repeated view teardown does no harm.
     */
    private void releasePicker() {
        if (picker != null) {
            picker.release();
        }
        picker = null;
    }

    /**
     * Runs once per inflated view and always builds a new helper. It reads currentDir and
     * dirNames, so onCreate must already have filled them.
     */
    private void setUpPicker(View view) {
        picker = new DirectoryPickerHelper(activity, resources, resourceHelper, this);
        picker.setData(currentDir, dirNames);
        picker.attach(view);
    }

    /**
     * The two keys here must match the ones onCreate reads back.
     */
    private static DirectoryChooserDialog newInstance(String currentDirName, ArrayList<String> dirEntries) {
        DirectoryChooserDialog f = new DirectoryChooserDialog();
        Bundle args = new Bundle();
        args.putString("ARG_CURRENT_DIR", currentDirName);
        args.putStringArrayList("ARG_ARRAY_DIRS", dirEntries);
        f.setArguments(args);
        return f;
    }

    /**
     * Public entry point: every instance it creates carries its arguments.
     */
    public static void show(AppCompatActivity context, String currentDirName, ArrayList<String> dirEntries) {
        BaseDialogFragment.showDialog(context, newInstance(currentDirName, dirEntries));
    }

    @Override
    protected void onPreCreateDialog() {
        iconResId = DrawableIds.ic_directory_chooser;
        titleResId = ResourceIds.directory_chooser_title;
        cancelable = false;
        fullScreen = false;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.dialog_directory_chooser;
    }

    @Override
    protected void buildDialog(AlertDialog.Builder builder) {
        applyIconAndTitle(builder);
        setCustomView(builder);
        addLoggedDismissButton(builder);
    }

    @Override
    protected void onViewInflated(View view) {
        setUpPicker(view);
    }

    /**
     * A missing key makes getString or getStringArrayList return null, and the field is
     * overwritten with that null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentDir = getArguments().getString("ARG_CURRENT_DIR");
            dirNames = getArguments().getStringArrayList("ARG_ARRAY_DIRS");
        }
    }

    /**
     * Fails at attach time so a wrong host is caught before any view or callback exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DirectoryCallback) {
            listener = (DirectoryCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " + DirectoryCallback.class.getSimpleName());
        }
    }

    /**
     * Releases the helper before dropping the host, so clicks still wired to old buttons reach no
     * activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePicker();
        listener = null;
    }

    /**
     * Forwards only between onAttach and onDestroyView; outside that window the call is ignored.
     */
    @Override
    public void onButtonBound(Button button) {
        if (listener != null) {
            listener.onButtonBound(button);
        }
    }

    @Override
    public void showError(String message) {
        if (listener != null) {
            listener.showError(message);
        }
    }
}
