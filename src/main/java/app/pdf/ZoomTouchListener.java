/*
 * Lets the user pinch to scale an image view and drag to move it. Each touch event goes first to a
 * ScaleGestureDetector, whose ScaleListener multiplies a running scale and applies it to the view.
 * It then goes to handleTouch, which records the finger-to-view offset on down and moves the view
 * on move, unless a pinch is in progress or the target lies out of bounds. release drops the
 * detector and the view, after which touches are consumed without effect.
 */
package app.pdf;

import app.ui.CommonUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

@SuppressLint("ClickableViewAccessibility")
class ZoomTouchListener implements View.OnTouchListener {
    private final String tag = getClass().getSimpleName();

    private ImageView imageView;

    private int viewWidth, viewHeight;
    private float offsetY, offsetX, scale = 1.0f;
    private ScaleGestureDetector scaleDetector;
    private Context context;

    ZoomTouchListener(Context context, final ImageView view) {
        this.context = context;
        this.imageView = view;
        // The listener registers itself here, so constructing the object is what enables zoom and
        // drag.
        view.setOnTouchListener(this);

        if (this.context != null) {
            scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != null && event != null) {
            if (scaleDetector != null) {
                try {
                    scaleDetector.onTouchEvent(event);
                } catch (Exception e) {
                    CommonUtils.logDebug(tag, "ko " + e);
                    return false;
                }
                updateSize(v);
                handleTouch(v, event);
            }
            // Returning true consumes the gesture, so the view keeps receiving MOVE events after
            // DOWN.
            return true;
        }
        return false;
    }

    public void release() {
        scaleDetector = null;
        imageView = null;
        context = null;
    }

    private void updateSize(final View view) {
        // getWidth and getHeight ignore setScaleX and setScaleY, so the bounds check uses the
        // unscaled layout size.
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();

        CommonUtils.logInfo(tag, "handleEvent " + viewWidth + " " + viewHeight);
    }

    private void moveView(final View view, final float newX, final float newY) {
        ViewPropertyAnimator animator = view.animate();
        if (animator != null) {
            // A zero duration applies the position at once on each move event.
            animator.x(newX).y(newY).setDuration(0).start();
        }
    }

    // Keeps part of the view on screen while dragging.
    private boolean isOutOfBounds(final float newX, final float newY) {
        // For a 1000 by 800 view, x must stay within -850 to 850 and y within -700 to 700; a move
        // outside that range is dropped rather than clamped.
        int dx = viewWidth - 150;
        int dy = viewHeight - 100;

        if (newX < 0) {
            if (newX < -dx) {
                return true;
            }
        } else if (newX > dx) {
            return true;
        }

        if (newY < 0) {
            return newY < -dy;
        }

        return newY > dy;
    }

    private void handleTouch(final View view, final MotionEvent event) {
        // ACTION_MASK strips the pointer index bits so that multi-touch actions compare cleanly
        // against the constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                final float currentX = view.getX();
                final float currentY = view.getY();
                final float touchX = event.getRawX();
                final float touchY = event.getRawY();
                // Raw screen coordinates are used because the view moves under the finger. With
                // the view at x 100 and the touch at raw 300, the offset is -200, so a later raw
                // 350 places the view at 150.
                offsetX = currentX - touchX;
                offsetY = currentY - touchY;
                break;

            case MotionEvent.ACTION_MOVE:
                final float newX = event.getRawX() + offsetX;
                final float newY = event.getRawY() + offsetY;
                // Skipping drags during a pinch keeps the two-finger gesture from also moving the
                // view.
                if (!scaleDetector.isInProgress() && !isOutOfBounds(newX, newY)) {
                    moveView(view, newX, newY);
                }
                break;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            CommonUtils.logInfo(tag, "onScale");
            float scaleFactor = detector.getScaleFactor();
            scale *= scaleFactor;
            // The scale is cumulative and clamped to the range 0.1 to 10, so at 9 a factor of 1.5
            // gives 13.5, which is stored as 10.
            scale = Math.max(0.1f, Math.min(scale, 10f));

            if (imageView != null) {
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
            }
            return true;
        }
    }
}
