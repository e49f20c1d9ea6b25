package com.valrelin.vttvfull.vttv.ui;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app: the launcher screen the manifest names (VttvActivity), created, started and
 * resumed by Robolectric, Android's host here, and prints what the screen shows. Not a *Test, so a
 * plain `mvn test` skips it; run it with `mvn -q test -Dtest=VttvStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class VttvStart {

    @Test
    public void start() {
        ActivityController<VttvActivity> controller = Robolectric.buildActivity(VttvActivity.class).setup();
        ShadowLooper.idleMainLooper();
        VttvActivity screen = controller.get();
        System.out.println("Started " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView(), "");
        assertFalse(screen.isFinishing());
    }

    /** Each visible view with an id or a text, indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id
                    + (text.isEmpty() ? "" : " \"" + text.replace('\n', ' ') + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + view.getId();
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(VttvStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.toString());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
