package app.ui;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Each helper installs a listener that recomputes spacing from the insets on every dispatch.
 */
public class WindowInsetsHelper {

    /**
     * Window insets handling is switched off, so the public helpers below do nothing.
     */
    private static boolean isInsetsEnabled() {
        return false;
    }

    public static void applyFrameInsets(FrameLayout container) {
        if (!isInsetsEnabled()) return;
        applyFramePadding(container);
    }

    public static void applyFabInsets(FloatingActionButton fab) {
        if (!isInsetsEnabled()) return;
        applyFabMargin(fab);
    }

    public static void applyLinearInsets(LinearLayout linearLayout) {
        if (!isInsetsEnabled()) return;
        applyLinearPadding(linearLayout);
    }

    /**
     * The cast requires the view's layout params to be MarginLayoutParams, otherwise
     * ClassCastException is thrown. The bottom margin is 16 dp in pixels plus navBarInsets.bottom, for
     * example 32 px plus that inset at density 2.0. It is recomputed from the base each time, so
     * repeated dispatches do not stack.
     */
    private static void applyFabMargin(FloatingActionButton button) {
        ViewCompat.setOnApplyWindowInsetsListener(button, (view, insets) -> {
            Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int baseMargin = CommonUtils.dpToPx(button.getResources(), 16);
            params.bottomMargin = baseMargin + navBarInsets.bottom;
            view.setLayoutParams(params);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Left, top and right padding are kept. Bottom padding is replaced, not added to, so repeated
     * dispatches do not accumulate and any bottom padding from layout is lost.
     */
    private static void applyLinearPadding(LinearLayout layout) {
        ViewCompat.setOnApplyWindowInsetsListener(layout, (view, insets) -> {
            Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    navBarInsets.bottom
            );
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private static void applyFramePadding(FrameLayout layout) {
        ViewCompat.setOnApplyWindowInsetsListener(layout, (view, insets) -> {
            Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    navBarInsets.bottom
            );
            return WindowInsetsCompat.CONSUMED;
        });
    }
}
