/*
 * Interface for an object that takes a drawable and bounds and reports readiness.
 */
package drawable.host;

import android.graphics.drawable.Drawable;

public interface DrawableHost {

    boolean isReady();

    void setBounds(int left, int top, int right, int bottom);

    void setDrawable(Drawable drawable);

}
