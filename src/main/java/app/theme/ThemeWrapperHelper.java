/*
 * Builds the context a custom view should use from its XML attributes. createThemedContext reads
 * the themeOverlay style attribute and wraps the context in it, unless it is unset or is already
 * the wrapper's theme. It then applies android:theme, or the app theme attribute when that is
 * missing, on top with force so that its values win.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import attrs.ThemeAttrs;

public class ThemeWrapperHelper {
    private static final int[] themeAttrs = { android.R.attr.theme, ThemeAttrs.theme };
    private static final int[] styleAttrs = { ThemeAttrs.themeOverlay };

    private static int resolveThemeStyle(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        int theme = a.getResourceId(0, 0);
        int themeStyle = a.getResourceId(1, 0);
        a.recycle();
        // A zero resource id means unset, so android:theme at index 0 wins over the app attribute
        // at index 1.
        return theme != 0 ? theme : themeStyle;
    }

    private static int readStyleResource(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int style = a.getResourceId(0, 0);
        a.recycle();
        return style;
    }

    // Wraps the context in the resolved style unless it already carries that theme.
    public static Context createThemedContext(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        // defStyleAttr and defStyleRes act as fallbacks when the XML sets no value, and the result
        // is 0 when nothing supplies one.
        int style = readStyleResource(context, attrs, defStyleAttr, defStyleRes);
        boolean alreadyThemed = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == style;

        if (style == 0 || alreadyThemed) {
            return context;
        }
        Context contextThemeWrapper = new ContextThemeWrapper(context, style);

        int themeOverlay = resolveThemeStyle(context, attrs);
        if (themeOverlay != 0) {
            contextThemeWrapper.getTheme().applyStyle(themeOverlay, true);
        }
        return contextThemeWrapper;
    }
}
