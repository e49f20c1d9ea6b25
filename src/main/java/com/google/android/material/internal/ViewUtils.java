/*
 * Static view helpers for window insets, unit conversion, background color, ancestor elevation,
 * layout direction, blend-mode mapping and the soft keyboard. applyPaddingInsets records the
 * view's padding once, registers a listener that receives a fresh copy of it on every inset
 * dispatch, and relies on applyInsetsWhenAttached to trigger the first dispatch. That helper
 * requests insets right away if the view is attached, or else once on attachment.
 * focusAndShowKeyboard requests focus and posts showKeyboard to run later. showKeyboard prefers
 * the insets controller and falls back to InputMethodManager.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.drawable.DrawableUtils;

public class ViewUtils {
  public static void applyPaddingInsets(
      View view, final InsetsListener listener) {
    // Padding is captured at call time, so later dispatches see the original values and not
    // padding the listener has already applied.
    RelativePadding padding =
        new RelativePadding(
            ViewCompat.getPaddingStart(view), view.getPaddingTop(),
            ViewCompat.getPaddingEnd(view), view.getPaddingBottom());

    ViewCompat.setOnApplyWindowInsetsListener(
        view,
        new OnApplyWindowInsetsListener() {
          @Override
          public WindowInsetsCompat onApplyWindowInsets(
              View view, WindowInsetsCompat insets) {
            // A new copy is made on every dispatch, so changes the listener makes to it never
            // carry over into the next dispatch.
            return listener.onApplyWindowInsets(
                view, insets, new RelativePadding(padding));
          }
        });

    // Without an explicit request, the listener may not run until something else dispatches
    // insets.
    applyInsetsWhenAttached(view);
  }

  /**
   * The value is scaled by display density; at density 2.0, 16 dp becomes 32.0 px.
   */
  public static float dpToPx(Context context, int dimenDp) {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dimenDp, context.getResources().getDisplayMetrics());
  }

  public static Integer getBackgroundColor(View view) {
    ColorStateList bgColorStateList = DrawableUtils.getColorStateListOrNull(view.getBackground());
    // Returns null when the background yields no ColorStateList; otherwise it returns that list's
    // default color.
    return bgColorStateList != null ? bgColorStateList.getDefaultColor() : null;
  }

  private static InputMethodManager getInputMethodManager(View view) {
    return ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
  }

  /**
   * Adds the elevation of every View ancestor and stops at the first parent that is not a View,
   * such as the view root.
   */
  public static float getAncestorElevationSum(View view) {
    float elevationSum = 0;

    ViewParent nextParent = view.getParent();
    while (nextParent instanceof View) {
      elevationSum += ViewCompat.getElevation((View) nextParent);
      nextParent = nextParent.getParent();
    }
    return elevationSum;
  }

  public static boolean isLayoutRtl(View view) {
    return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Integers other than the six listed fall through to defaultMode.
   */
  public static PorterDuff.Mode toPorterDuffMode(
      int odMode, PorterDuff.Mode defaultMode) {
    switch (odMode) {
      case 3:
        return PorterDuff.Mode.SRC_OVER;
      case 5:
        return PorterDuff.Mode.SRC_IN;
      case 9:
        return PorterDuff.Mode.SRC_ATOP;
      case 14:
        return PorterDuff.Mode.MULTIPLY;
      case 15:
        return PorterDuff.Mode.SCREEN;
      case 16:
        return PorterDuff.Mode.ADD;
      default:
        return defaultMode;
    }
  }

  public static void applyInsetsWhenAttached(final View view) {
    if (ViewCompat.isAttachedToWindow(view)) {
      ViewCompat.requestApplyInsets(view);
    } else {
      view.addOnAttachStateChangeListener(
          new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
              // The listener removes itself first, so insets are requested only on the first
              // attach.
              v.removeOnAttachStateChangeListener(this);
              ViewCompat.requestApplyInsets(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {}
          });
    }
  }

  public static void focusAndShowKeyboard(final View view ,
      final boolean full) {
    view.requestFocus();

    // showKeyboard runs later through the view's message queue, not inside this call.
    view.post(
        () ->
            showKeyboard(view, full));
  }

  /**
   * The insets controller is used only when full is true and a controller exists; every other case
   * goes to InputMethodManager with SHOW_IMPLICIT.
   */
  public static void showKeyboard(View view, boolean full) {
    if (full) {
      WindowInsetsControllerCompat windowInsetsController =
          ViewCompat.getWindowInsetsController(view);
      if (windowInsetsController != null) {
        windowInsetsController.show(WindowInsetsCompat.Type.ime());
        return;
      }
    }
    getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  public interface InsetsListener {
    WindowInsetsCompat onApplyWindowInsets(
        View view, WindowInsetsCompat insets,
        RelativePadding initialPadding);
  }

  /**
   * Mutable start/top/end/bottom padding in layout-relative terms; the copy constructor lets each
   * inset dispatch get its own instance.
   */
  public static class RelativePadding {
    public int start;
    public int top;
    public int end;
    public int bottom;

    public RelativePadding(int start, int top, int end, int bottom) {
      this.start = start;
      this.top = top;
      this.end = end;
      this.bottom = bottom;
    }

    public RelativePadding(RelativePadding other) {
      this.start = other.start;
      this.top = other.top;
      this.end = other.end;
      this.bottom = other.bottom;
    }

  }
}
