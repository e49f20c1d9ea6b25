/*
 * Clips a view to the ClipStrategy path shapePath through an outline provider set once in the
 * constructor; when forceFallbackClip is set, applyClip turns outline clipping off and only
 * invalidates the view.
 */
package app.ui.clip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

class PathOutlineClip extends ClipStrategy {

	PathOutlineClip(View view) {
		applyPathOutline(view);
	}

	// ===================== OUTLINE =====================
	private void applyPathOutline(View view) {

		view.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {

				// An empty path leaves the outline unset.
				if (shapePath.isEmpty()) return;

				outline.setPath(shapePath);
			}
		});
	}

	@Override
	void applyClip(View view) {

		view.setClipToOutline(!usesFallbackClip());

		if (usesFallbackClip()) {
			view.invalidate();
		} else {
			view.invalidateOutline();
		}
	}

	@Override
	boolean usesFallbackClip() {
		return forceFallbackClip;
	}
}
