package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.valrelin.vttvfull.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Background;
import testutil.StartedScreens;
import ui.settings.FileSettingsFragment;

/**
 * The experimental screen previews the last small txt file when the settings ask for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExperimentalActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withPreviewSetTheLastSmallTxtOpensInTheEditor() throws IOException {
        File txt = new File(app.getFilesDir(), "note.txt");
        try (FileWriter out = new FileWriter(txt)) {
            out.write("hello preview");
        }
        StartedScreens.preference(StartedScreens.settings(), FileSettingsFragment.class, R.string.keyPrefFileFirst)
                .performClick();
        // The txt is opened in the main screen, so it is the last file.
        VttvActivity.openWithPath(StartedScreens.launcher(), txt.getAbsolutePath());
        VttvActivity main = StartedScreens.follow(VttvActivity.class);
        Background.until(() -> ((EditText) main.findViewById(R.id.v0)).getText().length() > 0);

        // The explorer's "open with" starts the experimental screen.
        ExperimentalActivity.start(main, "x", "VttvActivity", txt.getAbsolutePath(), 0);
        ExperimentalActivity screen = StartedScreens.follow(ExperimentalActivity.class);
        Background.until(() -> ((EditText) screen.findViewById(R.id.v0)).getText().length() > 0);
        assertEquals("hello preview", ((EditText) screen.findViewById(R.id.v0)).getText().toString());
    }
}
