/*
 * Tests for CopyFileTask and MoveFileTask, each given a TaskData that pairs a source file with a
 * target folder and a callback for the finished TaskData. A copy then a move checks where the
 * result lands, that its content matches, that the copy keeps its source, that the move removes
 * it, and the move's message id. A missing source checks that failure gives no result file.
 */
package app.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.TaskData;
import app.resources.ResourceIds;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Background;

@RunWith(RobolectricTestRunner.class)
public class CopyMoveFileTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The callback stores the result in an AtomicReference because it may arrive on another
     * thread. Background.until polls until it is set.
     */
    private TaskData copy(File source, File targetFolder) {
        final AtomicReference<TaskData> result = new AtomicReference<>();
        new CopyFileTask(new TaskData(source, targetFolder), result::set).execute();
        Background.until(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aCopiedFileIsThenMovedIntoAnotherFolder() throws Exception {
        File source = folder.newFile("notes.txt");
        Files.write(source.toPath(), "some text".getBytes(StandardCharsets.UTF_8));
        File copies = folder.newFolder("copies");
        File moved = folder.newFolder("moved");

        TaskData copied = copy(source, copies);
        assertTrue(copied.isSuccess());
        File copy = copied.getResultFile();
        assertEquals(copies, copy.getParentFile());
        // Only the end of the name is checked, because the copy's name may carry text before
        // "notes.txt".
        assertTrue(copy.getName().endsWith("notes.txt"));
        assertEquals("some text", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // Copying leaves the source in place, unlike the move below.
        assertTrue(source.exists());

        final AtomicReference<TaskData> result = new AtomicReference<>();
        new MoveFileTask(new TaskData(copy, moved), result::set).execute();
        Background.until(() -> result.get() != null);

        File target = result.get().getResultFile();
        assertEquals(moved, target.getParentFile());
        assertEquals("some text", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertFalse(copy.exists());
        assertEquals(ResourceIds.move_done, result.get().getMessageRes());
    }

    @Test
    public void aFailedCopyIsNotReportedAsSuccess() throws Exception {
        // This path is never created, so the copy has nothing to read.
        File missing = new File(folder.getRoot(), "missing.txt");

        TaskData copied = copy(missing, folder.newFolder("copies"));

        assertFalse(copied.isSuccess());
        assertNull(copied.getResultFile());
    }
}
