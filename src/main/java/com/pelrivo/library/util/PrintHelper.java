package com.pelrivo.library.util;

import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrivo.library.R;

import java.util.ArrayList;

/**
 * Print HTML Content
 * <p>
 * Supported from API level LOLIPOP and higher
 */
public class PrintHelper {

    private static final String TAG = PrintHelper.class.getSimpleName();
    /**
     * Single shared instance; state lives in static fields.
     */
    static private PrintHelper sInstance = new PrintHelper();
    private static Context mContext;
    private static ArrayList<PrintJob> mPrintJobs;
    WebView mWebView;
    private final ArrayList<WebView> mPendingWebViews = new ArrayList<>();

    private PrintHelper() {
    }

    private void createWebPrintJob(WebView webView) {
        // Below Lollipop nothing is printed and no job is recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) mContext
                    .getSystemService(Context.PRINT_SERVICE);

            String jobName = mContext.getString(R.string.app_name) + " Document";

            // Get a print adapter instance
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

            // Create a print job with name and adapter instance
            PrintJob printJob = printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());

            // Save the job object
            mPrintJobs.add(printJob);
        }
    }

    public static PrintHelper getInstance(Context context) {
        // Each call replaces the shared context, so the last caller's context is used for the
        // WebView and the print service.
        mContext = context;

        if (mPrintJobs == null) {
            mPrintJobs = new ArrayList<>();
        }

        return sInstance;
    }

    public void printString(String html) {
        WebView webView = new WebView(mContext);
        webView.setWebViewClient(new WebViewClient() {

            // Returning false lets the WebView load links itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                Log.i(TAG, "page finished loading " + url);
                // Printing waits for the page to finish so the adapter gets the complete content.
                createWebPrintJob(view);
                // Dropping this WebView's reference once the job has been created.
                mPendingWebViews.remove(view);
                if (mWebView == view) {
                    mWebView = null;
                }
            }
        });

        // Relative paths in the HTML resolve against the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/HTML", "UTF-8", null);

        // keep a reference until the page has finished loading
        mPendingWebViews.add(webView);
        mWebView = webView;
    }
}
