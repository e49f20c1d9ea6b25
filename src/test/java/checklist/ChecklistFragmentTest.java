/*
 * Opens ChecklistFragment as a dialog over a host activity that implements its callbacks, ticks a
 * row, and then taps the last row. The test checks that each choice is written to TtsPreferences
 * and reported to the host. The host keeps the last value per option index, so an assertion can
 * tell whether a row reported a change and what it reported. The stored value is read through a
 * separate TtsPreferences instance over the same context, so it reflects storage rather than the
 * fragment's state.
 */
package checklist;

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

import app.ui.TtsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChecklistFragmentTest {

    /**
     * Records the last value the checklist passed for each option.
     */
    public static class Host extends AppCompatActivity implements ChecklistFragment.Callbacks {
        /**
         * Keyed by option number; onLoopToggled and onShuffleToggled fill slots 4 and 5, so every
         * callback lands at its own index.
         */
        final Map<Integer, Boolean> options = new HashMap<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate, as AppCompat views need an AppCompat
            // theme when they are inflated.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override public void setOption0(boolean isChecked) { options.put(0, isChecked); }
        @Override public void setOption1(boolean isChecked) { options.put(1, isChecked); }
        @Override public void setOption2(boolean isChecked) { options.put(2, isChecked); }
        @Override public void setOption3(boolean isChecked) { options.put(3, isChecked); }
        @Override public void onLoopToggled(boolean isChecked) { options.put(4, isChecked); }
        @Override public void onShuffleToggled(boolean isChecked) { options.put(5, isChecked); }
        @Override public void setOption6(boolean isChecked) { options.put(6, isChecked); }
        @Override public void setOption7(boolean isChecked) { options.put(7, isChecked); }
        @Override public void setOption8(boolean isChecked) { options.put(8, isChecked); }
        @Override public void setOption9(boolean isChecked) { options.put(9, isChecked); }
        @Override public void setOption10(boolean isChecked) { options.put(10, isChecked); }
        @Override public void setOption11(boolean isChecked) { options.put(11, isChecked); }
        @Override public void setOption12(boolean isChecked) { options.put(12, isChecked); }
        @Override public void setOption13(boolean isChecked) { options.put(13, isChecked); }
        @Override public void setOption14(boolean isChecked) { options.put(14, isChecked); }
        @Override public void setOption15(boolean isChecked) { options.put(15, isChecked); }
        @Override public void setOption16(boolean isChecked) { options.put(16, isChecked); }
        @Override public void setOption17(boolean isChecked) { options.put(17, isChecked); }
        @Override public void setOption18(boolean isChecked) { options.put(18, isChecked); }
        @Override public void setOption19(boolean isChecked) { options.put(19, isChecked); }
        @Override public boolean isOption1Enabled() { return true; }
        @Override public boolean isOption2Enabled() { return true; }
        @Override public boolean isOption18Enabled() { return true; }
        /**
         * Left empty, as the test reads settings from TtsPreferences directly.
         */
        @Override public void refreshSettings() { }
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates and binds rows only during layout, so the list is measured and
        // laid out at 800 by 5000, tall enough for all 21 rows, before the holder is looked up.
        // findViewHolderForAdapterPosition returns null for a position that was not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 800, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void toggleIsSavedAndLastRowRestoresDefaults() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TtsPreferences prefs = new TtsPreferences(host, host.getResources());
        ChecklistFragment.attachTo(host);
        // The fragment transaction and the dialog show are posted, so the looper is idled before
        // the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("ChecklistFragment_tag")).getDialog();
        RecyclerView list = dialog.findViewById(R.id.ACTIVITY_EDITOR_LISTVIEW);
        // Positions 0 to 20; position 20 is the restore row used below.
        assertEquals(21, list.getAdapter().getItemCount());

        // Row 8 starts from its stored default (on); unticking it is stored and reported.
        CheckBox box = row(list, 8).findViewById(R.id.itemCheckBox);
        assertTrue(box.isChecked());
        // performClick toggles the box, which the fragment both stores (isDarkTheme turns false)
        // and reports to the host as option 8.
        box.performClick();
        assertFalse(prefs.isDarkTheme());
        assertEquals(Boolean.FALSE, host.options.get(8));

        // A click on the last row writes every default back and rebuilds the rows.
        row(list, 20).performClick();
        // After the restore, the stored value and the host's last report for option 8 are both
        // true again.
        assertTrue(prefs.isDarkTheme());
        assertEquals(Boolean.TRUE, host.options.get(8));
        // The row is fetched anew after the rebuild, since the old view may have been recycled or
        // rebound.
        assertTrue(((CheckBox) row(list, 8).findViewById(R.id.itemCheckBox)).isChecked());
        // Restoring defaults leaves the dialog open.
        assertTrue(dialog.isShowing());
    }
}
