/*
 * Tests for list dialogs shown on a host activity. Each dialog is found by its fragment tag and
 * its RecyclerView is laid out so rows exist as children. A row is clicked, then the tests check
 * which item and position reached the host and whether the dialog closed or stayed.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.vttvfull.R;

import app.dialogs.IndexListDialog;
import app.lines.dialogs.DismissingListDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogFragmentTest {

    /**
     * Records each item and position passed to onItemClick, in order.
     */
    public static class Host extends AppCompatActivity implements MenuDialogFragment.OnItemClickListener {
        final List<MenuItem2> items = new ArrayList<>();
        final List<Integer> positions = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onItemClick(MenuItem2 item, int position) {
            items.add(item);
            positions.add(position);
        }
    }

    private static RecyclerView shownList(Host host, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fragment);
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.ACTIVITY_EDITOR_LISTVIEW);
        // measure(0, 0) passes unspecified specs, and the fixed layout then lets the RecyclerView
        // create its rows as children.
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        return list;
    }

    @Test
    public void pickedRowReachesTheHostAndClosesTheDialog() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Two string ids give two rows, in the order given.
        IndexListDialog.show(host, new int[]{R.string.accept, R.string.close});
        RecyclerView list = shownList(host, "IndexListDialog_tag");

        assertEquals(2, list.getChildCount());
        // Each row shows the text of the id it was built from.
        View second = list.getChildAt(1);
        TextView label = second.findViewById(R.id.BUTTON_MANAGED_BDEF);
        assertEquals(host.getString(R.string.close), label.getText().toString());

        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, host.positions.size());
        assertEquals(1, (int) host.positions.get(0));
        // The item's id is the string id its row was built from. Picking a row removes the
        // fragment.
        assertEquals(R.string.close, host.items.get(0).getId());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("IndexListDialog_tag"));
    }

    @Test
    public void fourthMediaRowKeepsTheDialogOpen() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DismissingListDialog.show(host);
        RecyclerView list = shownList(host, "DismissingListDialog_tag");

        // Index 3 is the fourth row. Unlike the rows in the test above, picking it reaches the
        // host but leaves the dialog showing and not being removed.
        list.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, (int) host.positions.get(0));
        DialogFragment fragment = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("DismissingListDialog_tag");
        assertNotNull(fragment);
        assertTrue(fragment.getDialog().isShowing());
        assertFalse(fragment.isRemoving());
    }
}
