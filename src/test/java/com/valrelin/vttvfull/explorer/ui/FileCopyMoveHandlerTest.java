/*
 * Exercises the explorer's copy/move handler inside a Robolectric activity that also serves as
 * every callback it needs. Host inflates the explorer layout so the handler can show and hide the
 * copy/move container and wire its button. Host also records each callback in lists and counters
 * that the tests read back. A test sets Host's current or destination folder, starts a copy or a
 * move, and clicks the panel's button. When a file operation runs, the test waits for a row
 * refresh before it checks the temporary folder.
 */
package com.valrelin.vttvfull.explorer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.vttvfull.R;

import app.resources.ResourceIds;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Background;

/**
 * Copy and move in the explorer, through the handler behind its copy/move panel.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCopyMoveHandlerTest {

    /**
     * Gives each test fresh files and folders that JUnit deletes afterwards, so moves and copies
     * work only inside this folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Test double for the explorer: the two File fields are what the handler reads as the current
     * and destination folders, and the lists and counters record every message, error, refreshed
     * row, options request and opened folder.
     */
    public static class Host extends AppCompatActivity implements FileCopyMoveHandler.ExplorerCallbacks {
        File current;
        File destination;
        final List<Integer> messages = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        final List<Integer> refreshed = new ArrayList<>();
        int optionsShown;
        File opened;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate and setContentView so the layout inflates
            // with it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // The explorer layout supplies the copy_move_container and copy_move_button that the
            // tests look up.
            setContentView(R.layout.activity_explorer);
        }

        @Override public File getCurrentDirectory() { return current; }
        @Override public File getDestinationDir() { return destination; }
        @Override public void showErrorRes(int messageResId) { messages.add(messageResId); }
        @Override public void showError(String message) { errors.add(message); }
        @Override public void showCopyMoveOptions() { optionsShown++; }
        @Override public void onCopyMoveCancelled() { }
        @Override public void refreshItemAt(int position) { refreshed.add(position); }
        @Override public void selectPendingFile(File file) { }
        @Override public void cancelSelection() { }
        @Override public void openFolder(File folder) { opened = folder; }
        @Override public void onCopyUriDataReady() { }
        @Override public void onButtonBound(Button button) { }
    }

    private Host host() {
        // setup() drives the activity through create, start and resume, so the layout exists
        // before the handler is built.
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void aMovedFileArrivesInTheChosenFolder() throws Exception {
        Host host = host();
        // The host is passed in each role the constructor asks for, so every callback lands in its
        // recording fields.
        FileCopyMoveHandler handler = new FileCopyMoveHandler(host, host, host.getResources(), host);
        File source = folder.newFile("song.mp3");
        Files.write(source.toPath(), "audio".getBytes(StandardCharsets.UTF_8));
        host.destination = folder.newFolder("target");

        // Row position 4 is passed with the source, and the same number must come back through
        // refreshItemAt once the move is done.
        handler.beginMove(source, 4);
        assertEquals(View.VISIBLE, host.findViewById(R.id.copy_move_container).getVisibility());
        host.findViewById(R.id.copy_move_button).performClick();
        // The move completes after the click returns, so the test waits until a refresh arrives
        // before it looks at the files.
        Background.until(() -> !host.refreshed.isEmpty());

        assertFalse(source.exists());
        // Exactly one entry in the target, together with the missing source, shows that the file
        // was moved rather than copied.
        assertEquals(1, host.destination.listFiles().length);
        assertEquals(4, (int) host.refreshed.get(0));
        // The panel hides again once the operation ends.
        assertEquals(View.GONE, host.findViewById(R.id.copy_move_container).getVisibility());
    }

    @Test
    public void aTappedFolderOpensInsteadOfBecomingTheSource() throws Exception {
        Host host = host();
        FileCopyMoveHandler handler = new FileCopyMoveHandler(host, host, host.getResources(), host);
        host.destination = folder.newFolder("target");
        File albums = folder.newFolder("albums");

        handler.beginCopy("Copy");
        // During a copy, clicking a folder row opens it through openFolder and does not make it
        // the file to copy.
        handler.onRowClicked(albums, 1);
        assertEquals(albums, host.opened);
        host.findViewById(R.id.copy_move_button).performClick();

        // With no source chosen, the button reports no_file_selected as a resource message and
        // starts nothing, so no row is refreshed.
        assertEquals(ResourceIds.no_file_selected, (int) host.messages.get(0));
        assertTrue(host.refreshed.isEmpty());
    }

    @Test
    public void withoutADestinationTheCopyWaitsForOne() throws Exception {
        Host host = host();
        FileCopyMoveHandler handler = new FileCopyMoveHandler(host, host, host.getResources(), host);
        File source = folder.newFile("notes.txt");

        handler.beginCopy("Copy");
        // A file row becomes the source and asks the host once to show the copy/move options.
        handler.onRowClicked(source, 0);
        assertEquals(1, host.optionsShown);
        host.findViewById(R.id.copy_move_button).performClick();
        // With the destination still null, the click reports one plain-text error and keeps the
        // chosen source, so a second click after a folder is set still copies.
        assertEquals(1, host.errors.size());

        host.destination = folder.newFolder("target");
        host.findViewById(R.id.copy_move_button).performClick();
        Background.until(() -> !host.refreshed.isEmpty());
        assertEquals(1, host.destination.listFiles().length);
        // A copy leaves the source in place, unlike the move in the first test.
        assertTrue(source.exists());
    }

    @Test
    public void onlyAnAcceptedPickWithACurrentFolderIsCopied() throws Exception {
        Host host = host();
        FileCopyMoveHandler handler = new FileCopyMoveHandler(host, host, host.getResources(), host);
        host.current = folder.newFolder("here");
        Intent data = new Intent().setData(Uri.fromFile(folder.newFile("picked.txt")));

        // Neither a result under request code 41 nor a cancelled one under 40 may produce a
        // message or an error.
        handler.onActivityResult(41, Activity.RESULT_OK, data);
        handler.onActivityResult(40, Activity.RESULT_CANCELED, data);
        assertTrue(host.messages.isEmpty() && host.errors.isEmpty());

        host.current = null;
        // An accepted result under code 40 with no current folder reports no_current_folder as the
        // first resource message.
        handler.onActivityResult(40, Activity.RESULT_OK, data);
        assertEquals(ResourceIds.no_current_folder, (int) host.messages.get(0));
    }
}
