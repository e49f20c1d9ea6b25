/*
 * Drives the reader screen end to end under Robolectric, starting from the launcher's main screen.
 * Helpers write html, txt, epub or pdf files into the app's files dir and wrap them in a path
 * extra, a VIEW or a SEND intent. `readerController` starts the main screen with that intent,
 * captures the reader intent it launches and builds the reader from it. Tests then wait on the
 * pager's page count and act through views, menus and the shadowed speech engine. Several tests
 * first store preferences (`showThePlayButton`, `setPref`), because the reader reads them when it
 * starts.
 */
package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.CalendarContract;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.google.android.material.navigation.NavigationView;
import com.valrelin.vttvfull.version.PrefsTabsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import testutil.Background;
import testutil.StartedScreens;

/**
 * The reader from the launcher: a document handed to the main screen (path, VIEW, SEND)
 * opens in the reader (TvPlusActivity); its pages load, are read aloud, seeked, searched, edited
 * and saved, printed and shared; a pdf page goes to the renderer; bad files are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    /**
     * Shared by every helper: files are written under its files dir and preferences go to its
     * default store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** "Line 0. Line 1. ..." in paragraphs: each sentence is one line, 25 lines to a page. */
    static String html(int lines) {
        StringBuilder sb = new StringBuilder("<html><body>");
        for (int i = 0; i < lines; i++) sb.append("<p>Line ").append(i).append(". </p>");
        return sb.append("</body></html>").toString();
    }

    /** Lines of "Line i word word ... word."; 60 of them pass 100 KB, so the main screen hands the txt to the reader. */
    static String longLines(int lines) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            sb.append("Line ").append(i);
            // Each line is about 2,009 characters ("Line i", 400 × " word" = 2,000, then ".\n"),
            // so 60 lines come to roughly 120 KB.
            for (int w = 0; w < 400; w++) sb.append(" word");
            sb.append(".\n");
        }
        return sb.toString();
    }

    File write(String name, byte[] data) throws Exception {
        // An existing file of the same name is overwritten; the File is returned so callers can
        // build a path extra or a file Uri from it.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    Intent withPath(String name, String html) throws Exception {
        // The main screen reads this extra as the document to open.
        return new Intent().putExtra("PARAM_ABSOLUTE_PATH_SELECTED",
                write(name, html.getBytes(StandardCharsets.UTF_8)).getAbsolutePath());
    }

    Intent viewOf(String name, String type, String text) throws Exception {
        // The file Uri and MIME type are what the main screen sees, like a VIEW from another app.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.fromFile(write(name, text.getBytes(StandardCharsets.UTF_8))), type);
    }

    /** Ticks the main screen's checklist row that keeps the lower (play) button shown. */
    void showThePlayButton() {
        // A separate launcher start exists only to change the stored checklist option; the reader
        // built later reads it.
        VttvActivity main = Robolectric.buildActivity(VttvActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, VttvActivity.class))
                .setup().get();
        assertTrue(shadowOf(main).clickMenuItem(ViewIds.action_checklist));
        // Runs the posted fragment transaction so the checklist dialog exists before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ChecklistFragment_tag")).getDialog();
        RecyclerView rows = dialog.findViewById(ViewIds.ACTIVITY_EDITOR_LISTVIEW);
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this `findViewHolderForAdapterPosition` returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 800, 8000);
        rows.findViewHolderForAdapterPosition(19).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen with the intent and follows it to the reader it opens. */
    TvPlusActivity reader(Intent toMain) {
        // Only the reader is returned; the controller version is for tests that must drive its
        // lifecycle.
        return readerController(toMain).get();
    }

    ActivityController<TvPlusActivity> readerController(Intent toMain) {
        // setup() runs create, start and resume; the main screen is expected to hand the document
        // to the reader rather than show it.
        Robolectric.buildActivity(VttvActivity.class, toMain.setClass(app, VttvActivity.class)).setup();
        Intent[] next = new Intent[1];
        // The hand-off can happen after background work, so the started-activity queue is polled
        // until an intent shows up.
        Background.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(TvPlusActivity.class.getName(), next[0].getComponent().getClassName());
        // The reader is built from the captured intent so it gets exactly the extras and data the
        // main screen passed on.
        ActivityController<TvPlusActivity> reader = Robolectric.buildActivity(TvPlusActivity.class, next[0]).setup();
        // Lets the reader's posted startup tasks run before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    static ViewPager pagesOf(TvPlusActivity reader, int count) {
        ViewPager pager = reader.findViewById(ViewIds.viewPager);
        // Pages load in the background; waiting on the exact count (for example 3 for html(60))
        // makes sure every page is in the adapter, not just the first.
        Background.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == count);
        return pager;
    }

    static EditText pageView(ViewPager pager, int page) {
        // Each pager page's root is tagged "tag_view_<index>", so page 1 is found by "tag_view_1"
        // and its text field inside it.
        return pager.findViewWithTag("tag_view_" + page).findViewById(ViewIds.pageEditText);
    }

    /** The text under the reader's line highlight on a page of the pager. */
    static String highlighted(ViewPager pager, int page) {
        Editable text = pageView(pager, page).getText();
        // Exactly one colour span is expected, so a stale highlight left on an earlier line fails
        // the test.
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString().trim();
    }

    static String spoken(TextToSpeech tts) {
        // Speech calls are posted to the main looper, so it is drained before reading the shadow's
        // last spoken text.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(tts).getLastSpokenText().trim();
    }

    void setPref(int keyId, boolean value) {
        // commit() writes synchronously, so the value is stored before the next activity reads
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(keyId), value).commit();
    }

    File savedText() {
        // The walk covers the parent of the external files dir and returns the first .txt in walk
        // order, or null while none exists; the try closes the walk stream.
        try (Stream<Path> files = Files.walk(app.getExternalFilesDir(null).getParentFile().toPath())) {
            return files.filter(f -> f.toString().endsWith(".txt")).map(Path::toFile).findFirst().orElse(null);
        } catch (IOException e) {
            // An unreadable directory fails the test instead of looking like "no file yet".
            throw new AssertionError(e);
        }
    }

    static String textOf(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Robolectric has no native pdf library: this records the renderer calls the reader makes. */
    @Implements(PdfRenderer.class)
    public static class RendererCalls {
        /**
         * Static, because Robolectric makes a shadow per renderer instance and the test only has
         * the reader's calls to go on.
         */
        static int opened;
        static int pageAsked = -1;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) {
            // Replaces the native constructor, so the pdf bytes are never parsed; only the open is
            // counted.
            opened++;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // The index is recorded before the throw, so the test can still see which page the
            // reader asked for.
            pageAsked = index;
            throw new IllegalArgumentException("no native pdf library");
        }

        @Implementation
        protected void close() {
        }
    }

    @Test
    @Config(shadows = RendererCalls.class)
    public void sendOfAPdfStreamOpensItInTheReaderAndItsPageGoesToTheRenderer() throws Exception {
        // A minimal pdf header is enough because the shadowed constructor reads nothing.
        File pdf = write("manual.pdf", "%PDF-1.4\n%%EOF".getBytes(StandardCharsets.UTF_8));
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
        // Restricting the query to this package checks that the app's own manifest accepts SEND of
        // application/pdf.
        assertFalse(app.getPackageManager().queryIntentActivities(
                new Intent(send).setPackage(app.getPackageName()), 0).isEmpty());

        TvPlusActivity reader = reader(send);
        // The title is the file name without its extension.
        assertEquals("manual", ((TextView) reader.findViewById(ViewIds.toolbar_title)).getText().toString());
        // Clears earlier toasts, so the null check below shows the pdf button's click raised none,
        // even though openPage throws.
        ShadowToast.reset();
        reader.findViewById(ViewIds.pdfFab).performClick();

        assertEquals(1, RendererCalls.opened);
        assertEquals(0, RendererCalls.pageAsked);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, reader.findViewById(ViewIds.pdfImage).getVisibility());
        assertEquals(View.GONE, reader.findViewById(ViewIds.viewPager).getVisibility());
    }

    @Test
    public void backFromPreferencesUnchangedKeepsTheReaderOpen() throws Exception {
        // The controller is kept to replay the lifecycle of coming back from preferences.
        ActivityController<TvPlusActivity> running = readerController(withPath("story.html", html(30)));
        StartedScreens.drawer(running.get(), ViewIds.nav_profile);
        StartedScreens.follow(PrefsTabsActivity.class);
        // The stop/restart/resume sequence is what the reader goes through when the preferences
        // screen closes.
        running.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(running.get().isFinishing());
    }

    @Test
    public void htmlByViewAndEpubByPathOpenInTheReaderWithEveryPageInThePager() throws Exception {
        File htmlFile = write("story.html", html(60).getBytes(StandardCharsets.UTF_8));
        TvPlusActivity htmlReader = reader(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(htmlFile), "text/html"));
        // html(60) gives 3 pages; the title comes from the file name.
        pagesOf(htmlReader, 3);
        assertEquals("story", ((TextView) htmlReader.findViewById(ViewIds.toolbar_title)).getText().toString());

        Book epub = new Book();
        // Two sections become two pager pages; the second uses "Verse" so its text can be told
        // apart from the first.
        epub.addSection("One", new Resource(html(3).getBytes(StandardCharsets.UTF_8), "one.html"));
        epub.addSection("Two", new Resource(html(4).replace("Line", "Verse").getBytes(StandardCharsets.UTF_8), "two.html"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new EpubWriter().write(epub, bytes);
        File epubFile = write("tale.epub", bytes.toByteArray());
        TvPlusActivity epubReader = reader(new Intent()
                .putExtra("PARAM_ABSOLUTE_PATH_SELECTED", epubFile.getAbsolutePath()));
        ViewPager pager = pagesOf(epubReader, 2);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the move to page 1 the editor text starts with the second section's first line.
        assertTrue(epubReader.getEditorText().startsWith("Verse 0."));
        assertEquals(1, epubReader.bookPresenter.getCurrentPageIndex());
    }

    @Test
    @Config(shadows = VttvSpeechTest.Engine.class)
    public void playReadsAtTheFirstTapPausesAndResumesAndTheLineTappedOrReachedIsSpokenWithTheHighlight() throws Exception {
        showThePlayButton();
        setPref(ResourceIds.croppedKey, true);      // a long press on a line reads it
        setPref(ResourceIds.loopEnabledKey, true);  // a move to another page goes on reading
        // Sixty long lines put the txt over the size at which the main screen hands it to the
        // reader; at 25 lines a page that is 3 pages.
        TvPlusActivity reader = reader(viewOf("story.txt", "text/plain", longLines(60)));
        ViewPager pager = pagesOf(reader, 3);
        View play = reader.findViewById(ViewIds.fabMicDown);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        // The speech engine is created by the first play click, so its instance is only available
        // after it.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow never calls the init listener, so success is reported by hand to let the
        // reader start speaking.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(spoken(tts).startsWith("Line 0 word"));
        assertTrue(highlighted(pager, 0).startsWith("Line 0 word"));
        // Reporting utterance "0" as done makes the reader move on and speak the next line.
        shadowOf(tts).getUtteranceProgressListener().onDone("0");
        assertTrue(spoken(tts).startsWith("Line 1 word"));

        play.performClick();
        assertTrue(shadowOf(tts).isStopped());
        play.performClick();
        assertFalse(shadowOf(tts).isStopped());
        assertEquals(3, shadowOf(tts).getSpokenTextList().size());
        assertTrue(spoken(tts).startsWith("Line 1 word"));

        EditText page = pageView(pager, 0);
        page.setSelection(page.getText().toString().indexOf("Line 2 "));
        page.performLongClick();
        assertTrue(spoken(tts).startsWith("Line 2 word"));
        assertTrue(highlighted(pager, 0).startsWith("Line 2 word"));

        reader.findViewById(ViewIds.progress_next).performClick();
        assertTrue(spoken(tts).startsWith("Line 25 word"));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(highlighted(pager, 1).startsWith("Line 25 word"));
    }

    @Test
    @Config(shadows = VttvSpeechTest.Engine.class)
    public void eachReadAloudItemOfTheReadersDrawerReadsOnFromThePausedLine() throws Exception {
        showThePlayButton();
        TvPlusActivity reader = reader(viewOf("story.txt", "text/plain", longLines(60)));
        pagesOf(reader, 3);
        View play = reader.findViewById(ViewIds.fabMicDown);
        play.performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        NavigationView drawer = reader.findViewById(ViewIds.navigation_view);

        int[] items = {ViewIds.nav_favorites, ViewIds.nav_messages, ViewIds.nav_support};
        for (int i = 0; i < items.length; i++) {
            play.performClick();
            assertTrue(shadowOf(tts).isStopped());
            assertTrue(drawer.getMenu().performIdentifierAction(items[i], 0));
            assertTrue(spoken(tts).startsWith("Line 0 word"));
            assertFalse(shadowOf(tts).isStopped());
            assertEquals(i + 2, shadowOf(tts).getSpokenTextList().size());
        }
    }

    @Test
    public void seekingToAPageShowsItsTextWhenThePagerIsOff() throws Exception {
        // With this preference off the reader shows pages in the editor instead of the pager.
        setPref(ResourceIds.showLabelsKey, false);
        TvPlusActivity reader = reader(withPath("story.html", html(60)));
        EditText editor = reader.findViewById(ViewIds.v0);
        Background.until(() -> editor.getText().toString().startsWith("Line 0."));
        SeekBar seek = reader.findViewById(ViewIds.progress_seek_bar);
        // Three pages give seek positions 0 to 2, so max 2 means all pages are loaded.
        Background.until(() -> seek.getMax() == 2);

        seek.setProgress(2);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly, as at
        // the end of a drag.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.getText().toString().trim().startsWith("Line 50."));
        assertEquals(2, reader.bookPresenter.getCurrentPageIndex());
    }

    @Test
    public void thePagerStarTurnsThePagerOffAndOnAgainAfterTheConfirmation() throws Exception {
        TvPlusActivity reader = reader(withPath("story.html", html(60)));
        ViewPager pager = pagesOf(reader, 3);
        EditText editor = reader.findViewById(ViewIds.v0);
        Menu menu = ((Toolbar) reader.findViewById(ViewIds.toolbar)).getMenu();

        // The first toggle turns the pager off at once; the second only turns it back on after the
        // dialog's positive button.
        assertTrue(menu.performIdentifierAction(ViewIds.action_star_toggle, 0));
        assertEquals(View.GONE, pager.getVisibility());
        assertTrue(editor.isShown());
        assertTrue(editor.getText().toString().startsWith("Line 0."));

        assertTrue(menu.performIdentifierAction(ViewIds.action_star_toggle, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, reader.findViewById(ViewIds.viewPager).getVisibility());
        assertTrue(reader.getEditorText().startsWith("Line 0."));
    }

    @Test
    public void aSearchLandsOnTheWordsLineAndAnEditedPageIsSavedUnderTheBooksName() throws Exception {
        TvPlusActivity reader = reader(viewOf("story.html", "text/html", html(60).replace("Line 40.", "Line 40 beta.")));
        ViewPager pager = pagesOf(reader, 3);
        Toolbar toolbar = reader.findViewById(ViewIds.toolbar);
        MenuItem search = toolbar.getMenu().findItem(ViewIds.searchItem);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("beta", true);
        Background.until(() -> pager.getCurrentItem() == 1);
        // The book's current text is the line that holds the match.
        assertEquals("Line 40 beta.", reader.bookPresenter.getBook().getText().trim());
        search.collapseActionView();
        assertEquals("Line 40 beta.", highlighted(pager, 1));

        shadowOf(Looper.getMainLooper()).idle();
        // The new-file action stays hidden until edit mode is on.
        assertFalse(toolbar.getMenu().findItem(ViewIds.action_new).isVisible());
        assertTrue(toolbar.getMenu().performIdentifierAction(ViewIds.action_edit, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(ViewIds.action_new).isVisible());
        assertEquals("Close edit mode", toolbar.getMenu().findItem(ViewIds.action_close).getTitle().toString());
        EditText editor = reader.findViewById(ViewIds.v0);
        assertTrue(editor.getText().toString().contains("Line 40 beta."));
        // The whole page's text is replaced, so the saved book should lose "beta" along with the
        // rest of page 1.
        editor.setText("An edited page.");
        assertTrue(toolbar.getMenu().performIdentifierAction(ViewIds.action_new, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toolbar.getMenu().findItem(ViewIds.action_new).isVisible());

        File[] saved = new File[1];
        // The file shows before its last line is written.
        Background.until(() -> (saved[0] = savedText()) != null && textOf(saved[0]).contains("Line 59."));
        // The saved name ends with the book's name "story" and .txt.
        assertTrue(saved[0].getName().endsWith("_story.txt"));
        String text = textOf(saved[0]);
        assertTrue(text.startsWith("Line 0.") && text.contains("An edited page.") && text.contains("Line 59."));
        assertFalse(text.contains("beta"));
        assertEquals(View.VISIBLE, pager.getVisibility());
    }

    @Test
    @Config(shadows = VttvSpeechTest.Engine.class)
    public void inEditModeTheLinesPanelStepOnAPagesFirstLineGoesToThePreviousPagesLastLineWithoutReadingIt() throws Exception {
        showThePlayButton();
        setPref(ResourceIds.loopPlayKey, true);     // the lines panel is shown
        setPref(ResourceIds.loopEnabledKey, true);  // a move to another page goes on reading
        TvPlusActivity reader = reader(withPath("story.html", html(30)));
        ViewPager pager = pagesOf(reader, 2);
        View play = reader.findViewById(ViewIds.fabMicDown);
        play.performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        play.performClick();                        // paused
        pager.setCurrentItem(1);
        assertTrue(((Toolbar) reader.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(ViewIds.action_edit, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Kept to show that the step below adds no speech.
        List<String> spokenBefore = shadowOf(tts).getSpokenTextList();

        // Page 1's cursor is on its first line, so this step crosses back to page 0.
        reader.findViewById(ViewIds.lines_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, reader.bookPresenter.getCurrentPageIndex());
        assertEquals("Line 24.", reader.bookPresenter.getBook().getText().trim());
        assertEquals(spokenBefore, shadowOf(tts).getSpokenTextList());
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void printAndCalendarFromTheReadersDrawerTakeTheShownPage() throws Exception {
        TvPlusActivity reader = reader(withPath("story.html", html(30)));
        ViewPager pager = pagesOf(reader, 2);
        pager.setCurrentItem(1);
        NavigationView drawer = reader.findViewById(ViewIds.navigation_view);

        // This item starts a chooser whose wrapped intent carries the page as EXTRA_TEXT.
        drawer.getMenu().performIdentifierAction(ViewIds.nav_logout, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).trim().startsWith("Line 25."));

        // This item starts ACTION_EDIT with the page text as the calendar event title.
        drawer.getMenu().performIdentifierAction(ViewIds.nav_login, 0);
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertTrue(event.getStringExtra(CalendarContract.Events.TITLE).trim().startsWith("Line 25."));
    }

    @Test
    public void aMissingFileAndAPickedFileOfAnotherTypeAreReported() {
        // gone.pdf is never written, so the reader reports the missing file with a toast.
        reader(new Intent().putExtra("PARAM_ABSOLUTE_PATH_SELECTED",
                new File(app.getFilesDir(), "gone.pdf").getAbsolutePath()));
        assertEquals(app.getString(ResourceIds.FILE_MISSING), ShadowToast.getTextOfLatestToast());

        // A fresh launcher start; its drawer item starts a picker whose result is then delivered
        // by hand.
        VttvActivity main = Robolectric.buildActivity(VttvActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, VttvActivity.class))
                .setup().get();
        NavigationView drawer = main.findViewById(ViewIds.navigation_view);
        drawer.getMenu().performIdentifierAction(ViewIds.nav_settings, 0);
        Intent picker = shadowOf(main).getNextStartedActivity();
        // An image/png content Uri is a type the main screen does not open, so it shows the
        // not-supported toast.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setDataAndType(Uri.parse("content://photos/cat.png"), "image/png"));
        assertEquals(app.getString(ResourceIds.fileNotSupported), ShadowToast.getTextOfLatestToast());
    }
}
