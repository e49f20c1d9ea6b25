/*
 * Exercises ExplorerActivity end to end under Robolectric, reaching it the way the app does: the
 * main screen's drawer sends an intent, which is captured and used to start the explorer. Listing
 * finishes after the triggering call returns, so each step that changes folder or files waits
 * through Background.until for the current directory, the row count or the first listed item to
 * reach the expected state. Rows are read from the RecyclerView of the PageListFragment on the
 * pager's current page, which must be measured and laid out by hand before its child views exist.
 * Files are created directly in the app folders and the tab is reloaded to list them. Screens
 * opened from the explorer are checked through the intents Robolectric records.
 */
package com.valrelin.vttvfull.explorer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.vttv.ui.ExperimentalActivity;
import com.valrelin.vttvfull.vttv.ui.VttvActivity;

import app.files2.FileHelper;
import app.menu.MenuDialogFragment;
import app.model.FileItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testutil.Background;
import testutil.StartedScreens;
import ui.PageListFragment;

/**
 * The explorer as the main screen's drawer item "nav_downloads" opens it: its four tabs of
 * the app folders, folders and breadcrumbs, sort, hidden files, new folder, multi-delete, copy and
 * move, copying a picked document in, the player and opening a text in the editor; the rows of a
 * file's menu (long press): view, share, move, the experimental screen and back to main.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerActivityTest {

    /** The intent the main screen sends from its drawer, started as the explorer (tab 0). */
    private static ExplorerActivity openFromMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Started as the launcher entry and fully set up, so the drawer and its menu exist before
        // an item is triggered.
        VttvActivity main = Robolectric.buildActivity(VttvActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, VttvActivity.class)).setup().get();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // Activates the drawer item as if it were tapped; Robolectric only records the resulting
        // startActivity and does not run it.
        drawer.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The captured intent carries whatever the main screen sets for the explorer, so the
        // explorer starts as it would in the app.
        Intent sent = shadowOf(app).getNextStartedActivity();
        ExplorerActivity a = Robolectric.buildActivity(ExplorerActivity.class, sent).setup().get();
        // Waits for both a current folder and an inflated list, as the first page is created and
        // filled after setup returns.
        Background.until(() -> a.getCurrentDirectory() != null && list(a) != null);
        return a;
    }

    private static void selectTab(ExplorerActivity a, int tab) {
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The folder name expected for the tab; for example, tab 0 opens the folder named "saved",
        // as the first test asserts.
        String folder = FileHelper.folderNameForType(tab);
        // Matching by name waits for the switch to finish, since the previous tab's directory
        // stays current until then.
        Background.until(() -> folder.equals(a.getCurrentDirectory().getName()) && list(a) != null);
    }

    private static PageListFragment page(ExplorerActivity a) {
        ViewPager2 pager = a.findViewById(R.id.view_pager);
        // ViewPager2's fragment adapter tags each page "f" plus its item id; the lookup expects
        // that id to equal the position, e.g. "f1" for tab 1.
        return (PageListFragment) a.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
    }

    private static RecyclerView list(ExplorerActivity a) {
        PageListFragment page = page(a);
        // Null while the page fragment or its view does not exist yet, so callers can poll on it.
        return page != null && page.getView() != null ? page.getView().findViewById(R.id.recyclerView) : null;
    }

    private static int rows(ExplorerActivity a) {
        RecyclerView list = list(a);
        // Returns -1 before a list or adapter exists, so a wait for 0 rows is not satisfied by a
        // page that has not loaded.
        return list != null && list.getAdapter() != null ? list.getAdapter().getItemCount() : -1;
    }

    /** Reloads the tab, as a new folder does, and waits for the freshly listed rows. */
    private static void reloadWith(ExplorerActivity a, int rows) {
        List<FileItem> shown = page(a).getBooks();
        // The first item before the reload is kept so it can be compared by identity.
        FileItem before = shown.isEmpty() ? null : shown.get(0);
        a.onFolderDetected();
        // A reload lists new FileItem objects, so requiring a different first object stops the old
        // list, which may already have the right count, from passing; with 0 rows there is nothing
        // to compare. Example: after one file is added to an empty folder, reloadWith(a, 1) needs
        // the count to become 1, and since before is null any listed item qualifies.
        Background.until(() -> rows(a) == rows && (rows == 0 || page(a).getBooks().get(0) != before));
    }

    private static View row(ExplorerActivity a, int position) {
        // Measures and lays out at 1000 by 1000 so the layout manager attaches child views;
        // findViewByPosition returns null for rows outside that area.
        list(a).measure(0, 0);
        list(a).layout(0, 0, 1000, 1000);
        return list(a).getLayoutManager().findViewByPosition(position);
    }

    private static String rowName(ExplorerActivity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.itemLabel)).getText().toString();
    }

    /** Waits for the row of that name, as a list still loading may not show it yet. */
    private static View rowNamed(ExplorerActivity a, String name) {
        // A one-element array lets the lambda store the match, since captured locals must be
        // effectively final.
        View[] found = new View[1];
        Background.until(() -> {
            for (int i = 0; i < rows(a); i++) {
                // Scans every row on each attempt and keeps the last one whose label matches
                // exactly.
                if (rowName(a, i).equals(name)) found[0] = row(a, i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void open(ExplorerActivity a, File folder) {
        // Folder rows are labelled with a trailing slash, as "albums/" in the new-folder test.
        rowNamed(a, folder.getName() + "/").performClick();
        // Compared with File equality, so the explorer's current directory must carry the same
        // path the test built.
        Background.until(() -> folder.equals(a.getCurrentDirectory()));
    }

    private static void menu(ExplorerActivity a, int id) {
        // clickMenuItem returns false when no options item has the id, so the assertion catches a
        // missing item before the looper runs its handler.
        assertTrue(shadowOf(a).clickMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses the file's row and taps the row of its menu that carries the label. */
    private static void fileMenu(ExplorerActivity a, String name, int labelId) {
        rowNamed(a, name).performLongClick();
        // The long press opens the file's MenuDialogFragment, which is shown once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment shown : a.getSupportFragmentManager().getFragments()) {
            if (shown instanceof MenuDialogFragment) {
                RecyclerView items = ((DialogFragment) shown).getDialog().findViewById(R.id.ACTIVITY_EDITOR_LISTVIEW);
                items.measure(0, 0);
                // Lays the menu list out so its rows exist as children; only rows inside 1000 by
                // 2000 are searched.
                items.layout(0, 0, 1000, 2000);
                for (int i = 0; i < items.getChildCount(); i++) {
                    TextView label = items.getChildAt(i).findViewById(R.id.BUTTON_MANAGED_BDEF);
                    // Matches by the label text rather than by position, so the order of the menu
                    // rows does not matter.
                    if (a.getString(labelId).equals(label.getText().toString())) {
                        items.getChildAt(i).performClick();
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
        }
        // Reached when no row of any open file menu carries the label.
        throw new AssertionError("no row " + a.getString(labelId));
    }

    /** The explorer from the main screen, on its audio tab with one playable song.mp3. */
    private static ExplorerActivity withSongInTheAudioTab() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        // Tab 1 is the tab whose folder receives the song.
        selectTab(a, 1);
        File song = new File(a.getCurrentDirectory(), "song.mp3");
        assertTrue(song.createNewFile());
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; here the
        // song lasts 4000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        reloadWith(a, 1);
        return a;
    }

    private static View favouriteButton(ExplorerActivity a, int id) {
        // The menu_cut item opens the dialog tagged FavoriteDialog_tag; each call opens it again
        // before one of its buttons is returned.
        menu(a, R.id.menu_cut);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("FavoriteDialog_tag");
        return dialog.getDialog().findViewById(id);
    }

    /**
     * Tab 0 opens the folder named "saved", and tabs 1 to 3 open sibling folders under the same
     * parent, each listing only the file created in it before the tab was selected.
     */
    @Test
    public void theFourTabsListTheAppFolders() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        assertEquals("saved", a.getCurrentDirectory().getName());
        File appFolder = a.getCurrentDirectory().getParentFile();
        for (int tab = 1; tab < 4; tab++) {
            String folder = FileHelper.folderNameForType(tab);
            assertTrue(new File(appFolder, folder + "/in-" + folder + ".mp3").createNewFile());
            selectTab(a, tab);
            Background.until(() -> rows(a) == 1);
            assertEquals("in-" + folder + ".mp3", rowName(a, 0));
        }
    }

    @Test
    public void backReturnsToTheFolderLeftByACrumbAndTheHomeCrumbGoesHome() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File home = a.getCurrentDirectory();
        File sub = new File(home, "sub");
        File deeper = new File(sub, "deeper");
        assertTrue(deeper.mkdirs());
        reloadWith(a, 1);
        open(a, sub);
        Background.until(() -> rows(a) == 1);
        open(a, deeper);
        LinearLayout crumbs = a.findViewById(R.id.path_container);
        // Entering sub and then deeper leaves two crumbs.
        assertEquals(2, crumbs.getChildCount());

        crumbs.getChildAt(0).performClick();
        Background.until(() -> sub.equals(a.getCurrentDirectory()));
        // menu_add acts as back here and returns to deeper, the folder that was left through the
        // crumb.
        menu(a, R.id.menu_add);
        Background.until(() -> deeper.equals(a.getCurrentDirectory()));

        a.findViewById(R.id.path_text).performClick();
        Background.until(() -> home.equals(a.getCurrentDirectory()));
        // The home crumb both returns home and empties the crumb row.
        assertEquals(0, crumbs.getChildCount());
    }

    @Test
    public void backGoesPastAFolderThatNoLongerExists() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File home = a.getCurrentDirectory();
        File sub = new File(home, "sub");
        File gone = new File(sub, "gone");
        assertTrue(gone.mkdirs());
        reloadWith(a, 1);
        open(a, sub);
        Background.until(() -> rows(a) == 1);
        open(a, gone);
        // menu_sort acts as back here, leaving gone for sub.
        menu(a, R.id.menu_sort);
        Background.until(() -> sub.equals(a.getCurrentDirectory()));
        // The history now holds a folder that no longer exists.
        assertTrue(gone.delete());

        // Three back presses are expected to end at home even though the history holds the deleted
        // folder.
        for (int i = 0; i < 3; i++) menu(a, R.id.menu_add);
        Background.until(() -> home.equals(a.getCurrentDirectory()));
    }

    @Test
    public void theChosenSortOrderOutlastsAReload() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File dir = a.getCurrentDirectory();
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            File file = new File(dir, name);
            // Modification times scale with each name's first character code: 'a' (97) gives
            // 97,000,000 ms, 'b' 98,000,000 and 'c' 99,000,000, so c.txt is the newest.
            assertTrue(file.createNewFile() && file.setLastModified(1000000L * name.charAt(0)));
        }
        reloadWith(a, 3);
        // The default order lists a.txt first.
        assertEquals("a.txt", rowName(a, 0));

        menu(a, R.id.menu_info);
        // Picks the first entry of the sort dialog and closes it with the negative button; the
        // expected result is newest first, c.txt, b.txt, a.txt.
        shadowOf(latestDialog().getListView()).performItemClick(0);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Background.until(() -> "c.txt".equals(rowName(a, 0)) && "a.txt".equals(rowName(a, 2)));

        // A reload lists the folder again, so the same order afterwards shows the choice was kept.
        reloadWith(a, 3);
        assertEquals("c.txt", rowName(a, 0));
        assertEquals("b.txt", rowName(a, 1));
        assertEquals("a.txt", rowName(a, 2));
    }

    @Test
    public void hiddenFilesShowOnlyWhenAskedFor() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File dir = a.getCurrentDirectory();
        assertTrue(new File(dir, ".hidden.txt").createNewFile() && new File(dir, "shown.txt").createNewFile());
        // Only one of the two files is listed, so the dot file stays hidden.
        reloadWith(a, 1);
        assertEquals("shown.txt", rowName(a, 0));

        menu(a, R.id.menu_show_hidden);
        // After menu_show_hidden the reload lists both files.
        reloadWith(a, 2);
        rowNamed(a, ".hidden.txt");
    }

    @Test
    public void aNewFolderIsCreatedAndListed() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        // menu_move opens the dialog for a new folder, with its name field s0 and a "Create"
        // positive button.
        menu(a, R.id.menu_move);
        AlertDialog dialog = latestDialog();
        assertEquals("Create", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((EditText) dialog.findViewById(R.id.s0)).setText("albums");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Background.until(() -> rows(a) == 1);
        assertEquals("albums/", rowName(a, 0));
        // The folder exists on disk as well as in the list.
        assertTrue(new File(a.getCurrentDirectory(), "albums").isDirectory());
    }

    @Test
    public void theMarkedFilesAreDeletedAfterConfirmationWithTheirCount() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File dir = a.getCurrentDirectory();
        File one = new File(dir, "one.txt");
        File two = new File(dir, "two.txt");
        File keep = new File(dir, "keep.txt");
        assertTrue(one.createNewFile() && two.createNewFile() && keep.createNewFile());
        reloadWith(a, 3);

        // menu_delete enters selection mode and shows the options bar; taps on rows then mark them
        // instead of opening them.
        menu(a, R.id.menu_delete);
        assertEquals(View.VISIBLE, a.findViewById(R.id.options_layout).getVisibility());
        rowNamed(a, "one.txt").performClick();
        rowNamed(a, "two.txt").performClick();
        a.findViewById(R.id.button_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = latestDialog().findViewById(android.R.id.message);
        // The confirmation message ends with a newline and the number of marked files, here 2.
        assertTrue(message.getText().toString().endsWith("\n2"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Background.until(() -> !one.exists() && !two.exists());
        assertTrue(keep.exists());
        // The options bar is hidden once the deletion has finished.
        Background.until(() -> a.findViewById(R.id.options_layout).getVisibility() == View.GONE);
    }

    @Test
    public void selectAllFromTheMenuMarksEveryRow() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File dir = a.getCurrentDirectory();
        assertTrue(new File(dir, "one.txt").createNewFile() && new File(dir, "two.txt").createNewFile());
        reloadWith(a, 2);

        // Marks both rows without tapping them, so the count in the confirmation is again 2.
        menu(a, R.id.menu_select_all);
        assertEquals(View.VISIBLE, a.findViewById(R.id.options_layout).getVisibility());
        a.findViewById(R.id.button_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith("\n2"));
    }

    @Test
    public void aCopiedFileIsPastedIntoAnotherFolder() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File dir = a.getCurrentDirectory();
        File target = new File(dir, "target");
        File note = new File(dir, "note.txt");
        assertTrue(target.mkdir());
        Files.write(note.toPath(), "words".getBytes(StandardCharsets.UTF_8));
        reloadWith(a, 2);

        // menu_new_folder starts copy mode, in which tapping note.txt marks it for copying rather
        // than opening it.
        menu(a, R.id.menu_new_folder);
        rowNamed(a, "note.txt").performClick();
        open(a, target);
        // Pastes into target, the folder open at that moment.
        a.findViewById(R.id.copy_move_button).performClick();

        // Waits for the copy on disk and for the reloaded listing of target.
        Background.until(() -> target.listFiles().length == 1 && rows(a) == 1);
        assertEquals("words", new String(Files.readAllBytes(target.listFiles()[0].toPath()), StandardCharsets.UTF_8));
        // A copy leaves the source in place.
        assertTrue(note.exists());
        Background.until(() -> a.findViewById(R.id.copy_move_container).getVisibility() == View.GONE);
    }

    @Test
    public void aFileChosenFromItsMenuIsMovedIntoAnotherFolder() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File dir = a.getCurrentDirectory();
        File target = new File(dir, "target");
        File note = new File(dir, "note.txt");
        assertTrue(target.mkdir() && note.createNewFile());
        reloadWith(a, 2);

        // The row labelled MENU_EDIT_FILE starts a move and shows the copy and move bar.
        fileMenu(a, "note.txt", R.string.MENU_EDIT_FILE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.copy_move_container).getVisibility());
        open(a, target);
        a.findViewById(R.id.copy_move_button).performClick();

        // Unlike a copy, the source is gone once the file lands in target.
        Background.until(() -> !note.exists() && target.listFiles().length == 1 && rows(a) == 1);
    }

    @Test
    public void theViewRowOpensTheFileInTheMainScreenEditor() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File note = new File(a.getCurrentDirectory(), "note.txt");
        assertTrue(note.createNewFile());
        reloadWith(a, 1);

        // The row labelled MENU_VIEW_FILE hands the file to VttvActivity by its absolute path.
        fileMenu(a, "note.txt", R.string.MENU_VIEW_FILE);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VttvActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(note.getAbsolutePath(), next.getStringExtra("PARAM_ABSOLUTE_PATH_SELECTED"));
    }

    @Test
    public void theShareRowSharesTheAudioFileAfterItsDialog() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        selectTab(a, 1);
        assertTrue(new File(a.getCurrentDirectory(), "song.mp3").createNewFile());
        reloadWith(a, 1);
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "com.example.player.Share";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("audio/*"), player);

        fileMenu(a, "song.mp3", R.string.MENU_SHARE_FILE);
        // The share starts nothing until its dialog is confirmed.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The started intent wraps the send in EXTRA_INTENT, as a chooser intent does, and the
        // send streams the song's uri.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("song.mp3"));
    }

    @Test
    public void theExperimentalRowOpensTheAudioFileInTheExperimentalScreen() throws Exception {
        ExplorerActivity a = withSongInTheAudioTab();

        fileMenu(a, "song.mp3", R.string.MENU_SPEAK_FILE);

        // The explorer finishes as it opens the next screen.
        assertTrue(a.isFinishing());
        ExperimentalActivity screen = StartedScreens.follow(ExperimentalActivity.class);
        // The experimental screen shows the chosen file's name.
        assertEquals("song.mp3", ((TextView) screen.findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void theBackToMainRowReturnsToTheMainScreen() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        assertTrue(new File(a.getCurrentDirectory(), "note.txt").createNewFile());
        reloadWith(a, 1);

        // The row labelled MENU_IMG_ROTATE finishes the explorer and starts VttvActivity.
        fileMenu(a, "note.txt", R.string.MENU_IMG_ROTATE);

        assertTrue(a.isFinishing());
        StartedScreens.follow(VttvActivity.class);
    }

    @Test
    public void aFailedCopyInIsNotReportedAsDoneAndAPickedDocumentIsCopiedIn() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File dir = a.getCurrentDirectory();
        menu(a, R.id.menu_new_file);
        // menu_new_file starts a document picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(picker);

        // A file uri to a file that does not exist, so reading it fails.
        Uri missing = Uri.fromFile(new File(dir, "missing.txt"));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(missing));
        Background.until(() -> ShadowToast.showedToast(a.getString(R.string.copy_failed)));
        // Flushes pending main-thread work, so a done toast queued after the failure would be seen
        // by the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(a.getString(R.string.copy_done)));

        Uri picked = Uri.parse("content://documents/picked");
        // Gives the content resolver a stream for the content uri, so the copy reads "sound".
        shadowOf(a.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream("sound".getBytes(StandardCharsets.UTF_8)));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // One file with the picked content is written into the current folder and listed.
        Background.until(() -> dir.listFiles().length == 1 && rows(a) == 1);
        assertEquals("sound", new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.copy_done)));
    }

    @Test
    public void theFavouriteFolderOpensFromItsDialogUntilRemoved() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File home = a.getCurrentDirectory();
        File favourite = new File(home, "favourite");
        assertTrue(favourite.mkdir());
        reloadWith(a, 1);
        open(a, favourite);
        // Marks the current folder, favourite, in the dialog, then goes home through the home
        // crumb.
        favouriteButton(a, R.id.button_favorite_confirm).performClick();
        a.findViewById(R.id.path_text).performClick();
        Background.until(() -> home.equals(a.getCurrentDirectory()));

        // Navigating from the dialog returns to the marked folder.
        favouriteButton(a, R.id.button_favorite_navigate).performClick();
        Background.until(() -> favourite.equals(a.getCurrentDirectory()));

        // After removal, the navigate button leads home instead.
        favouriteButton(a, R.id.button_favorite_remove).performClick();
        favouriteButton(a, R.id.button_favorite_navigate).performClick();
        Background.until(() -> home.equals(a.getCurrentDirectory()));
    }

    @Test
    public void aTappedAudioFileOpensInThePlayer() throws Exception {
        ExplorerActivity a = withSongInTheAudioTab();

        // Tapping the audio row opens the player panel inside the explorer rather than a new
        // screen.
        row(a, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, a.findViewById(R.id.player_panel).getVisibility());
        assertEquals("song.mp3", ((TextView) a.findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void aTappedTextOpensInTheMainScreenEditor() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File note = new File(a.getCurrentDirectory(), "note.txt");
        assertTrue(note.createNewFile());
        reloadWith(a, 1);

        // A text row goes to VttvActivity with its absolute path and finishes the explorer.
        row(a, 0).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VttvActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(note.getAbsolutePath(), next.getStringExtra("PARAM_ABSOLUTE_PATH_SELECTED"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void goToBringsTheTabBackToItsFolder() throws Exception {
        ExplorerActivity a = openFromMainScreen();
        File home = a.getCurrentDirectory();
        File sub = new File(home, "deeper");
        assertTrue(sub.mkdir());
        reloadWith(a, 1);
        open(a, sub);

        // menu_copy opens the dialog tagged IndexListDialog_tag; its first row returns the tab to
        // its own folder, here home.
        menu(a, R.id.menu_copy);
        DialogFragment dialog = (DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("IndexListDialog_tag");
        RecyclerView items = dialog.getDialog().findViewById(R.id.ACTIVITY_EDITOR_LISTVIEW);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        // The list is laid out first so that position 0 has a view to click.
        items.getLayoutManager().findViewByPosition(0).performClick();

        Background.until(() -> home.equals(a.getCurrentDirectory()));
    }
}
