/*
 * Binds the activity's toolbar as its support action bar and drives a separate title TextView.
 * Title clicks, long clicks and the home button are forwarded to a ToolbarListener. bind must run
 * first, because until it finds the views the title setters and setHomeUp do nothing. The public
 * title field holds the last resolved title, and resolveTitle also records whether the current
 * view is temporal.
 */
package app.navigation;

import app.resources.ViewIds;
import app.ui.CommonUtils;
import app.ui.FileNameUtils;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ToolbarController implements View.OnClickListener, View.OnLongClickListener {

    public interface ToolbarListener {
        void onTitleClick();

        void onTitleLongClick();

        void onHomeClick();
    }

    private final String tag = getClass().getSimpleName();

    private AppCompatActivity activity;
    private final boolean showHomeUp;
    private final int titleResId;

    public String title = "";

    private ActionBar actionBar;
    private Toolbar toolbar;
    private TextView titleView;
    private ToolbarListener listener;
    private boolean temporal;

    public ToolbarController(AppCompatActivity activity, boolean showHomeUp, int titleResId, ToolbarListener listener) {
        this.activity = activity;
        this.showHomeUp = showHomeUp;
        this.titleResId = titleResId;
        this.listener = listener;
    }

    // A temporal view shows the given display title instead of its placeholder name.
    private String resolveTitle(String rawTitle, String displayTitle) {
        // Only the exact placeholder name counts as temporal. A null or empty display title keeps
        // the placeholder as the title; for example, ("vttv_view_temporal", "") gives
        // "vttv_view_temporal" and makes isTemporalView true.
        if ("vttv_view_temporal".equals(rawTitle)) {
            temporal = true;
            return (displayTitle != null && displayTitle.length() > 0)
                    ? FileNameUtils.stripExtensionAndTimestamp(displayTitle)
                    : rawTitle;
        }
        temporal = false;
        return rawTitle;
    }

    public void setHomeUp(boolean showHomeUp) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeUp);
        }
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void bind() {

        toolbar = activity.findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }

        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because titleView shows the title instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        setHomeUp(showHomeUp);

        titleView = activity.findViewById(ViewIds.toolbar_title);
        if (titleView != null) {
            titleView.setOnClickListener(this);
            titleView.setOnLongClickListener(this);
        }

        // A titleResId of 0 means no initial title is set from resources.
        if (titleResId != 0) {
            setTitleRes(titleResId);
        }
    }

    public boolean isTemporalView() {
        return temporal;
    }

    public void release() {
        titleView = null;
        listener = null;
        activity = null;
    }

    @Override
    public void onClick(View view) {
        if (view != null && view.getId() == ViewIds.toolbar_title && listener != null) {
            listener.onTitleClick();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view != null && view.getId() == ViewIds.toolbar_title) {
            if (listener != null) {
                listener.onTitleLongClick();
            }
            // The long click is consumed for the title view even with no listener, so no further
            // long-click handling runs.
            return true;
        }
        return false;
    }

    public boolean onHomeSelected(MenuItem menuItem) {
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            if (listener != null) {
                listener.onHomeClick();
            }
            // Returns true for the home item even without a listener, telling the caller the item
            // was handled.
            return true;
        }
        return false;
    }

    public void setTitleRes(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public void setTitle(String value) {
        if (titleView != null) {
            // A failure while setting the text is only logged under the class's simple name.
            try {
                titleView.setText(value);
            } catch (Exception e) {
                CommonUtils.logDebug(tag, "ko " + e);
            }
        }
    }

    public void clearTitle() {
        // Resets the stored title only; the text shown in titleView stays unchanged.
        title = "";
    }

    public void updateTitle(String rawTitle, String displayTitle) {
        // The title field is updated before the view, so getTitle reflects it even when the view
        // is not bound.
        title = resolveTitle(rawTitle, displayTitle);
        setTitle(title);
    }
}
