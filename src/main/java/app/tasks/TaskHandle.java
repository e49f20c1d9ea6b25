package app.tasks;

import app.resources.ResourceIds;
import app.ui.CommonUtils;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Print task of CloudPrintHelper: lays the text out in a WebView and hands it to the system print
 * framework, where the installed print services (Cloud Print among them) print it. The WebView is
 * kept until its page is loaded and the print job is queued.
 */
public class TaskHandle {

    private final String tag = getClass().getSimpleName();
    private final Activity activity;
    private WebView webView;

    public TaskHandle(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null activity or text prints nothing. Line breaks and spaces are kept as typed.
     */
    public void execute(String text) {
        if (activity == null || text == null) {
            return;
        }
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                print(view);
                webView = null;
            }
        });
        String html = "<html><body><pre style=\"white-space: pre-wrap;\">"
                + Html.escapeHtml(text) + "</pre></body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private void print(WebView view) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null) {
            CommonUtils.logDebug(tag, "ko print, no PrintManager");
            return;
        }
        String jobName = activity.getString(ResourceIds.print);
        PrintDocumentAdapter adapter = view.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, adapter, new PrintAttributes.Builder().build());
    }
}
