/*
 * Exercises the main screen's editing tools under Robolectric: editor buttons, shortcut keys, the
 * lines panel, options menu toggles, checklist rows, the toolbar title's file menu and the
 * document panel. Each test builds a fresh launcher start, changes the editor text or selection
 * and clicks views by id. The helpers drain the main looper after each action, so dialogs and
 * posted updates are present before the next step. `confirm` presses the positive button of the
 * latest alert dialog, and `shownList` with `clickRow` pick rows from list dialogs found by
 * fragment tag.
 */
package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.TtsPreferences;

import com.google.android.material.navigation.NavigationView;
import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.explorer.ui.ExplorerActivity;
import com.valrelin.vttvfull.version.PrefsTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testutil.Background;
import testutil.StartedScreens;
import ui.settings.GeneralSettingsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The editor's tools from the launched main screen: editor buttons, shortcut keys, lines panel,
 * options menu, checklist, the file menu of the toolbar title and the document (SAF) panel.
 */
@RunWith(RobolectricTestRunner.class)
public class VttvEditorToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private VttvActivity start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, VttvActivity.class);
        VttvActivity screen = Robolectric.buildActivity(VttvActivity.class, intent).setup().get();
        // Drains tasks posted during startup so the views are in their first state.
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(VttvActivity screen, int id) {
        screen.findViewById(id).performClick();
        // Posted updates after the click are run before the caller checks the result.
        idle();
    }

    private static void confirm() {
        // Drains first so the dialog the last action posted is the latest one before its button is
        // pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static RecyclerView shownList(VttvActivity screen, String tag) {
        idle();
        // The dialog fragment is found by its tag and its list is looked up inside its dialog.
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        return dialog.findViewById(R.id.ACTIVITY_EDITOR_LISTVIEW);
    }

    private static void clickRow(RecyclerView list, int position) {
        // A RecyclerView has no view holders until measured and laid out; the 8000-pixel height
        // lets far rows such as 29 be bound.
        list.measure(0, 0);
        list.layout(0, 0, 800, 8000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void editorButtonsUndoRedoSelectAllCopyPasteAndClear() {
        VttvActivity screen = start();
        EditText editor = screen.findViewById(R.id.v0);
        editor.append("Hello");
        editor.append(" world");

        click(screen, R.id.X);
        assertEquals("Hello", editor.getText().toString());
        click(screen, R.id.M);
        assertEquals("Hello world", editor.getText().toString());

        click(screen, R.id.o);
        // "Hello" plus " world" is 11 characters, so a full selection runs from 0 to 11.
        assertEquals(0, editor.getSelectionStart());
        assertEquals(11, editor.getSelectionEnd());
        click(screen, R.id.p);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Hello world", editor.getText().toString());

        // Offsets 5 to 11 cover " world", after "Hello".
        editor.setSelection(5, 11);
        click(screen, R.id.K);
        assertEquals("HelloHello world", editor.getText().toString());

        click(screen, R.id.n);
        confirm();
        assertEquals("", editor.getText().toString());
    }

    @Test
    public void shortcutKeysChangeTheSelectedWordAndPunctuateAtTheSelectionStart() {
        VttvActivity screen = start();
        EditText editor = screen.findViewById(R.id.v0);
        editor.setText("hola mundo");

        // Offsets 5 to 10 select "mundo", which becomes "MUNDO".
        editor.setSelection(5, 10);
        click(screen, R.id.uppercase);
        assertEquals("hola MUNDO", editor.getText().toString());

        // Offsets 0 to 4 select "hola"; the period goes at the selection start, giving ".hola
        // MUNDO".
        editor.setSelection(0, 4);
        click(screen, R.id.punto);
        assertEquals(".hola MUNDO", editor.getText().toString());
    }

    @Test
    public void startAppliesLineSpacingAndTextSizeAndTheResetButtonSetsTheDefaultSize() {
        PrefsTabsActivity settings = StartedScreens.settings();
        // Picks are list indexes into each setting's entries: index 5 for text size and index 3
        // for the rate factor.
        StartedScreens.pick(StartedScreens.preference(settings, GeneralSettingsFragment.class, R.string.textSizeKey), 5);
        StartedScreens.pick(StartedScreens.preference(settings, GeneralSettingsFragment.class,
                R.string.rateFactorLevelKey), 3);
        VttvActivity screen = start();
        EditText editor = screen.findViewById(R.id.v0);
        float density = app.getResources().getDisplayMetrics().scaledDensity;

        assertNotEquals("1", String.valueOf(editor.getHint()));
        assertEquals(3f, editor.getLineSpacingExtra(), 0.001f);
        assertEquals(1.4f, editor.getLineSpacingMultiplier(), 0.001f);
        // Text size is in pixels, so 22 sp is compared as 22 × scaledDensity; the check below uses
        // 16 sp the same way.
        assertEquals(22f * density, editor.getTextSize(), 0.01f);

        click(screen, R.id.G);
        assertEquals(16f * density, editor.getTextSize(), 0.01f);
    }

    @Test
    public void linesPanelMovesNextAndPreviousAndDeletesTheCursorLine() {
        VttvActivity screen = start();
        EditText editor = screen.findViewById(R.id.v0);
        editor.setText("One.\nTwo.\nThree.\n");
        // The options toggle and the drawer item are both clicked before the line counter is
        // checked.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_loop_toggle));
        NavigationView drawer = screen.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        TextView counter = screen.findViewById(R.id.lines_counter);
        String line = app.getString(R.string.line_label);
        // The panel counts lines in the background; "/ 3" shows all three lines are counted.
        Background.until(() -> counter.getText().toString().endsWith("/ 3"));

        click(screen, R.id.lines_next);
        assertEquals(line + " 2 / 3", counter.getText().toString());
        click(screen, R.id.lines_previous);
        assertEquals(line + " 1 / 3", counter.getText().toString());

        // Offset 7 falls inside "Two." (offsets 5–8), so the second line is the one deleted.
        editor.setSelection(7);
        click(screen, R.id.lines_delete);
        confirm();
        assertEquals("One.\nThree.\n", editor.getText().toString());
    }

    @Test
    public void restoreRowOfTheKeysDialogPutsAMovedKeyBack() {
        VttvActivity screen = start();
        LinearLayout keys = screen.findViewById(R.id.keyboard_layout);
        View coma = screen.findViewById(R.id.coma);
        coma.performLongClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.numberInput)).setText("1");
        confirm();
        assertSame(coma, keys.getChildAt(0));

        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_options_list));
        // Row 29 of the options list puts the moved key back at child 2.
        clickRow(shownList(screen, "OptionsListFragment_tag"), 29);

        assertSame(coma, keys.getChildAt(2));
    }

    @Test
    public void optionsMenuTogglesShowTheirState() {
        VttvActivity screen = start();
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();

        assertTrue(menu.performIdentifierAction(R.id.action_lock_toggle, 0));
        assertTrue(menu.performIdentifierAction(R.id.action_star_toggle, 0));
        // The star shows as checked at once, and the lock stays checked after the menu is rebuilt.
        assertTrue(menu.findItem(R.id.action_star_toggle).isChecked());
        screen.invalidateOptionsMenu();
        idle();

        assertTrue(menu.findItem(R.id.action_lock_toggle).isChecked());
        assertFalse(menu.findItem(R.id.action_grid_toggle).isChecked());
    }

    @Test
    public void toolbarTitleOpensTheFileMenuWhoseDetailsRowShowsTheFile() throws Exception {
        File file = new File(app.getFilesDir(), "menu.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file menu text".getBytes(StandardCharsets.UTF_8));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")
                .setClass(app, VttvActivity.class);
        VttvActivity screen = Robolectric.buildActivity(VttvActivity.class, view).setup().get();
        EditText editor = screen.findViewById(R.id.v0);
        // The file loads in the background, so the test waits for its text before opening the
        // menu.
        Background.until(() -> editor.getText().toString().contains("file menu text"));

        click(screen, R.id.toolbar_title);
        // Row 3 of the file menu shows a details dialog that names the file.
        clickRow(shownList(screen, "DismissingListDialog_tag"), 3);

        TextView details = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(details.getText().toString().contains("menu.txt"));
    }

    @Test
    public void tooLongTextHoldsTheExplorerItemUntilTheDialogIsConfirmed() {
        VttvActivity screen = start();
        ((EditText) screen.findViewById(R.id.v0)).setText(new String(new char[90001]).replace('\0', 'a'));

        // The share action asks first when the text is too long, and the explorer only starts
        // after the confirmation.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_share));
        assertNull(shadowOf(screen).getNextStartedActivity());
        confirm();

        assertEquals(ExplorerActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checklistRowsOfTheLinesPanelAndOfTheClearButtonChangeOnlyTheirOwnOption() {
        VttvActivity screen = start();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_checklist));
        RecyclerView rows = shownList(screen, "ChecklistFragment_tag");

        // Row 4 shows the lines panel; row 8 then hides the other view without hiding the panel or
        // turning on the dark theme.
        clickRow(rows, 4);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lines_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.n).getVisibility());

        clickRow(rows, 8);
        assertEquals(View.GONE, screen.findViewById(R.id.n).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lines_layout).getVisibility());
        assertFalse(new TtsPreferences(app, app.getResources()).isDarkTheme());
    }

    @Test
    public void documentPanelSavesThroughThePickerAndStaysClosedOnceClosed() {
        VttvActivity screen = start();
        ((EditText) screen.findViewById(R.id.v0)).setText("text for a document");
        // This toggle shows the document panel that the save and clear buttons belong to.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_pin_toggle));

        click(screen, R.id.saveFileButton);
        confirm();
        // Saving goes through the document picker, started with ACTION_OPEN_DOCUMENT.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        click(screen, R.id.clearButton);
        confirm();
        assertEquals(View.GONE, screen.findViewById(R.id.safPanel).getVisibility());

        // After the panel is closed, a new start does not create the panel view at all.
        assertNull(start().findViewById(R.id.safPanel));
    }
}
