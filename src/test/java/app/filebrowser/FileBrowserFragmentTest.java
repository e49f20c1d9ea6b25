/*
 * Robolectric tests that open the file browser dialog over a temporary root and act on its rows,
 * buttons and the dialogs those open. Each test checks the files left in the insert folder and
 * what the host activity recorded. Setup shows the browser, looks it up by its fragment tag and
 * waits until the three default snippets are listed, so every test starts from that listing. Work
 * that finishes off the main thread is awaited by polling with Background.until on the adapter
 * count, the folder contents or the host's lists.
 */
package app.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.vttvfull.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Background;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserFragmentTest {

    /**
     * Records the descriptions, error resource ids and error texts the fragment passes back. The
     * add, paste and button callbacks are ignored.
     */
    public static class Host extends AppCompatActivity implements FileBrowserFragment.FileBrowserHost {
        final List<String> texts = new ArrayList<>();
        final List<Integer> errorIds = new ArrayList<>();
        final List<String> errorTexts = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate, because AppCompat widgets inflated
            // later need an AppCompat theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override public void onAdd() { }
        @Override public void onDescriptionShown(String description) { texts.add(description); }
        @Override public void onPaste() { }
        @Override public void onErrorRes(int resId) { errorIds.add(resId); }
        @Override public void onButtonBound(Button addView) { }
        @Override public void onErrorText(String message) { errorTexts.add(message); }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Host host;
    private FileBrowserFragment fragment;
    private File insertDir;

    @Before
    public void showBrowser() {
        // setup() moves the activity through create, start and resume, so the fragment can be
        // shown on it right away.
        host = Robolectric.buildActivity(Host.class).setup().get();
        FileBrowserFragment.show(host, folder.getRoot().getAbsolutePath());
        // Idling the main looper commits the show transaction, so findFragmentByTag below finds
        // the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (FileBrowserFragment) host.getSupportFragmentManager().findFragmentByTag("FileBrowserFragment_tag");
        // The folder under the root where the tests expect snippets and new folders to appear.
        insertDir = new File(folder.getRoot(), "VozTextoTextoVoz/insert");
        // An empty insert folder gets its three default snippets, then is listed again.
        waitForRows(3);
    }

    private RecyclerView list() {
        // The list is measured at a fixed 1000 by 5000 and laid out on every call, so the
        // RecyclerView builds child views for the current rows. Without this, getChildCount stays
        // zero and rowOf finds nothing.
        RecyclerView list = fragment.getDialog().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private void waitForRows(int count) {
        // Counts adapter items, not laid-out children, so rows that are off screen still count.
        Background.until(() -> list().getAdapter().getItemCount() == count);
    }

    private List<String> names() {
        // File.list gives no fixed order, so the names are sorted in natural order to make failure
        // messages stable.
        List<String> names = new ArrayList<>(Arrays.asList(insertDir.list()));
        names.sort(null);
        return names;
    }

    private View rowOf(String fileName) {
        RecyclerView list = list();
        FileBrowserAdapter adapter = (FileBrowserAdapter) list.getAdapter();
        // Only laid-out children are searched. Each child is mapped back through its adapter
        // position to the item whose name is compared.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (adapter.getItemAt(list.getChildAdapterPosition(row)).getName().equals(fileName)) return row;
        }
        throw new AssertionError("no row for " + fileName);
    }

    private static AlertDialog latestDialog() {
        // Idles first, so a dialog opened by the preceding click is already shown when the latest
        // one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private File snippet(String suffix) {
        // Matches on the end of the name because saved names carry text before the part the test
        // knows, for example a name ending in "_email.txt".
        for (String name : names()) if (name.endsWith(suffix)) return new File(insertDir, name);
        throw new AssertionError("no snippet " + suffix + " in " + names());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void choosingASnippetHandsItsTextToTheHost() throws Exception {
        File email = snippet("_email.txt");
        assertEquals("email", read(email));

        // A tap on the row hands the file's text to the host once and then removes the fragment.
        rowOf(email.getName()).performClick();
        Background.until(() -> !host.texts.isEmpty());

        assertEquals("[email]", host.texts.toString());
        assertFalse(fragment.isAdded());
    }

    @Test
    public void aNewSnippetIsSavedWithItsText() throws Exception {
        // The add button opens a dialog titled "add" plus "file". Its positive button saves the
        // entered name and text as a new snippet.
        fragment.getDialog().findViewById(R.id.button_add).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(host.getString(R.string.add) + " " + host.getString(R.string.file),
                ((android.widget.TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("greeting");
        ((EditText) dialog.findViewById(R.id.edit_description)).setText("Hello there");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Four rows means the three defaults plus the new snippet.
        waitForRows(4);

        assertEquals("Hello there", read(snippet("_greeting.txt")));
    }

    @Test
    public void aNewFolderIsCreatedAndOpened() {
        // The create button opens the folder dialog. After the folder is made, tapping its row
        // opens it, showing no rows and the menu button. The menu button goes back to the parent's
        // four rows.
        fragment.getDialog().findViewById(R.id.button_create).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(host.getString(R.string.add) + " " + host.getString(R.string.folder),
                ((android.widget.TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("letters");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(4);
        File letters = new File(insertDir, "letters");
        assertTrue(letters.isDirectory());

        rowOf("letters").performClick();
        waitForRows(0);
        assertEquals(View.VISIBLE, fragment.getDialog().findViewById(R.id.menu_button).getVisibility());
        fragment.getDialog().findViewById(R.id.menu_button).performClick();
        waitForRows(4);
    }

    @Test
    public void editingASnippetSavesItUnderTheNewNameInPlaceOfTheOld() throws Exception {
        File tlf = snippet("_tlf.txt");
        // A long click opens the actions dialog. For a snippet, rename is hidden and edit is
        // offered.
        rowOf(tlf.getName()).performLongClick();
        AlertDialog actions = latestDialog();
        assertEquals(View.GONE, actions.findViewById(R.id.action_rename).getVisibility());

        actions.findViewById(R.id.action_edit).performClick();
        // The edit dialog does not replace the actions dialog at once, so this polls until a
        // different dialog is the latest.
        Background.until(() -> ShadowDialog.getLatestDialog() != actions);
        AlertDialog edit = latestDialog();
        EditText name = edit.findViewById(R.id.edit_name);
        assertEquals("tlf", name.getText().toString());
        assertEquals("tlf", ((EditText) edit.findViewById(R.id.edit_description)).getText().toString());
        name.setText("phone");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the renamed file first, then for three rows, because the edited snippet
        // replaces the old one instead of adding a row.
        Background.until(() -> String.join(",", names()).contains("_phone.txt"));
        waitForRows(3);

        assertEquals("tlf", read(snippet("_phone.txt")));
        assertFalse(tlf.exists());
    }

    @Test
    public void deletingASnippetAsksFirst() {
        File address = snippet("_address.txt");
        rowOf(address.getName()).performLongClick();
        AlertDialog actions = latestDialog();

        // Delete only asks. The file is still there until the confirm dialog's positive button is
        // pressed.
        actions.findViewById(R.id.action_delete).performClick();
        AlertDialog confirm = latestDialog();
        assertTrue(address.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two rows remain. The host is told the deletion succeeded through the deleted_ok resource
        // id.
        waitForRows(2);

        assertFalse(address.exists());
        assertTrue(host.errorIds.contains(app.resources.ResourceIds.deleted_ok));
    }

    @Test
    public void aSnippetNeedsAName() {
        fragment.getDialog().findViewById(R.id.button_add).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit_description)).setText("no name");
        // With only text and no name, nothing is written. The host gets error_empty_text and the
        // folder still holds three files.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.resources.ResourceIds.error_empty_text, (int) host.errorIds.get(0));
        assertEquals(3, names().size());
    }

    @Test
    public void aSeparatorInTheNameCannotMakeASubfolder() throws Exception {
        fragment.getDialog().findViewById(R.id.button_add).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("a/b");
        ((EditText) dialog.findViewById(R.id.edit_description)).setText("text");
        // A name of "a/b" gives one file in the insert folder, not a subfolder. The slash becomes
        // a space, so the file name ends in "_a b.txt".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(4);

        assertEquals("text", read(snippet("_a b.txt")));
    }

    @Test
    public void onlyTextFilesOpen() throws Exception {
        // The picture is written straight to disk. Creating folder "x" makes the browser list
        // again, giving 5 rows: three snippets, the picture and x.
        assertTrue(new File(insertDir, "picture.png").createNewFile());
        fragment.getDialog().findViewById(R.id.button_create).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("x");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(5);

        rowOf("picture.png").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A non-text file yields one error text, no text for the host, and the dialog stays open.
        assertEquals(1, host.errorTexts.size());
        assertTrue(host.texts.isEmpty());
        assertNotNull(fragment.getDialog());
    }
}
