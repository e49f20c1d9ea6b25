package app.dialogs;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.resources.ArrayIds;
import app.resources.ResourceIds;
import app.ui.DialogWindowHelper;
import app.ui.TtsPreferences;

/**
 * The explorer's sort dialog: the sort key is picked from the list, and the Ascending or
 * Descending button stores it with that order. A host that implements SettingsHostListener then
 * sorts its list again.
 */
public class DialogHelper {

    public interface SettingsHostListener {
        void onSortListRequested();
    }

    /**
     * Stored sort types in the order of the sort_modes labels (name, last modified, size, type).
     * A type ending in "_type" keeps folders before files; the last entry is the default.
     */
    public static final String[] SORT_TYPES = {
            "sort_value_name",
            "sort_value_last_modified",
            "sort_value_size",
            "sort_value_last_modified_type"
    };

    private DialogHelper() {
    }

    /**
     * An unknown sort type preselects the default entry.
     */
    public static int indexOfSortType(String sortType) {
        for (int i = 0; i < SORT_TYPES.length; i++) {
            if (SORT_TYPES[i].equals(sortType)) return i;
        }
        return SORT_TYPES.length - 1;
    }

    public static void showPathDialog(final AppCompatActivity activity, String sortType, boolean reverse) {
        if (activity == null) return;
        final TtsPreferences prefs = new TtsPreferences(activity.getApplicationContext(), activity.getResources());
        final int[] chosen = {indexOfSortType(sortType)};
        String[] labels = activity.getResources().getStringArray(ArrayIds.sort_modes);
        String[] orders = activity.getResources().getStringArray(ArrayIds.order_modes);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_menu_sort_by_size);
        builder.setTitle(activity.getString(ResourceIds.sort_title) + " ("
                + activity.getString(ResourceIds.order_title) + ": " + orders[reverse ? 1 : 0] + ")");
        builder.setSingleChoiceItems(labels, chosen[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chosen[0] = which;
            }
        });
        builder.setPositiveButton(orders[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                apply(activity, prefs, chosen[0], false);
            }
        });
        builder.setNegativeButton(orders[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                apply(activity, prefs, chosen[0], true);
            }
        });
        builder.setNeutralButton(ResourceIds.close, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        DialogWindowHelper.applyFullWidth(dialog);
    }

    private static void apply(AppCompatActivity activity, TtsPreferences prefs, int index, boolean reverse) {
        prefs.setOutputPath(SORT_TYPES[index]);
        prefs.setPlaybackEnabled(reverse);
        if (activity instanceof SettingsHostListener) {
            ((SettingsHostListener) activity).onSortListRequested();
        }
    }
}
