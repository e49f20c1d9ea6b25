/*
 * Robolectric tests of GrabVttvActivity, reached through the launcher's nav_library drawer item
 * with the RecorderScreens helpers. One test records through GrabadoraService and moves to another
 * screen while recording. The other runs the filter menu item on the editor text. Before leaving,
 * the recording test gives the shadow media player a duration for the recorder's output path, so
 * the player can take that file when the screen hands it over.
 */
package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.gral.services.grabadora.GrabadoraService;
import com.valrelin.vttvfull.gral.ui_gral.GrabadoraActivity;

import app.ui.FileNameUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testutil.RecorderScreens;

/**
 * The recorder variant of the main screen, reached from the launcher's drawer, records and
 * hands the recording to its player, and filters out bracketed parts of the text.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabVttvActivityTest {

    @Test
    public void leavingWhileRecordingStopsTheServiceAndHandsTheRecordingToThePlayer() {
        // Held so the recording state and the stop by itself can be checked after the screen is
        // left.
        GrabadoraService service = RecorderScreens.service();
        GrabVttvActivity screen = RecorderScreens.fromLauncher(R.id.nav_library, GrabVttvActivity.class).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toggle_button).getVisibility());

        screen.findViewById(R.id.record_button).performClick();
        // The record click shows a dialog that RecorderScreens.dialog answers; only after that is
        // the service recording.
        RecorderScreens.dialog();
        assertTrue(service.isRecording());
        File file = new File(shadowOf(RecorderScreens.mediaRecorder(service)).getOutputPath());
        // MediaInfo(3000, 0) gives the file a duration of 3000 ms and no preparation delay.
        // Robolectric's media player fails to take a data source it has no media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        // Moving to GrabadoraActivity through the drawer takes the screen out of the foreground
        // while recording.
        RecorderScreens.fromDrawer(screen, R.id.nav_help, GrabadoraActivity.class);

        assertFalse(service.isRecording());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The player's file name label shows the recording's display name as FileNameUtils formats
        // it.
        assertEquals(FileNameUtils.getDisplayFileName(file),
                ((TextView) screen.findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void theFilterDropsBracketedPartsWithTheirSpace() {
        GrabVttvActivity screen = RecorderScreens.fromLauncher(R.id.nav_library, GrabVttvActivity.class).get();
        EditText editor = screen.findViewById(R.id.v0);

        // Each bracketed part goes together with one adjacent space, so "[noise] hello [x] there"
        // becomes "hello there".
        editor.setText("[noise] hello [x] there");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_filter));
        assertEquals("hello there", editor.getText().toString());

        // A bracket joined to a word removes only the bracket and keeps the following space, so
        // "word[x] end" becomes "word end".
        editor.setText("word[x] end");
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        assertEquals("word end", editor.getText().toString());
    }
}
