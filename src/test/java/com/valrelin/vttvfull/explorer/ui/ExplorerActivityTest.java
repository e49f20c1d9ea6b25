package com.valrelin.vttvfull.explorer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.vttvfull.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testutil.Background;

/**
 * Job 17: the explorer's tabs of the app folders, with the player, sort, folders and breadcrumbs,
 * multi-delete, "go to" and copying a picked document in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerActivityTest {

    private static RecyclerView list(ExplorerActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /** The audio tab, with its folder known and its list on screen. */
    private static ExplorerActivity openAudioTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExplorerActivity.class);
        intent.putExtra("PARAM_TAB_INDEX", 1);
        ExplorerActivity a = Robolectric.buildActivity(ExplorerActivity.class, intent).setup().get();
        Background.until(() -> a.getCurrentDirectory() != null && list(a) != null);
        return a;
    }

    private static void reloadWith(ExplorerActivity a, int rows) {
        a.onFolderDetected();
        Background.until(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == rows);
    }

    private static View row(ExplorerActivity a, int position) {
        list(a).measure(0, 0);
        list(a).layout(0, 0, 1000, 1000);
        return list(a).getLayoutManager().findViewByPosition(position);
    }

    private static String rowName(ExplorerActivity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.itemLabel)).getText().toString();
    }

    @Test
    public void aTappedAudioFileOpensInThePlayer() throws Exception {
        ExplorerActivity a = openAudioTab();
        File song = new File(a.getCurrentDirectory(), "song.mp3");
        assertTrue(song.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        reloadWith(a, 1);

        row(a, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, a.findViewById(R.id.player_panel).getVisibility());
        assertEquals("song.mp3", ((TextView) a.findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void theMarkedFilesAreDeletedAfterConfirmation() throws Exception {
        ExplorerActivity a = openAudioTab();
        File dir = a.getCurrentDirectory();
        File one = new File(dir, "one.mp3");
        File two = new File(dir, "two.mp3");
        File keep = new File(dir, "keep.mp3");
        assertTrue(one.createNewFile() && two.createNewFile() && keep.createNewFile());
        reloadWith(a, 3);

        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_delete));
        assertEquals(View.VISIBLE, a.findViewById(R.id.options_layout).getVisibility());
        for (int i = 0; i < 3; i++) {
            if (!rowName(a, i).startsWith("keep")) row(a, i).performClick();
        }
        a.findViewById(R.id.button_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Background.until(() -> !one.exists() && !two.exists());
        assertTrue(keep.exists());
        Background.until(() -> a.findViewById(R.id.options_layout).getVisibility() == View.GONE);
    }

    @Test
    public void theSortDialogReordersTheList() throws Exception {
        ExplorerActivity a = openAudioTab();
        File dir = a.getCurrentDirectory();
        assertTrue(new File(dir, "b.mp3").createNewFile() && new File(dir, "a.mp3").createNewFile()
                && new File(dir, "c.mp3").createNewFile());
        reloadWith(a, 3);

        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_info));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Background.until(() -> "c.mp3".equals(rowName(a, 0)) && "b.mp3".equals(rowName(a, 1))
                && "a.mp3".equals(rowName(a, 2)));
    }

    @Test
    public void aTappedFolderOpensWithABreadcrumbBackHome() throws Exception {
        ExplorerActivity a = openAudioTab();
        File sub = new File(a.getCurrentDirectory(), "sub");
        assertTrue(sub.mkdir() && new File(sub, "x.mp3").createNewFile());
        reloadWith(a, 1);

        row(a, 0).performClick();
        Background.until(() -> sub.equals(a.getCurrentDirectory()) && "x.mp3".equals(rowName(a, 0)));
        LinearLayout crumbs = a.findViewById(R.id.path_container);
        assertTrue(crumbs.getChildCount() > 0);

        a.findViewById(R.id.path_text).performClick();
        assertEquals(0, crumbs.getChildCount());
    }

    @Test
    public void goToBringsTheTabBackToItsFolder() throws Exception {
        ExplorerActivity a = openAudioTab();
        File home = a.getCurrentDirectory();
        File sub = new File(home, "deeper");
        assertTrue(sub.mkdir());
        a.openFolder(sub);
        Background.until(() -> sub.equals(a.getCurrentDirectory()));

        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_copy));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("IndexListDialog_tag");
        RecyclerView items = dialog.getDialog().findViewById(R.id.ACTIVITY_EDITOR_LISTVIEW);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        items.getLayoutManager().findViewByPosition(0).performClick();

        Background.until(() -> home.equals(a.getCurrentDirectory()));
    }

    @Test
    public void aPickedDocumentIsCopiedIntoTheFolder() throws Exception {
        ExplorerActivity a = openAudioTab();
        File dir = a.getCurrentDirectory();
        File outside = File.createTempFile("picked", ".mp3");
        Files.write(outside.toPath(), "sound".getBytes());

        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_new_file));
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(picker);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(outside)));

        Background.until(() -> dir.listFiles().length == 1 && list(a).getAdapter().getItemCount() == 1);
        assertTrue(dir.listFiles()[0].getName().endsWith(outside.getName()));
    }
}
