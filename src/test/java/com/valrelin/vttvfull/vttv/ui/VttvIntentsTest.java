package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;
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

import testutil.Background;

/**
 * The main screen's intents in and out: job 6 (a VIEW intent opens the document in the editor)
 * and job 7 (print and calendar from the drawer).
 */
@RunWith(RobolectricTestRunner.class)
public class VttvIntentsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private VttvActivity start(Intent intent) {
        intent.setClass(app, VttvActivity.class);
        VttvActivity screen = Robolectric.buildActivity(VttvActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void viewIntentOfATextFileOpensItInTheEditor() throws Exception {
        File file = new File(app.getFilesDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello from a file".getBytes(StandardCharsets.UTF_8));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");

        VttvActivity screen = start(view);
        EditText editor = screen.findViewById(ViewIds.v0);

        Background.until(() -> editor.getText().toString().contains("hello from a file"));
    }

    @Test
    public void printFromTheDrawerSharesTheEditorText() {
        VttvActivity screen = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        EditText editor = screen.findViewById(ViewIds.v0);
        editor.setText("text to print");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "print.app";
        info.activityInfo.name = "Printer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);

        NavigationView drawer = screen.findViewById(ViewIds.navigation_view);
        drawer.getMenu().performIdentifierAction(ViewIds.nav_logout, 0);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text to print", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
