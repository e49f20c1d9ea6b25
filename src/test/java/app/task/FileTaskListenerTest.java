/*
 * Loads documents of several types through FileTaskListener and collects what the loader streams
 * back: one page per chunk, error strings and a completion flag. Each test writes or builds a file
 * in a temporary folder and starts a task with the file, its BookFileType and a lines-per-chunk
 * count. It then blocks for up to ten seconds on a latch that either an error or completion
 * releases. Assertions cover chunking of plain text, HTML, EPUB and DOC files and the errors for a
 * missing file, an empty document and a cancel from inside the first chunk callback.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.filetype.BookFileType;
import app.model.Page;
import app.model.TaskData;
import app.reader.TextLoaderBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.apache.poi.hwpf.HWPFDocument;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Documents load through FileTaskListener, which picks the loader by type, into pages.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTaskListenerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Collector collector = new Collector();
    /**
     * JUnit makes a fresh test instance per test, so each test gets its own runner and collector;
     * the runner's second argument is null.
     */
    private final FileTaskListener runner =
            new FileTaskListener(RuntimeEnvironment.getApplication(), null, collector);

    @After
    public void release() {
        // Releases the runner after every test, whether the load finished or failed.
        runner.release();
    }

    /**
     * Listener whose latch counts down on the first error or on completion, so load returns after
     * whichever comes first; pages and errors are kept in arrival order.
     */
    private static class Collector implements TextLoaderBase.Listener {
        final List<Page> pages = Collections.synchronizedList(new ArrayList<Page>());
        final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch finished = new CountDownLatch(1);
        volatile boolean completed;
        /**
         * Optional hook run when the first page arrives; the cancel test uses it to cancel
         * mid-load.
         */
        Runnable onFirstChunk;

        @Override public void onChunk(Page page) {
            pages.add(page);
            if (onFirstChunk != null && pages.size() == 1) {
                onFirstChunk.run();
            }
        }
        @Override public void onStart(TaskData systemCommand) { }
        @Override public void onEnd(TaskData systemCommand) { }
        @Override public void onError(int i, String error) {
            errors.add(error);
            finished.countDown();
        }
        @Override public void onLoadComplete() {
            completed = true;
            finished.countDown();
        }
        @Override public void onProgress(int total) { }

        /**
         * Joins the text of every page in arrival order.
         */
        String text() {
            StringBuilder sb = new StringBuilder();
            for (Page page : pages) {
                sb.append(page.getText());
            }
            return sb.toString();
        }
    }

    private void load(File file, BookFileType type, int linesPerChunk) throws InterruptedException {
        runner.startTask(new TaskData(file, type, linesPerChunk, false));
        // Fails the test if neither onError nor onLoadComplete arrives within ten seconds.
        assertTrue(collector.finished.await(10, TimeUnit.SECONDS));
    }

    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void txtFileLoadsInChunksOfLines() throws Exception {
        File file = write("notes.txt", "one\ntwo\nthree\nfour\nfive\n");

        // Five lines at two per chunk give pages of two, two and one line, so the last page is
        // "five\n".
        load(file, BookFileType.TXT, 2);

        assertTrue(collector.completed);
        assertEquals(3, collector.pages.size());
        assertEquals("one\ntwo\n", collector.pages.get(0).getText());
        assertEquals(2, collector.pages.get(0).getLines().size());
        assertEquals("five\n", collector.pages.get(2).getText());
    }

    @Test
    public void htmlFileLoadsItsBodyTextAsSentenceLines() throws Exception {
        File file = write("page.html",
                "<html><head><title>T</title></head><body><p>One. Two.</p><p>Three.</p></body></html>");

        // Three sentences at two per chunk give two pages; sentences after the first keep their
        // leading space, including "Three." in the next paragraph.
        load(file, BookFileType.HTML, 2);

        assertTrue(collector.completed);
        assertEquals(2, collector.pages.size());
        assertEquals("One.\n Two.\n", collector.pages.get(0).getText());
        assertEquals(" Three.\n", collector.pages.get(1).getText());
    }

    @Test
    public void epubChapterWithMoreWordsThanLinesKeepsAllItsLines() throws Exception {
        Book book = new Book();
        String chapter = "<html><body><p>Alpha beta gamma. Delta epsilon zeta. Eta theta iota."
                + " Kappa lambda mu. Nu xi omicron.</p></body></html>";
        book.addSection("Chapter", new Resource(chapter.getBytes(StandardCharsets.UTF_8), "chapter1.html"));
        File file = folder.newFile("book.epub");
        FileOutputStream out = new FileOutputStream(file);
        new EpubWriter().write(book, out);
        out.close();

        // Five sentences at three lines per chunk; the first page must still hold four lines, and
        // the last sentence must appear in the text.
        load(file, BookFileType.EPUB, 3);

        assertTrue(collector.errors.isEmpty());
        assertTrue(collector.completed);
        String text = collector.text();
        assertTrue(text, text.startsWith("Alpha beta gamma.\n"));
        assertTrue(text, text.contains(" Nu xi omicron.\n"));
        assertEquals(4, collector.pages.get(0).getLines().size());
    }

    @Test
    public void docFileLoadsOneChunkPerParagraph() throws Exception {
        HWPFDocument doc;
        // Starts from a bundled .doc template and replaces its "x" with two paragraphs separated
        // by \r, the paragraph mark in Word's binary format.
        InputStream template = getClass().getResourceAsStream("/docs/template.doc");
        doc = new HWPFDocument(template);
        template.close();
        doc.getRange().getParagraph(0).replaceText("x", "First paragraph.\rSecond paragraph.");
        File file = folder.newFile("letter.doc");
        FileOutputStream out = new FileOutputStream(file);
        doc.write(out);
        out.close();

        // At one line per chunk each paragraph is expected to arrive as its own page.
        load(file, BookFileType.DOC, 1);

        assertTrue(collector.completed);
        assertEquals(2, collector.pages.size());
        assertTrue(collector.pages.get(0).getText().startsWith("First paragraph."));
        assertTrue(collector.pages.get(1).getText().startsWith("Second paragraph."));
    }

    @Test
    public void missingFileReportsAnError() throws Exception {
        // The file is never created, so the loader must report "fis null" and neither send pages
        // nor complete.
        load(new File(folder.getRoot(), "gone.txt"), BookFileType.TXT, 2);

        assertEquals(Collections.singletonList("fis null"), collector.errors);
        assertTrue(collector.pages.isEmpty());
        assertFalse(collector.completed);
    }

    @Test
    public void emptyDocumentReportsEmptyText() throws Exception {
        // An empty HTML file must give the "empty text" error and no pages.
        File file = write("empty.html", "");

        load(file, BookFileType.HTML, 2);

        assertEquals(Collections.singletonList("empty text"), collector.errors);
        assertTrue(collector.pages.isEmpty());
    }

    @Test
    public void cancelStopsTheLoadAfterTheCurrentLine() throws Exception {
        File file = write("long.txt", "one\ntwo\nthree\nfour\n");
        // Cancels from inside the first onChunk call; with one line per chunk the loader is
        // expected to stop after that page and report "shutdown" instead of completing.
        collector.onFirstChunk = new Runnable() {
            @Override public void run() {
                runner.cancelTask();
            }
        };

        load(file, BookFileType.TXT, 1);

        assertEquals(Collections.singletonList("shutdown"), collector.errors);
        assertEquals(1, collector.pages.size());
        assertFalse(collector.completed);
    }
}
