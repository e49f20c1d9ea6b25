/*
 * Builds the launcher screen from its MAIN/LAUNCHER intent, opens its navigation drawer and picks
 * the downloads item. It then checks that the activity Robolectric recorded as started is
 * ExplorerActivity.
 */
package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.valrelin.vttvfull.explorer.ui.ExplorerActivity;

import app.resources.ViewIds;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start as the program joins it: the launcher's drawer opens and its item starts a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VttvStartJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerOfTheLauncherOpensAndItsItemStartsTheExplorer() {
        // Built from the same intent a launcher sends, then run through create, start and resume.
        VttvActivity screen = Robolectric.buildActivity(VttvActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, VttvActivity.class))
                .setup().get();
        // Runs the work posted while the screen started, so the drawer is checked in its settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawerLayout = screen.findViewById(ViewIds.drawer_layout);

        // The start drawer must be unlocked, so a user can open it too, not only code.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(Gravity.START));
        // Passing false skips the animation, so the drawer is open at once.
        drawerLayout.openDrawer(Gravity.START, false);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));

        NavigationView drawer = screen.findViewById(ViewIds.navigation_view);
        // performIdentifierAction runs the item's selection handler as a tap would.
        drawer.getMenu().performIdentifierAction(ViewIds.nav_downloads, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Started activities are recorded on the application's shadow, and the next one must name
        // ExplorerActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ExplorerActivity.class.getName(), next.getComponent().getClassName());
    }
}
