/*
 * Clips a view to a rounded rectangle built from the inherited maskBounds and shapeModel, and
 * falls back to plain invalidation when the shape does not fit. applyClip first takes the radius
 * from defaultCornerSize. It then accepts either a shape that isRoundRect reports as a round rect,
 * or a shape with one flat side that applyInsetClip turns into a round rect by widening
 * maskBounds. The outline provider reads maskBounds and cornerRadius each time the outline is
 * requested, so invalidateOutline picks up what applyClip computed.
 */
package app.ui.clip;

import android.graphics.Outline;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

class RoundedOutlineClip extends ClipStrategy {

	/**
	 * True when applyClip found an outline the view can clip to; usesFallbackClip reads it.
	 */
	private boolean hasInsetClip = false;
	private float cornerRadius = 0;

	RoundedOutlineClip(View view) {
		applyOutlineProvider(view);
	}

	// ===================== radius =====================
	private float computeRadius() {
		if (shapeModel == null || maskBounds == null) return 0f;
		return shapeModel.defaultCornerSize.getSize(maskBounds);
	}

	// ===================== outline =====================
	private void applyOutlineProvider(View view) {

		view.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {

				// Without a shape or with empty bounds the outline stays unset; bounds are
				// truncated to int, while the radius stays a float.
				if (shapeModel == null || maskBounds.isEmpty()) return;

				outline.setRoundRect(
						(int) maskBounds.left,
						(int) maskBounds.top,
						(int) maskBounds.right,
						(int) maskBounds.bottom,
						cornerRadius);
			}
		});
	}

	// ===================== clip type =====================
	private boolean isRectClip() {
		return !maskBounds.isEmpty() && shapeModel != null && shapeModel.isRoundRect(maskBounds);
	}

	private boolean applyInsetClip() {
		// Needs non-empty bounds, a shape and offsetEdgeEnabled; a shape isRoundRect already
		// accepts is handled by isRectClip instead.
		if (maskBounds.isEmpty() || shapeModel == null || !offsetEdgeEnabled) return false;
		if (shapeModel.isRoundRect(maskBounds)) return false;

		if (!hasOnlyRoundedCorners(shapeModel)) return false;

		// Each corner size is resolved against the current maskBounds.
		float lt = shapeModel.getTopLeftSize().getSize(maskBounds);
		float rt = shapeModel.getTopRightSize().getSize(maskBounds);
		float lb = shapeModel.getBottomLeftSize().getSize(maskBounds);
		float rb = shapeModel.getBottomRightSize().getSize(maskBounds);

		// =========================
		// LEFT = RECT
		// =========================
		if (lt == 0 && lb == 0 && rt == rb) {
			// maskBounds is widened in place. Example: bounds (0,0,100,50) whose only rounded
			// corners are the right ones at 10 become (-10,0,100,50) with radius 10, so the
			// rounded left corners lie outside the view and its left edge draws straight.
			maskBounds.set(maskBounds.left - rt, maskBounds.top, maskBounds.right, maskBounds.bottom);
			cornerRadius = rt;
			return true;
		}

		// =========================
		// TOP = RECT
		// =========================
		if (lt == 0 && rt == 0 && lb == rb) {
			maskBounds.set(maskBounds.left, maskBounds.top - lb, maskBounds.right, maskBounds.bottom);
			cornerRadius = lb;
			return true;
		}

		// =========================
		// RIGHT = RECT
		// =========================
		if (rt == 0 && rb == 0 && lt == lb) {
			maskBounds.set(maskBounds.left, maskBounds.top, maskBounds.right + lt, maskBounds.bottom);
			cornerRadius = lt;
			return true;
		}

		// =========================
		// BOTTOM = RECT
		// =========================
		if (lb == 0 && rb == 0 && lt == rt) {
			maskBounds.set(maskBounds.left, maskBounds.top, maskBounds.right, maskBounds.bottom + lt);
			cornerRadius = lt;
			return true;
		}

		// Any other mix of corner sizes gets no inset outline, and the clip falls back.
		return false;
	}

	private static boolean hasOnlyRoundedCorners(ShapeModel shape) {
		return shape.getTopLeftCorner() instanceof RoundedCorner &&
				shape.getTopRightCorner() instanceof RoundedCorner &&
				shape.getBottomLeftCorner() instanceof RoundedCorner &&
				shape.getBottomRightCorner() instanceof RoundedCorner;
	}

	// ===================== APPLY =====================
	@Override
	void applyClip(View view) {

		// cornerRadius is recomputed on each call; a matching branch in applyInsetClip then
		// overwrites it with the radius of the rounded side.
		cornerRadius = computeRadius();

		hasInsetClip = isRectClip() || applyInsetClip();

		view.setClipToOutline(!usesFallbackClip());

		if (usesFallbackClip()) {
			view.invalidate();
		} else {
			view.invalidateOutline();
		}
	}

	@Override
	boolean usesFallbackClip() {
		// Falls back when neither outline case matched, or whenever forceFallbackClip is set.
		return !hasInsetClip || forceFallbackClip;
	}
}
