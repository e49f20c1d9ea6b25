/*
 * Opens a PDF file read-only and renders one page at a time into a bitmap, reporting results and
 * failures through a RenderListener. The constructor resolves the path and opens the descriptor
 * and PdfRenderer right away, so errors can reach the listener before construction returns.
 * goToPage closes the previous page, opens the requested one and hands a full-page ARGB_8888
 * bitmap to onPageRendered. close releases the page, renderer and descriptor and drops the
 * listener.
 */
package app.pdf;

import app.model.TaskData;

import app.ui.CommonUtils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class PdfPageRenderer {
    private final String tag = getClass().getSimpleName();

    private final String path;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private PdfRenderer.Page page;
    private RenderListener listener;

    PdfPageRenderer(final TaskData data, final RenderListener listener) {
        this.listener = listener;
        // The listener must be assigned first, because resolvePath reports a missing task or file
        // to it.
        this.path = resolvePath(data);
        open();
    }

    private String resolvePath(final TaskData data) {
        if (data != null) {
            File file = data.getFile();
            if (file != null) {
                return file.getAbsolutePath();
            }
            if (listener != null) {
                listener.onError("Opps! file null");
            }
        } else {
            if (listener != null) {
                listener.onError("Opps! task data null");
            }
        }
        // In either null case the error has already been reported, and the constructor still goes
        // on to call open() with this path.
        return "";
    }

    private void closePage() {
        try {
            if (page != null) {
                page.close();
            }
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko " + e);
        }
    }

    private void open() {
        CommonUtils.logInfo(tag, "openParcelFileDescriptorAndInitNewPdfRendererWithFile");
        File file = new File(path);
        try {
            descriptor = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            CommonUtils.logDebug(tag, "ko " + e);
            if (listener != null) {
                listener.onError("Error (file not founded)");
            }
        }
        // Creating the renderer is skipped when opening failed, so renderer stays null and later
        // goToPage calls do nothing.
        if (descriptor != null) {
            try {
                renderer = new PdfRenderer(descriptor);
            } catch (IOException e) {
                CommonUtils.logDebug(tag, "ko " + e);
                if (listener != null) {
                    listener.onError("Error (PdfRenderer IOException)");
                }
            } catch (SecurityException e) {
                CommonUtils.logDebug(tag, "ko " + e);
                if (listener != null) {
                    listener.onError("Error (PdfRenderer SecurityException)");
                }
            }
        }
    }

    private void openPage(final int page) {
        if (renderer != null) {
            // PdfRenderer allows only one open page at a time, so the previous page is closed
            // before the next one is opened.
            closePage();
            try {
                this.page = renderer.openPage(page);
            } catch (Exception e) {
                CommonUtils.logDebug(tag, "ko " + e);
                // An invalid index, such as a negative or past-the-end page, lands here; it is
                // only logged and the listener gets no callback.
                return;
            }
            if (this.page != null) {
                renderPage();
            }
        }
    }

    private void renderPage() {
        Bitmap bitmap = null;

        try {
            // The bitmap matches the page size as PdfRenderer reports it, in points, so an A4 page
            // gives a bitmap of about 595 by 842 pixels.
            bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko " + e);
        }

        if (bitmap != null) {
            try {
                // A null clip and a null transform render the whole page scaled to fill the
                // bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                if (listener != null) {
                    listener.onPageRendered(bitmap);
                }
            } catch (Exception e) {
                CommonUtils.logDebug(tag, "ko " + e);
            }
        }

    }

    void close() {
        closePage();

        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException e) {
            CommonUtils.logDebug(tag, "ko1 " + e);
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko2 " + e);
        }
        // Clearing these references makes goToPage a no-op and stops any further callbacks after
        // close.
        renderer = null;
        descriptor = null;
        listener = null;
    }

    void goToPage(final int page) {
        openPage(page);
    }

    public interface RenderListener {
        void onPageRendered(Bitmap bitmap);

        void onError(final String error);
    }
}
