package app.feedback;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows short messages of a screen as toasts. Empty messages show nothing; after release()
 * nothing is shown.
 */
public class ToastSink {

    private Activity activity;

    public ToastSink(Activity activity) {
        this.activity = activity;
    }

    public void toast(String message) {
        showMessage(message, false);
    }

    public void showMessage(String message) {
        showMessage(message, false);
    }

    /**
     * longDuration picks Toast.LENGTH_LONG instead of Toast.LENGTH_SHORT.
     */
    public void showMessage(String message, boolean longDuration) {
        if (activity == null || message == null || message.length() == 0) {
            return;
        }
        Toast.makeText(activity, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the text of a string resource.
     */
    public void showViewOption(int messageResId, boolean longDuration) {
        if (activity != null) {
            showMessage(activity.getString(messageResId), longDuration);
        }
    }

    /**
     * Shows the text of the chosen option's string resource.
     */
    public void setOption(int optionResId) {
        showViewOption(optionResId, false);
    }

    public void release() {
        activity = null;
    }
}
