/*
 * Wraps a PdfPageRenderer and a ZoomTouchListener around one ImageView and forwards render results
 * and errors to a ViewerListener until release. Building it opens the PDF and enables pinch and
 * drag on the image view, and showPage asks the renderer for a page only while active.
 */
package app.pdf;

import app.model.TaskData;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

class PdfPageViewer implements PdfPageRenderer.RenderListener {

    public interface ViewerListener {
        void onPageRendered(Bitmap bitmap);

        void onError(final String error);
    }

    private boolean active;
    private ViewerListener listener;

    private ImageView imageView;
    private Context context;
    private ZoomTouchListener touchListener;
    private PdfPageRenderer renderer;

    PdfPageViewer(final Context context, final ImageView imageView,
            final TaskData data, final ViewerListener listener) {
        this.context = context;
        this.imageView = imageView;
        // The listener is set before the renderer is built, because the renderer's constructor can
        // report errors synchronously through this object.
        this.listener = listener;
        touchListener = new ZoomTouchListener(context, imageView);
        active = true;
        renderer = new PdfPageRenderer(data, this);
    }

    void showPage(final int page) {
        if (active && renderer != null) {
            renderer.goToPage(page);
        }
    }

    void release() {
        if (touchListener != null) {
            touchListener.release();
        }
        touchListener = null;
        if (renderer != null) {
            renderer.close();
        }
        renderer = null;
        // After release, showPage does nothing and forwarded callbacks are dropped because
        // listener is null.
        active = false;
        listener = null;
        imageView = null;
        context = null;
    }

    @Override
    public void onPageRendered(final Bitmap bitmap) {
        if (listener != null) {
            listener.onPageRendered(bitmap);
        }
    }

    @Override
    public void onError(final String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
