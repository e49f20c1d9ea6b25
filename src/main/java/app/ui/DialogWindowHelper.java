/*
 * Stretches an AlertDialog's window to the full screen width and lets its height wrap the content;
 * a null dialog or window is ignored.
 */
package app.ui;

import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

public class DialogWindowHelper {

    public static void applyFullWidth(AlertDialog dialog) {
        if (dialog != null) {
            setFullWidthLayout(dialog.getWindow());
        }
    }

    private static void setFullWidthLayout(Window window) {
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
