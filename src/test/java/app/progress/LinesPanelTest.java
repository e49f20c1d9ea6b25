/*
 * Tests for LinesPanel placed in the main layout. Each test sets pages and visibility, then reads
 * the counter and seek bar by id. It clicks the panel's buttons and records, in order, which
 * listener methods they call.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.vttvfull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The lines panel of the main screen's layout. */
@RunWith(RobolectricTestRunner.class)
public class LinesPanelTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // The panel's views come from this layout and are looked up by id.
            setContentView(R.layout.layout_default);
        }
    }

    static class Recorder implements LinesPanel.LinesListener {
        final List<String> calls = new ArrayList<>();
        @Override public void onNext() { calls.add("next"); }
        @Override public void onSeekStarted() { calls.add("seekStarted"); }
        @Override public void onPrevious() { calls.add("previous"); }
        @Override public void onSeekTo(int pos) { calls.add("seekTo " + pos); }
        @Override public void onAddLine() { calls.add("add"); }
        @Override public void onConfirmDelete() { calls.add("delete"); }
    }

    @Test
    public void stateSetBeforeTheFirstShowReachesTheInflatedPanelAndDeleteIsConfirmed() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Recorder listener = new Recorder();
        LinesPanel panel = new LinesPanel(host, listener);

        // Set before the panel is first shown, the line index 2 of 5 appears one-based as "3 / 5".
        // The seek bar gets max 4, the count minus one, and progress 2.
        panel.setPages(2, 5);
        panel.setVisible(true);

        TextView counter = host.findViewById(R.id.lines_counter);
        SeekBar seekBar = host.findViewById(R.id.lines_seek_bar);
        assertEquals(host.getString(R.string.line_label) + " 3 / 5", counter.getText().toString());
        assertEquals(4, seekBar.getMax());
        assertEquals(2, seekBar.getProgress());

        host.findViewById(R.id.lines_next).performClick();
        // Delete opens a confirmation. onConfirmDelete fires only after its positive button, and
        // the panel is hidden afterwards.
        host.findViewById(R.id.lines_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, host.findViewById(R.id.lines_layout).getVisibility());
        assertEquals("[next, delete]", listener.calls.toString());
    }

    @Test
    public void noLinesResetsTheCounterAndTheRange() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LinesPanel panel = new LinesPanel(host, new Recorder());
        panel.setVisible(true);
        panel.setPages(3, 4);

        // Zero lines replaces the counter with the no_lines text and sets both the seek range and
        // progress to 0.
        panel.setPages(0, 0);

        TextView counter = host.findViewById(R.id.lines_counter);
        SeekBar seekBar = host.findViewById(R.id.lines_seek_bar);
        assertEquals(host.getString(R.string.no_lines), counter.getText().toString());
        assertEquals(0, seekBar.getMax());
        assertEquals(0, seekBar.getProgress());
    }
}
