/*
 * Runs AsyncTaskRunner on a real folder tree in a temporary folder and waits, through
 * Background.until, for its result callback. The tree is a folder named saved that holds a.txt and
 * a favourite folder with b.txt. The favourite's path is passed along with the folder to delete.
 * The result must count every file and folder removed and flag the favourite as deleted.
 */
package io.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model.TaskData;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Background;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskRunnerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deletingAFolderCountsEverythingRemovedAndFlagsTheFavourite() throws Exception {
        File saved = folder.newFolder("saved");
        File favourite = new File(saved, "favourite");
        assertTrue(favourite.mkdir());
        assertTrue(new File(saved, "a.txt").createNewFile());
        assertTrue(new File(favourite, "b.txt").createNewFile());
        final AtomicReference<TaskData> result = new AtomicReference<>();

        // The task gets a one-folder list and the favourite's absolute path; onResult stores what
        // comes back for the wait below.
        new AsyncTaskRunner(new TaskData(Collections.singletonList(saved), favourite.getAbsolutePath()),
                new AsyncTaskRunner.TaskCallback() {
                    @Override public void onResult(TaskData taskData) { result.set(taskData); }
                    @Override public void onCancelled() { }
                }).execute();
        // The callback arrives through the main looper, so the wait keeps running the looper until
        // the result is stored.
        Background.until(() -> result.get() != null);

        // a.txt, b.txt, favourite and saved itself
        assertEquals(4, result.get().getDeletedCount());
        assertTrue(result.get().isFavoriteDeleted());
        assertFalse(saved.exists());
    }
}
