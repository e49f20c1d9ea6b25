/*
 * Hosts EditorHost in a minimal activity that holds only a ViewPager and loads a two-page Book
 * into it. It checks the text of the page in view, the page change reported to the listener, and
 * where a colour span lands. The listener only records selected positions and counts content
 * updates. The main looper is idled after each change so the pager's posted work runs before the
 * checks.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.valrelin.vttvfull.R;

import app.model.Book;
import app.model.Page;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The reader's pager editor: a book's pages in a ViewPager of editable pages, the
 * reading highlight placed on the page in view.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorHostTest {

    /**
     * A bare activity whose only view is a ViewPager with the app's viewPager id and a fixed 600
     * by 800 size.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The app theme is set before super.onCreate, since AppCompat needs its theme in place
            // when the activity is created.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            ViewPager pager = new ViewPager(this);
            pager.setId(R.id.viewPager);
            root.addView(pager, new FrameLayout.LayoutParams(600, 800));
            setContentView(root);
        }
    }

    /**
     * Records each selected position in order and counts content updates; errors and value changes
     * are ignored.
     */
    static class Listener implements EditorHost.EditorListener {
        final List<Integer> selected = new ArrayList<>();
        int contentUpdates;
        @Override public void onPageSelected(int position) { selected.add(position); }
        @Override public void showErrorRes(int errorResId) { }
        @Override public void onContentUpdated() { contentUpdates++; }
        @Override public void onValueChanged(int i) { }
    }

    @Test
    public void aBooksPagesAreShownAndTheHighlightGoesOnThePageInView() {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        Listener listener = new Listener();
        EditorHost host = new EditorHost(activity, activity, activity.getResources(), null, 2, listener);
        host.init(false, false);
        Book book = new Book();
        book.addPage(Page.fromText("First page.\n"));
        book.addPage(Page.fromText("Second page.\n"));

        // Loading the book selects the first page; after idling, the text in view must be the
        // first page's and the listener must have heard of at least one content update.
        host.initAdapterAndSelect(book);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First page.\n", host.getCurrentText());
        assertTrue(listener.contentUpdates > 0);

        // Moving to page 1 must show the second page's text and report position 1 as the latest
        // selection.
        host.setCurrentPage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Second page.\n", host.getCurrentText());
        assertEquals(Integer.valueOf(1), listener.selected.get(listener.selected.size() - 1));

        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // Range 0 to 6 covers "Second" on the page in view, so the span must sit on that page's
        // text, not on the first page's.
        host.applyColorSpan(span, 0, 6);
        EditText page = host.getEditText();
        Spanned text = page.getText();
        assertEquals("Second page.\n", text.toString());
        assertEquals(0, text.getSpanStart(span));
        assertEquals(6, text.getSpanEnd(span));
    }
}
