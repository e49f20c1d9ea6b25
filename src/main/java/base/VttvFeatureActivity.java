package base;

import app.ui.base.VttvBaseActivity;

/**
 * Base of the recorder, storage and permissions screens: a VttvBaseActivity that lets its
 * subclass stop what it plays or loads whenever the screen is paused.
 */
public abstract class VttvFeatureActivity extends VttvBaseActivity {

    /**
     * Runs before the base pause handling.
     */
    @Override
    protected void onPause() {
        onPauseResources();
        super.onPause();
    }

    protected void onPauseResources() {
    }
}
