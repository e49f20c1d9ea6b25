/*
 * Static helpers for activity UI work: a scale-in animation for buttons, dp-to-pixel conversion,
 * timestamp and duration formatting, showing, hiding and toggling the soft keyboard through
 * InputMethodManager, toasts, compat color and drawable lookups, and an activity liveness check.
 * Most methods accept a null Activity or Context and then do nothing or return a fallback value.
 * They also catch their expected exceptions and pass a message to logWarning or logError, which
 * forward to logDebug and logInfo under TAG. ShareIntents calls logInfo and logDebug directly with
 * its own tag.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.IllegalFormatException;
import java.util.Locale;

public class CommonUtils {
    private static final String TAG = "p";

    public static void scaleInButton(Button button) {
        if (button != null) {
            try {
                // The three values split the 500 ms into two equal keyframe intervals. Both axes
                // grow from 0 to full size in the first half and hold at 1 for the second, so the
                // button starts invisible at scale 0.
                Animator animator = ObjectAnimator.ofPropertyValuesHolder(button, PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f, 1f));
                if (animator != null) {
                    animator.setDuration(500L);
                    animator.start();
                }
            } catch (Exception e) {
                logWarning("ko " + e);
            }
        }
    }

    /**
     * Errors go to logInfo and warnings go to logDebug, so the two levels stay apart.
     */
    protected static void logError(String aLogStr) {
        logInfo(TAG, aLogStr);
    }

    public static void logInfo(String tag, String aLogStr) {
    }

    /**
     * The value is read as dp. The cast truncates: 16 dp at density 2.0 gives 32 px, and 3 dp at
     * 1.33 gives 3.99, which becomes 3. With null resources or a conversion error, value comes back
     * unchanged.
     */
    public static int dpToPx(Resources aResources, int value) {
        if (aResources != null) {
            DisplayMetrics displayMetrics = aResources.getDisplayMetrics();
            float px = value;
            try {
                px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
            } catch (Exception e) {
                logWarning("ko " + e);
                return value;
            }
            return (int) px;
        }
        return value;
    }

    public static String formatFileTimestamp(long timeStamp) {
        String date = "";
        try {
            // A new SimpleDateFormat is built on each call, so no instance of this stateful class
            // is shared between callers. The pattern gives fifteen characters: eight date digits,
            // an underscore, then six time digits on a 24-hour clock.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            // DateFormat.format(Object) reads the boxed long as epoch milliseconds. On
            // IllegalArgumentException the initial empty string is returned.
            date = dateFormat.format(timeStamp);
        } catch (IllegalArgumentException e) {
            logError("ko 5" + e);
        }
        return date;
    }

    public static String formatDuration(int totalDurationInMs) {
        // Integer division drops leftover milliseconds. For example, 3,725,000 ms is 3725 s, which
        // gives seconds 5, minutes 62 % 60 = 2 and hours 1, so the result is 01:02:05. 65,000 ms
        // gives hours 0 and takes the short form 01:05.
        long seconds = totalDurationInMs / 1000 % 60;
        long minutes = totalDurationInMs / 1000 / 60 % 60;
        long hours = totalDurationInMs / 1000 / 60 / 60;
        // Hours appear only when nonzero, and they are not wrapped. 360,000,000 ms prints
        // 100:00:00, because %02d sets only a minimum width.
        if (hours > 0) {
            try {
                return String.format(Locale.getDefault(), "%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
            } catch (IllegalFormatException e) {
                logWarning("ko getDefault, EXCEPTION:" + e);
                return "";
            } catch (NullPointerException e2) {
                logError("ko 2" + e2);
                return "";
            }
        }
        try {
            return String.format(Locale.getDefault(), "%02d:%02d", Long.valueOf(minutes), Long.valueOf(seconds));
        } catch (IllegalFormatException e3) {
            logError("ko 3" + e3);
            return "";
        } catch (NullPointerException e4) {
            logError("ko 4" + e4);
            return "";
        }
    }

    public static String formatDateTime(long timestamp) {
        String toDayDate = "";
        try {
            // Day comes first and the clock is 24-hour, with four spaces between the date and the
            // time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy" + "    " + "HH:mm:ss", Locale.getDefault());
            toDayDate = dateFormat.format(timestamp);
        } catch (IllegalArgumentException e) {
            logError("ko 6" + e);
        }
        return toDayDate;
    }

    public static String formatDate(long timestamp, String pattern) {
        String formatted = "";
        try {
            // An invalid pattern makes this constructor throw IllegalArgumentException, which is
            // caught, so the method returns the empty string.
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            formatted = dateFormat.format(timestamp);
        } catch (IllegalArgumentException e) {
            logError("ko 6" + e);
        }
        return formatted;
    }

    protected static void logWarning(String aLogStr) {
        logDebug(TAG, aLogStr);
    }

    public static void logDebug(String tag, String aLogStr) {
    }

    public static void logVerbose(String tag, String aLogStr) {
    }

    public static void toggleKeyboard(Activity activity) {
        logWarning("onClickShowHide keyboard");
        if (activity != null) {
            // SHOW_FORCED toggling hides the keyboard if it is showing and shows it otherwise.
            // Unlike forceToggleKeyboard, this path catches no exceptions.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    public static void focusAndToggleKeyboard(Activity activity, View focusView) {
        if (focusView != null) {
            // Focus is requested before the toggle so that a keyboard that appears attaches to
            // this view.
            focusView.requestFocus();
        }
        toggleKeyboard(activity);
    }

    public static void showToast(Activity activity, int resourceId) {
        if (activity != null) {
            Toast.makeText(activity, resourceId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Activity activity, String aLogStr) {
        if (activity != null) {
            Toast.makeText(activity, aLogStr, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Activity activity, String[] arrStrings, int index) {
        String str = null;
        try {
            // A null array or an out-of-range index lands in the catch, and a null element also
            // leaves str null. In each of these cases no toast is shown.
            str = arrStrings[index];
        } catch (Exception e) {
            logWarning("ko " + e);
        }
        if (str != null) {
            showToast(activity, str);
        }
    }

    public static void showToastOnUiThread(Activity activity, final String aLogStr) {
        if (activity != null) {
            // The toast is posted to the UI thread. runOnUiThread runs the action at once when it
            // is already called on that thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CommonUtils.showToast(activity, aLogStr);
                    } catch (Exception e) {
                        CommonUtils.logDebug(TAG, "ko toast " + e);
                    }
                }
            });
        }
    }

    public static int getColorCompat(Context context, int resId) {
        // -1 is returned for a null context or a caught error. As an ARGB int, -1 equals opaque
        // white.
        int color = -1;
        if (context != null) {
            try {
                Resources res = context.getResources();
                color = ResourcesCompat.getColor(res, resId, null);
            } catch (Resources.NotFoundException e) {
                logError("ko 7" + e);
            } catch (OutOfMemoryError e_ofme) {
                logError("ko 8" + e_ofme);
            }
        }
        return color;
    }

    public static Drawable getDrawableCompat(Context context, int resId) {
        if (context != null) {
            try {
                Resources res = context.getResources();
                return ResourcesCompat.getDrawable(res, resId, null);
            } catch (Resources.NotFoundException e) {
                logError("ko 9" + e);
            } catch (OutOfMemoryError e_ofme) {
                logError("ko 10" + e_ofme);
            }
        }
        return null;
    }

    public static String getAdmLabel() {
        return "(" + "Adm " + ")";
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // hideSoftInputFromWindow needs the window token of a focused view. With
                    // nothing focused, the keyboard is left as it is.
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            } catch (Exception e) {
                logWarning("ko 17" + e);
            }
        } else {
            logError("ko 18");
        }
    }

    /**
     * A null activity counts as gone, as does one that is destroyed or finishing.
     */
    public static boolean isActivityGone(Activity activity) {
        if (activity != null) {
            if (activity.isDestroyed()) {
                return true;
            }
            return activity.isFinishing();
        }
        return true;
    }

    /**
     * Shows the keyboard for the view that has focus; without a focused view nothing happens.
     */
    public static void showKeyboard(Activity activity) {
        if (activity != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (imm != null && view != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            } catch (Exception e) {
                logWarning("ko 19" + e);
            }
        } else {
            logError("ko activity null");
        }
    }

    public static void forceToggleKeyboard(Activity activity) {
        if (activity != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // This is the same toggle as toggleKeyboard, but exceptions are caught and a
                    // null activity is logged.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            } catch (Exception e) {
                logWarning("Err" + e);
            }
        } else {
            logError("ko activity null");
        }
    }
}
