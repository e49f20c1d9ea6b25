/*
 * Lists a temporary folder with ListFilesTask, sorted by last modified time and not reversed. It
 * checks that the folder z comes before both files and that the files follow from oldest to
 * newest.
 */
package io.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model.FileItem;
import app.model.TaskData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Background;

@RunWith(RobolectricTestRunner.class)
public class ListFilesTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listingPutsFoldersFirstThenOldestFile() throws Exception {
        // The names run against the dates: a.txt gets the later time, 2,000,000,000,000 ms, and
        // b.txt the earlier, 1,000,000,000,000 ms. Sorting by name would put a.txt first, but
        // sorting by date puts b.txt first.
        File newer = folder.newFile("a.txt");
        File older = folder.newFile("b.txt");
        assertTrue(newer.setLastModified(2_000_000_000_000L));
        assertTrue(older.setLastModified(1_000_000_000_000L));
        // Named z so that, by name, it would come last; it must still be listed first.
        folder.newFolder("z");
        TaskData data = new TaskData(folder.getRoot());
        // Selects the last-modified sort, and the next line keeps it ascending.
        data.setSortType("sort_value_last_modified_type");
        data.setSortReverse(false);
        final AtomicReference<List<FileItem>> listed = new AtomicReference<>();

        new ListFilesTask(data, new ListFilesTask.Callback() {
            @Override public void onListLoaded(List<FileItem> items) { listed.set(items); }
            @Override public void onSearchResults(List<FileItem> items) { }
        }).execute();
        Background.until(() -> listed.get() != null);

        List<String> names = new ArrayList<>();
        for (FileItem item : listed.get()) {
            names.add(item.getFile().getName());
        }
        // Expected: the folder, then b.txt (older), then a.txt (newer).
        assertEquals(List.of("z", "b.txt", "a.txt"), names);
    }
}
