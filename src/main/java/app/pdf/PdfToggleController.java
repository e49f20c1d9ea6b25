/*
 * Toggles a PDF page panel from a floating action button in the host activity. On each click it
 * either creates the viewer if needed, renders the page the ToggleCallback reports and shows the
 * panel with the active tint, or hides the panel with the inactive tint. Rendered bitmaps go into
 * the image view, and errors go to showError2. The collapsed and active flags carry state across
 * clicks and across pause and resume, which drop and rebuild the viewer. release tears everything
 * down and clears the activity.
 */
package app.pdf;

import app.resources.ViewIds;

import app.model.TaskData;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class PdfToggleController implements PdfPageViewer.ViewerListener {

    private final String tag = getClass().getSimpleName();

    /**
     * The viewer is created lazily on the first open and again after pause has dropped it, so the
     * PDF is opened only when the panel is actually shown.
     */
    private void ensureViewer() {
        if (viewer == null) {
            viewer = new PdfPageViewer(context, pageView, pdfSource, this);
        }
    }

    public interface ToggleCallback {
        void onPdfModeChanged(boolean on);

        int getCurrentPage();

        void showError2(String message);

        void onPdfClosed(boolean closedByUser);
    }

    private final int inactiveColor, activeColor;

    private Activity activity;
    private ToggleCallback listener;
    private Context context;
    private final TaskData pdfSource;

    private RelativeLayout container;
    private ImageView pageView;
    private FloatingActionButton fab;

    private PdfPageViewer viewer;

    /**
     * Holds the last page index taken from the callback, and it is reused when no callback is set.
     */
    private int currentPage = 0;
    private boolean collapsed = true, active = false;

    public PdfToggleController(final Activity activity, final Context context, final int inactiveColor,
            final int activeColor, final TaskData pdfSource, final ToggleCallback listener) {
        this.activity = activity;
        this.context = context.getApplicationContext();
        this.inactiveColor = inactiveColor;
        this.activeColor = activeColor;
        this.pdfSource = pdfSource;
        this.listener = listener;
        bindViews();
    }

    private void bindViews() {
        container = activity.findViewById(ViewIds.pdfContainer);
        pageView = activity.findViewById(ViewIds.pdfImage);
        fab = activity.findViewById(ViewIds.pdfFab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFabClick();
                }
            });
        }
        showFab();
    }

    private void onFabClick() {
        // active stays true from the first click on, even after collapsing, so pause drops the
        // viewer and resume checks collapsed to decide whether to rebuild it.
        active = true;
        if (collapsed) {
            ensureViewer();
            if (listener != null)
                currentPage = listener.getCurrentPage();
            setPage(currentPage);
            activate();
        } else {
            // Collapsing only hides the views, and the viewer with its open PDF is kept for the
            // next click.
            deactivate();
        }
        if (listener != null) {
            // Reports the old collapsed value before flipping it: starting collapsed, the first
            // click opens the panel and sends true, and the second hides it and sends false.
            listener.onPdfModeChanged(collapsed);
        }
        collapsed = !collapsed;
    }

    private void setFabTint(final int color) {
        if (fab != null) {
            fab.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    private void hideFab() {
        if (activity != null) {
            // Looks the button up again through the activity rather than using the fab field, and
            // does nothing once release has cleared the activity.
            FloatingActionButton innerFab = activity.findViewById(ViewIds.pdfFab);
            if (innerFab != null) {
                innerFab.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showFab() {
        if (activity != null) {
            FloatingActionButton innerFab = activity.findViewById(ViewIds.pdfFab);
            if (innerFab != null) {
                innerFab.setVisibility(View.VISIBLE);
            }
        }

    }

    private void hidePdfViews() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        if (pageView != null) {
            pageView.setVisibility(View.GONE);
        }
    }

    private void deactivate() {
        setFabTint(inactiveColor);
        hidePdfViews();
    }

    private void activate() {
        setFabTint(activeColor);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        if (pageView != null) {
            pageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageRendered(final Bitmap bitmap) {
        if (pageView != null) {
            pageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onError(final String e) {
        if (listener != null) {
            listener.showError2(e);
        }
    }

    public void setPage(final int page) {
        // Before the first open, and between pause and resume, viewer is null and the request is
        // dropped.
        if (viewer != null) {
            viewer.showPage(page);
        }
    }

    public void release() {
        if (viewer != null) {
            viewer.release();
        }
        viewer = null;
        if (listener != null) {
            // Tells the host that PDF mode is off before the views are hidden and every reference
            // is cleared.
            listener.onPdfModeChanged(false);
        }
        hideFab();
        hidePdfViews();
        active = false;
        listener = null;
        activity = null;
        context = null;
    }

    public void disable() {
        reset();
        hideFab();
        if (listener != null) {
            // Unlike release, this keeps the viewer and only hides the panel and the button.
            listener.onPdfClosed(true);
        }
    }

    public void reset() {
        deactivate();
        // Puts the toggle back in its collapsed state so that the next click opens the panel
        // again.
        collapsed = true;
    }

    public void resume() {
        // Rebuilds the viewer only when the panel was left open; a collapsed panel waits for the
        // next click.
        if (active && !collapsed) {
            ensureViewer();
            if (listener != null) {
                currentPage = listener.getCurrentPage();
            }
            setPage(currentPage);
        }
    }

    public void pause() {
        // Closes the PDF to free the file and renderer, and resume or the next click reopens it.
        if (active) {
            if (viewer != null) {
                viewer.release();
            }
            viewer = null;
        }
    }

    public void refreshFab() {
        showFab();
    }
}
