/*
 * A Robolectric test of the options list dialog. The host activity records the last value reported
 * for each numbered callback and answers a keyboard reset by restoring the ShortcutPreferences
 * defaults. The row helper lays out the RecyclerView on a tall surface so that the view holder for
 * any tested position is bound and can be clicked. The test checks that a row click stores its
 * option and reports it, and that the restore row puts the defaults back while the dialog stays
 * open.
 */
package app.editor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.vttvfull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OptionsListFragmentTest {

    /**
     * Records the last value reported for each callback number.
     */
    public static class Host extends AppCompatActivity implements OptionsListFragment.OptionsListener {
        /**
         * Keyed by the callback's number, so a later call for the same item overwrites the earlier
         * value.
         */
        final Map<Integer, Boolean> changes = new HashMap<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override public void onItem0Changed(boolean selected) { changes.put(0, selected); }
        @Override public void onItem24Changed(boolean selected) { changes.put(24, selected); }
        @Override public void onItem4Changed(boolean selected) { changes.put(4, selected); }
        @Override public void onItem25Changed(boolean selected) { changes.put(25, selected); }
        @Override public void onItem12Changed(boolean selected) { changes.put(12, selected); }
        @Override public void onItem13Changed(boolean selected) { changes.put(13, selected); }
        @Override public void onItem18Changed(boolean selected) { changes.put(18, selected); }
        @Override public void onItem27Changed(boolean selected) { changes.put(27, selected); }
        @Override public void onItem9Changed(boolean selected) { changes.put(9, selected); }
        @Override public void onItem10Changed(boolean selected) { changes.put(10, selected); }
        @Override public void onItem1Changed(boolean selected) { changes.put(1, selected); }
        @Override public void onItem16Changed(boolean selected) { changes.put(16, selected); }
        @Override public void onItem11Changed(boolean selected) { changes.put(11, selected); }
        @Override public void onItem23Changed(boolean selected) { changes.put(23, selected); }
        @Override public void onItem21Changed(boolean selected) { changes.put(21, selected); }
        @Override public void onItem22Changed(boolean selected) { changes.put(22, selected); }
        @Override public void onItem14Changed(boolean selected) { changes.put(14, selected); }
        @Override public void onItem19Changed(boolean selected) { changes.put(19, selected); }
        @Override public void onItem20Changed(boolean selected) { changes.put(20, selected); }
        @Override public void onItem28Changed(boolean selected) { changes.put(28, selected); }
        @Override public void onItem2Changed(boolean selected) { changes.put(2, selected); }
        @Override public void onItem26Changed(boolean selected) { changes.put(26, selected); }
        @Override public void onItem6Changed(boolean selected) { changes.put(6, selected); }
        @Override public void onItem7Changed(boolean selected) { changes.put(7, selected); }
        @Override public void onItem8Changed(boolean selected) { changes.put(8, selected); }
        @Override public void onItem5Changed(boolean selected) { changes.put(5, selected); }
        @Override public void onItem15Changed(boolean selected) { changes.put(15, selected); }
        @Override public void onItem17Changed(boolean selected) { changes.put(17, selected); }
        @Override public void onItem3Changed(boolean selected) { changes.put(3, selected); }
        @Override public void onSaveRequested() { }
        @Override public void onCloseRequested2() { }
        @Override public void showErrorRes(int errorMsgResId) { }
        @Override public void onKeyboardResetRequested() {
            // The reset is done by the host, so the test checks that the list shows defaults
            // restored outside the fragment.
            new ShortcutPreferences(this, getResources()).restoreDefaults();
        }
    }

    private static View row(RecyclerView list, int position) {
        // The list is measured unconstrained and then given an 8000-pixel height so that rows up
        // to position 29 get view holders; findViewHolderForAdapterPosition returns null for a row
        // that is not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 800, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void rowClickSavesTheOptionAndRestoreRowShowsTheDefault() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ShortcutPreferences options = new ShortcutPreferences(host, host.getResources());
        // Show only commits the fragment, so the looper is idled before the dialog is looked up by
        // its tag.
        OptionsListFragment.show(host);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("OptionsListFragment_tag")).getDialog();
        RecyclerView list = dialog.findViewById(R.id.ACTIVITY_EDITOR_LISTVIEW);

        // Row 0 is option 3, on until stored otherwise; a click on the row unticks it and stores it.
        assertTrue(options.isOption3());
        row(list, 0).performClick();
        assertFalse(options.isOption3());
        // Row 0 holds option 3, but it reports through callback number 0, so the host's map key 0
        // receives false.
        assertEquals(Boolean.FALSE, host.changes.get(0));
        // Laying out again rebinds the row, so the checkbox shows the stored value and not only
        // the click.
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.itemCheckBox)).isChecked());

        // Row 29 asks the host to restore the defaults and shows them again.
        row(list, 29).performClick();
        assertTrue(options.isOption3());
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.itemCheckBox)).isChecked());
        // The restore row leaves the dialog open.
        assertTrue(dialog.isShowing());
    }
}
