/*
 * Robolectric tests that start the main screen with VIEW, SEND and launcher intents, then watch
 * the editor text and the intents the screen starts. Files to open are written under the app's
 * files dir and passed as file URIs. A running screen receives later intents through
 * ActivityController.newIntent, and a recreate checks that a SEND already handled is not acted on
 * twice. Shares are caught by registering a handler in the shadow package manager and reading the
 * next started activity.
 */
package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import app.resources.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testutil.Background;

/**
 * The main screen's intents in and out: a VIEW or SEND intent opens the document in the editor,
 * also when the screen is already running, and text is shared from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class VttvIntentsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the target class on the caller's intent, runs create, start and resume through setup,
     * then idles the main looper so posted work has run.
     */
    private VttvActivity start(Intent intent) {
        intent.setClass(app, VttvActivity.class);
        VttvActivity screen = Robolectric.buildActivity(VttvActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Writes the text as UTF-8 and closes the stream before returning, so the screen reads the
     * complete file.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void viewIntentOfATextFileOpensItInTheEditor() throws Exception {
        File file = write("note.txt", "hello from a file");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");

        VttvActivity screen = start(view);
        EditText editor = screen.findViewById(ViewIds.v0);

        // The file's text is polled for, since start returning does not mean the text has reached
        // the editor.
        Background.until(() -> editor.getText().toString().contains("hello from a file"));
    }

    @Test
    public void secondViewAndASendToTheRunningScreenReplaceTheEditorText() throws Exception {
        File first = write("first.txt", "the first file");
        File second = write("second.txt", "the second file");
        ActivityController<VttvActivity> running = Robolectric.buildActivity(VttvActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(first), "text/plain")
                        .setClass(app, VttvActivity.class)).setup();
        EditText editor = running.get().findViewById(ViewIds.v0);
        Background.until(() -> editor.getText().toString().equals("the first file"));

        // newIntent hands the intent to the screen that is already running. The editor view is the
        // same one, so the wait on it sees the second file replace the first.
        running.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(second), "text/plain"));
        Background.until(() -> editor.getText().toString().equals("the second file"));

        running.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "shared words"));
        // A SEND carries its text in EXTRA_TEXT; after one idle the editor must hold exactly that
        // text, with the earlier file text gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shared words", editor.getText().toString());
    }

    @Test
    public void aSharedTextIsNotSharedAgainWhenTheScreenIsRecreated() {
        ActivityController<VttvActivity> screen = Robolectric.buildActivity(VttvActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared once")
                        .setClass(app, VttvActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared after the first start, so only a toast raised by the recreate would be seen.
        ShadowToast.reset();

        // The recreated screen is built with the same SEND intent. No toast, and the kept text,
        // show it was not handled a second time.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowToast.getTextOfLatestToast());
        EditText editor = screen.get().findViewById(ViewIds.v0);
        assertEquals("shared once", editor.getText().toString());
    }

    @Test
    public void shareTextFromTheDrawerSharesTheEditorText() {
        VttvActivity screen = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        EditText editor = screen.findViewById(ViewIds.v0);
        editor.setText("text to share");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "share.app";
        info.activityInfo.name = "Sharer";
        // Registers a "text/plain" SEND handler, so the share has a target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);

        NavigationView drawer = screen.findViewById(ViewIds.navigation_view);
        // The nav_logout drawer item must start the share as a chooser that wraps the SEND intent
        // in EXTRA_INTENT.
        drawer.getMenu().performIdentifierAction(ViewIds.nav_logout, 0);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text to share", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
