/*
 * Caches the width and ascent of text measured with one shared anti-aliased TextPaint, and
 * re-measures only while a dirty flag is set. setFont applies a TextStyle's measure state and draw
 * state to that paint, marks the cache dirty when the style is non-null, and notifies a weakly
 * held TextHelperCallback. The inner FontCallback does the same when an asynchronous font load
 * fails or finishes without the fallback policy. While the cache is clean, getWidth and getAscent
 * ignore their text argument, so a caller whose text changes must call setDirty(true) first.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

import textstyle.FontCallback;
import textstyle.TextStyle;

public class TextDrawHelper {
  private final TextPaint textPaint;
  private final FontCallback fontCallback;
  private WeakReference<TextHelperCallback> callbackRef;
  private TextStyle font;
  private float textWidth;
  private float textAscent;
  private boolean dirty = true;

  public TextDrawHelper(TextHelperCallback callback) {
    // Flag 1 is Paint.ANTI_ALIAS_FLAG.
    this.textPaint = new TextPaint(1);
    this.fontCallback =
        new FontCallback() {
          @Override
          public void onFontRetrievalFailed(int reason) {
            TextDrawHelper.this.dirty = true;
            TextHelperCallback callback = (TextHelperCallback) callbackRef.get();
            if (callback != null) {
              callback.onFontChanged();
            }
          }

          @Override
          public void onFontRetrieved(Typeface typeface, boolean isFallbackFontPolicy) {
            // A font delivered under the fallback policy leaves the cache and the callback alone.
            if (!isFallbackFontPolicy) {
              TextDrawHelper.this.dirty = true;
              TextHelperCallback callback = (TextHelperCallback) callbackRef.get();
              if (callback != null) {
                callback.onFontChanged();
              }
            }
          }
        };
    // The reference is never null, so the font callbacks can call get() even before setCallback
    // runs.
    this.callbackRef = new WeakReference<>(null);
    setCallback(callback);
  }

  private float measureAscent(String text) {
    if (text == null) {
      return 0;
    }
    // Font metrics give ascent as a negative offset above the baseline, so abs turns it into a
    // positive height.
    return Math.abs(textPaint.getFontMetrics().ascent);
  }

  private float measureWidth(CharSequence text) {
    return (text == null) ? 0 : textPaint.measureText(text, 0, text.length());
  }

  /**
   * Both values are measured together and the flag is cleared, so the next getWidth or getAscent
   * returns these cached numbers whatever text it is passed.
   */
  private void measureText(String text) {
    textWidth = measureWidth(text);
    textAscent = measureAscent(text);
    dirty = false;
  }

  public TextStyle getFont() {
    return font;
  }

  public float getAscent(String text) {
    if (!dirty) {
      return textAscent;
    } else {
      measureText(text);

      return textAscent;
    }
  }

  public TextPaint getTextPaint() {
    return textPaint;
  }

  public float getWidth(String text) {
    if (!dirty) {
      return textWidth;
    } else {
      measureText(text);
      return textWidth;
    }
  }

  public void setCallback(TextHelperCallback callback) {
    callbackRef = new WeakReference<>(callback);
  }

  /**
   * Fonts are compared by identity, so passing the same instance again does nothing and sends no
   * notification.
   */
  public void setFont(TextStyle font, Context context) {
    if (this.font != font) {
      this.font = font;

      if (font != null) {
        font.updateMeasureState(context, textPaint, fontCallback);

        TextHelperCallback callback = (TextHelperCallback) callbackRef.get();

        if (callback != null) {
          // The callback's drawable state is copied onto the paint before updateDrawState runs, so
          // the draw state is applied against the current state.
          textPaint.drawableState = callback.getState();
        }

        font.updateDrawState(context, textPaint, fontCallback);
        dirty = true;
      }

      // Listeners are notified even when the font is cleared to null.
      TextHelperCallback callback = (TextHelperCallback) callbackRef.get();

      if (callback != null) {
        callback.onFontChanged();
        callback.onStateChange(callback.getState());
      }
    }
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public void resetDirty(boolean dirty) {
    this.dirty = dirty;
  }

  /**
   * Reapplies only the draw state, and it needs setFont to have stored a non-null font first.
   */
  public void requestFont(Context context) {
    font.updateDrawState(context, textPaint, fontCallback);
  }

  /**
   * Implemented by the owner of the text, which supplies the drawable state and is told when the
   * font changes.
   */
  public interface TextHelperCallback {
    int[] getState();

    void onFontChanged();

    boolean onStateChange(int[] state);
  }
}
