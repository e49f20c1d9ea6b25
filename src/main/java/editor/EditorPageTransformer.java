package editor;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades the editor pages of EditorHost's pager as they slide: the page in view is opaque, and a
 * page fades out as it moves one page width away. Pages further off are hidden.
 */
class EditorPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_ALPHA = 0.3f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1f || position >= 1f) {
			page.setAlpha(0f);
		} else {
			page.setAlpha(MIN_ALPHA + (1f - MIN_ALPHA) * (1f - Math.abs(position)));
		}
	}
}
