/*
 * Robolectric tests that drive the launched main screen through its menus, dialogs and drawer,
 * then check the result on disk, in started intents, in toasts, or in the editor's text and spans.
 * Saved texts are found by reading the screen's "storageController" field and polling its saved
 * folder until it holds exactly one file with the expected text. Both the contents and the file
 * count are checked after each write, overwrite and rename. The snippet browser tests work on the
 * "insert" folder beside it and open the browser again whenever its files change. Most helpers
 * idle the main looper after a click, so that posted dialogs and callbacks have run before
 * anything is checked.
 */
package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.files2.TextFilePresenter;

import com.sun.net.httpserver.HttpServer;
import com.valrelin.vttvfull.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testutil.Background;
import testutil.StartedScreens;
import ui.settings.SecuritySettingsFragment;

/**
 * Files on the launched main screen: saving the text to files, sharing, calendar and
 * web address, search in the text, and the insert-text browser of the shortcut keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class VttvFilesTest {

    /**
     * The Robolectric application, used for the files dir, the package manager, the clipboard and
     * the record of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the tasks queued on the main looper, so dialogs, fragments and posted callbacks started
     * by a click exist before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the presenter from the screen's private field, so the path follows the folder the
     * screen itself writes to; the snippet folder "insert" is taken as a sibling of this folder.
     */
    private static File savedFolder(VttvActivity screen) {
        TextFilePresenter files = ReflectionHelpers.getField(screen, "storageController");
        return new File(files.getFolder(), "VozTextoTextoVoz/saved");
    }

    /** The only file of the folder, once a background write has given it the text. */
    private static File onlyFile(File folder, String text) {
        // folder.list() is null while the folder does not exist yet, so that check comes first.
        // Requiring a count of one keeps the wait going when an overwrite or rename has left a
        // second file.
        Background.until(() -> folder.list() != null && folder.list().length == 1
                && read(folder.listFiles()[0]).equals(text));
        return folder.listFiles()[0];
    }

    /**
     * Used inside a polling lambda, which cannot throw a checked exception, so a failed read gives
     * an empty string and the condition is simply tried again.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** The toolbar's Save, until the write reports back. */
    private static void save(VttvActivity screen) {
        // Cleared first, so a toast from an earlier step cannot end the wait before this save has
        // answered.
        ShadowToast.reset();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_search));
        Background.until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static AlertDialog dialog() {
        // Idles before asking for the latest dialog, so a dialog that a click only posted has been
        // shown.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the EditText of the latest dialog and presses the given button, for example
     * BUTTON_POSITIVE to confirm a new or changed name.
     */
    private static void name(String name, int button) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.s0)).setText(name);
        dialog.getButton(button).performClick();
        idle();
    }

    /** Taps the toolbar title and then a row of the file menu it opens. */
    private static void titleMenuRow(VttvActivity screen, String tag, int row) {
        screen.findViewById(R.id.toolbar_title).performClick();
        idle();
        // The caller passes the tag of the menu fragment that the title opens in its case:
        // "ListThreeDialog_tag" for a saved text, "DismissingListDialog_tag" for an opened
        // document.
        Dialog menu = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        RecyclerView list = menu.findViewById(R.id.ACTIVITY_EDITOR_LISTVIEW);
        // The list has no size until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null for rows that were never bound; the 800 by
        // 8000 pixel layout gives the menu rows room to bind.
        list.measure(0, 0);
        list.layout(0, 0, 800, 8000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    /**
     * Registers an activity for ACTION_SEND with the given MIME type, so the shadow package
     * manager reports a handler when the screen shares content of that type.
     */
    private void resolveSendIntents(String type) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "share.app";
        info.activityInfo.name = "Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
    }

    /** The insert-text browser from the shortcut keyboard's Files key, with its rows loaded. */
    private static RecyclerView browser(VttvActivity screen, int rows) {
        // The "expand" view opens the browser. Its rows load in the background, so the item count
        // is polled until it equals rows before the list is laid out.
        screen.findViewById(R.id.expand).performClick();
        idle();
        RecyclerView list = shownBrowser(screen).getDialog().findViewById(R.id.recycler_view);
        Background.until(() -> list.getAdapter().getItemCount() == rows);
        // Laying the list out at 1000 by 5000 pixels creates a child view for each loaded row,
        // which names and getChildAt rely on.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static DialogFragment shownBrowser(VttvActivity screen) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("FileBrowserFragment_tag");
    }

    /**
     * Reads the item_name text of each laid-out child in display order, so an index in this list
     * is also the child index to click.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void aNewTextIsSavedUnderAGivenNameThenOverwrittenAndRenamed() throws Exception {
        // The first tap on the title of an unsaved text asks for a name. The stored name gets a
        // prefix before "_draft.txt", and the editor keeps its text.
        VttvActivity screen = StartedScreens.launcher();
        EditText editor = screen.findViewById(R.id.v0);
        editor.setText("first draft");

        screen.findViewById(R.id.toolbar_title).performClick();
        name("draft", DialogInterface.BUTTON_POSITIVE);
        assertTrue(onlyFile(savedFolder(screen), "first draft").getName().endsWith("_draft.txt"));
        assertEquals("first draft", editor.getText().toString());

        editor.setText("second draft");
        // After this menu action, save() writes to the same file: onlyFile still finds one file,
        // now holding the second text.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_grid_toggle));
        save(screen);
        onlyFile(savedFolder(screen), "second draft");

        // Row 1 of the title menu renames the file. It stays the only file, keeps the second text
        // and now ends in "_letter.txt".
        titleMenuRow(screen, "ListThreeDialog_tag", 1);
        name("letter", DialogInterface.BUTTON_POSITIVE);
        assertTrue(onlyFile(savedFolder(screen), "second draft").getName().endsWith("_letter.txt"));
    }

    @Test
    public void saveAndCloseRowOfTheTitleMenuSavesTheTextAndClosesTheScreen() throws Exception {
        VttvActivity screen = StartedScreens.launcher();
        EditText editor = screen.findViewById(R.id.v0);
        editor.setText("kept words");
        // The first save leaves one file, so the check after row 0 shows that file overwritten
        // with the newer text, not a second one.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_grid_toggle));
        save(screen);
        onlyFile(savedFolder(screen), "kept words");
        editor.setText("last words");

        titleMenuRow(screen, "ListThreeDialog_tag", 0);

        onlyFile(savedFolder(screen), "last words");
        // isFinishing is true once finish() has been called on the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTextIsSavedWhenTheScreenPausesWithThatOptionOn() throws Exception {
        // Turns on the keyPrefSecuritySecond option through its settings screen before a new main
        // screen is built, so the screen starts with the option already set.
        StartedScreens.preference(StartedScreens.settings(), SecuritySettingsFragment.class,
                R.string.keyPrefSecuritySecond).performClick();
        ActivityController<VttvActivity> running = Robolectric.buildActivity(VttvActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, VttvActivity.class)).setup();
        ((EditText) running.get().findViewById(R.id.v0)).setText("words before a call");

        // Only a pause happens here and no save is requested, so the file shows that the pause
        // itself wrote the text.
        running.pause();

        onlyFile(savedFolder(running.get()), "words before a call");
    }

    @Test
    public void anOpenedDocumentIsSharedAsAFileAndTheTextBecomesACalendarEvent() throws Exception {
        // The document is written under the app's files dir and opened through a file URI in a
        // VIEW intent.
        File note = new File(app.getFilesDir(), "note.txt");
        Files.write(note.toPath(), "lunch with Ana".getBytes(StandardCharsets.UTF_8));
        VttvActivity screen = Robolectric.buildActivity(VttvActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(note), "text/plain").setClass(app, VttvActivity.class)).setup().get();
        EditText editor = screen.findViewById(R.id.v0);
        Background.until(() -> editor.getText().toString().equals("lunch with Ana"));
        resolveSendIntents("text/*");

        titleMenuRow(screen, "DismissingListDialog_tag", 1);
        // The share is started wrapped in a chooser, so the SEND intent is read from the chooser's
        // EXTRA_INTENT; its stream URI must end in ".txt".
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith(".txt"));

        // The nav_login drawer item must start an ACTION_EDIT intent whose "title" extra is the
        // editor's text.
        StartedScreens.drawer(screen, R.id.nav_login);
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("lunch with Ana", event.getStringExtra("title"));
    }

    @Test
    public void aWebAddressFromTheDrawerOpensThePageInTheEditor() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
        // when the address is typed into the editor.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html><body><p>Page words</p></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            // Sends the exact byte count as the response length before the body is written.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            VttvActivity screen = StartedScreens.launcher();
            EditText editor = screen.findViewById(R.id.v0);
            editor.setText("http://127.0.0.1:" + server.getAddress().getPort() + "/");

            // The drawer item takes the address from the editor's text; the page arrives in the
            // background, so the test waits until its paragraph text shows up in the editor.
            StartedScreens.drawer(screen, R.id.nav_sync);

            Background.until(() -> editor.getText().toString().contains("Page words"));
        } finally {
            // Stopped in finally, so the server does not keep running when the wait fails.
            server.stop(0);
        }
    }

    @Test
    public void aSearchedWordIsMarkedAndTheNextSearchGoesOnToItsNextPlace() {
        VttvActivity screen = StartedScreens.launcher();
        EditText editor = screen.findViewById(R.id.v0);
        // Worked places: "one two three\n" is 14 characters and "four " adds 5, so the second
        // "two" starts at 19 and the first at 4.
        editor.setText("one two three\nfour two five\n");
        SearchView field = searchField(screen);

        field.setQuery("two", true);
        Background.until(() -> marked(editor).equals("two@4"));
        // Submitting the same query again moves the mark to the next place instead of marking the
        // first place again.
        field.setQuery("two", true);
        Background.until(() -> marked(editor).equals("two@19"));
    }

    @Test
    public void anAbsentWordSaysNoResultsAndAWordOfTheTextIsFoundAfterIt() {
        VttvActivity screen = StartedScreens.launcher();
        EditText editor = screen.findViewById(R.id.v0);
        editor.setText("Hello world\nSecond line");
        SearchView field = searchField(screen);

        // Reset so that only a toast from this search counts.
        ShadowToast.reset();
        field.setQuery("absent", true);
        Background.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.no_search_results), ShadowToast.getTextOfLatestToast());

        // A present word is still found after a failed search: "Hello " is 6 characters, so
        // "world" is marked at 6.
        field.setQuery("world", true);
        Background.until(() -> marked(editor).equals("world@6"));
    }

    @Test
    public void aWordTypedAfterTheFirstSearchIsFound() {
        VttvActivity screen = StartedScreens.launcher();
        EditText editor = screen.findViewById(R.id.v0);
        editor.setText("Hello world\nSecond line");
        SearchView field = searchField(screen);
        field.setQuery("line", true);
        // "Hello world\n" is 12 characters and "Second " adds 7, which gives 19.
        Background.until(() -> marked(editor).equals("line@19"));

        // Inserting at the start changes the text after the first search; finding "New" at 0 shows
        // the search works on the current text.
        editor.getText().insert(0, "New words\n");
        field.setQuery("New", true);

        Background.until(() -> marked(editor).equals("New@0"));
    }

    private static SearchView searchField(VttvActivity screen) {
        MenuItem search = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.searchItem);
        // Expands the search item as a tap would, then returns its SearchView for submitting
        // queries.
        search.expandActionView();
        return (SearchView) search.getActionView();
    }

    /** The word that the search colours red, with its place. */
    private static String marked(EditText editor) {
        // Returns the first span whose colour equals 0xFFFF0000, as "word@start", for example
        // "two@4". When no word is marked it returns "", which keeps the polling conditions false.
        for (android.text.style.ForegroundColorSpan span : editor.getText().getSpans(0, editor.length(),
                android.text.style.ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == 0xFFFF0000) {
                int start = editor.getText().getSpanStart(span);
                return editor.getText().subSequence(start, editor.getText().getSpanEnd(span)) + "@" + start;
            }
        }
        return "";
    }

    @Test
    public void theFilesKeyListsTheSnippetsAndAChosenOneGoesInAtTheCursor() {
        VttvActivity screen = StartedScreens.launcher();
        EditText editor = screen.findViewById(R.id.v0);
        editor.setText("Dear Ana");
        // Cursor 5 lies just after "Dear ", so the chosen snippet goes in before the following
        // word and nothing is replaced.
        editor.setSelection(5);
        RecyclerView list = browser(screen, 3);
        List<String> names = names(list);
        // Three rows are waited for, and these three names must be among them.
        assertTrue(names.containsAll(java.util.Arrays.asList("address", "email", "tlf")));

        // Names come in child order, so the index of "email" is the child to click; its text must
        // then appear at cursor 5.
        list.getChildAt(names.indexOf("email")).performClick();

        Background.until(() -> editor.getText().toString().equals("Dear emailAna"));
    }

    @Test
    public void anEditedSnippetIsSavedUnderItsNewNameInPlaceOfTheOldOne() {
        VttvActivity screen = StartedScreens.launcher();
        RecyclerView list = browser(screen, 3);
        // The snippets live in an "insert" folder next to the saved folder.
        File insert = new File(savedFolder(screen).getParentFile(), "insert");

        // A long click opens the row's action dialog. action_edit then opens a second dialog with
        // the edit_name field, which is polled for because it appears later.
        list.getChildAt(names(list).indexOf("email")).performLongClick();
        dialog().findViewById(R.id.action_edit).performClick();
        Background.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_name) != null);
        ((EditText) dialog().findViewById(R.id.edit_name)).setText("mail");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The rename must leave three files and no "_email.txt", which shows the old file was
        // replaced rather than copied.
        Background.until(() -> String.join(",", insert.list()).contains("_mail.txt"));
        assertEquals(3, insert.list().length);
        assertFalse(String.join(",", insert.list()).contains("_email.txt"));
    }

    @Test
    public void theDateAndTimeKeyOfTheBrowserWritesTheDateAndTimeAtTheCursor() {
        VttvActivity screen = StartedScreens.launcher();
        EditText editor = screen.findViewById(R.id.v0);
        editor.setText("Dear Ana");
        editor.setSelection(5);
        browser(screen, 3);

        // The check below accepts digits in the form dd-dd-dddd dd:dd:dd, placed at cursor 5
        // between "Dear " and the following word.
        shownBrowser(screen).getDialog().findViewById(R.id.create_folder_button).performClick();
        idle();

        assertTrue(editor.getText().toString(),
                editor.getText().toString().matches("Dear \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\dAna"));
    }

    @Test
    public void theBrowsersAddAndPasteButtonsWriteANewLineAndTheClipboardAtTheCursor() {
        VttvActivity screen = StartedScreens.launcher();
        EditText editor = screen.findViewById(R.id.v0);
        editor.setText("Dear Ana");
        // Cursor 4 is right after "Dear". The clip starts with a space, so pasting there gives
        // "Dear dear Ana".
        editor.setSelection(4);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("clip", " dear"));

        browser(screen, 3);
        shownBrowser(screen).getDialog().findViewById(R.id.paste_button).performClick();
        idle();
        assertEquals("Dear dear Ana", editor.getText().toString());

        // The cursor is put back at 4 and the browser opened again; new_line then goes in at 4,
        // ahead of the pasted " dear".
        editor.setSelection(4);
        browser(screen, 3);
        shownBrowser(screen).getDialog().findViewById(R.id.add_button).performClick();
        idle();
        assertEquals("Dear" + screen.getString(R.string.new_line) + " dear Ana", editor.getText().toString());
    }

    @Test
    public void aFileThatIsNoTextIsRefusedWithAMessageAndTheEditorKeepsItsText() throws Exception {
        VttvActivity screen = StartedScreens.launcher();
        EditText editor = screen.findViewById(R.id.v0);
        editor.setText("my letter");
        // The browser is opened once before the png is made in its folder, then closed and opened
        // again so the new file is listed as a fourth row.
        browser(screen, 3);
        File insert = new File(savedFolder(screen).getParentFile(), "insert");
        assertTrue(new File(insert, "photo.png").createNewFile());
        shownBrowser(screen).dismiss();
        RecyclerView list = browser(screen, 4);

        // Rows show names without the extension, so "photo.png" is looked up as "photo".
        list.getChildAt(names(list).indexOf("photo")).performClick();
        idle();

        assertEquals("my letter", editor.getText().toString());
        // The refusal toast must mention ".txt", and the editor text must be unchanged.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(".txt"));
    }

    @Test
    public void theChosenSortByNameAndOrderApplyWhenTheBrowserOpensAgain() throws Exception {
        VttvActivity screen = StartedScreens.launcher();
        // Opened once before the extra snippet is written into its folder, then reopened below to
        // load it as a fourth row.
        browser(screen, 3);
        File insert = new File(savedFolder(screen).getParentFile(), "insert");
        // An older stamp in the stored name: by stored name it would come last in this order.
        Files.write(new File(insert, "20000101_120000_beta.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
        shownBrowser(screen).dismiss();
        browser(screen, 4);
        Dialog browser = shownBrowser(screen).getDialog();
        // By date the order would be email, address, then tlf and beta (or its reverse).
        for (File snippet : insert.listFiles()) {
            snippet.setLastModified(snippet.getName().endsWith("email.txt") ? 1000000L
                    : snippet.getName().endsWith("address.txt") ? 2000000L : 3000000L);
        }

        // Long clicks on the add and paste buttons each open a choice list. Item 0 of the first
        // and item 1 of the second are the choices that the expected order below depends on.
        browser.findViewById(R.id.add_button).performLongClick();
        dialog().getListView().performItemClick(null, 0, 0);
        browser.findViewById(R.id.paste_button).performLongClick();
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        shownBrowser(screen).dismiss();

        // The expected order is reverse alphabetical by shown name, which neither the stored-name
        // order nor the date order set above gives, and it must hold after the browser is
        // reopened.
        assertEquals("[tlf, email, beta, address]", names(browser(screen, 4)).toString());
    }
}
