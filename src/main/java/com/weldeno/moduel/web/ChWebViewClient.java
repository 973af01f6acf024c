/*
 * Handles page-loading callbacks for a ChWebView and writes its results back onto that view. When
 * a page starts, the URL is stored in pageUrl. When a page finishes, canGoBack() is reported
 * through pageListener. http(s) navigations are loaded in the same view, and other schemes go to
 * openInBrowser. Favicon requests get an empty PNG response instead of a network fetch. A
 * certificate error shows a dialog, and history is cleared once after a load that set the view's
 * imageOnly flag.
 */
package com.weldeno.moduel.web;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldeno.util.Logger;

/**
 * Holds the owning ChWebView, which carries the state this client reads and writes: pageUrl,
 * pageListener and imageOnly.
 */
class ChWebViewClient extends WebViewClient {
    final ChWebView webView;

    ChWebViewClient(ChWebView webView) {
        this.webView = webView;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Records the URL at the start of every load, so pageUrl holds the address being loaded
        // rather than the last finished one.
        webView.pageUrl = url;
    }

    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Logger.log("shouldOverrideUrlLoading");
        // A request without a URL is consumed by returning true, so the WebView navigates nowhere.
        if (request == null || request.getUrl() == null) {
            return true;
        }
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log("shouldOverrideUrlLoading_" + url);
        // Other schemes never load here: an app that handles them opens them, else nothing does
        if (!url.startsWith("http")) {
            ChWebView.openInBrowser(webView.getContext(), url);
            return true;
        }
        // Returning true after loading the URL ourselves keeps every http(s) navigation inside
        // this view instead of handing it to the system.
        view.loadUrl(url);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                   final SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(
                "SSL certificate validation error");
        // A page whose certificate fails validation is never loaded: both buttons cancel it
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.getTitle();
        // Reports after each finished page whether back navigation is possible, so the listener
        // can track history state.
        webView.pageListener.onStateChanged(view.canGoBack());
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url.toLowerCase().contains("/favicon.ico")) {
            return new WebResourceResponse("image/png", null, null);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(
            WebView view, WebResourceRequest request) {
        // Only subresource requests are checked; a main-frame navigation to a favicon URL still
        // loads normally.
        if (!request.isForMainFrame()) {
            String url = request.getUrl().toString();
            if (url.toLowerCase().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
        // The parameter shadows the field, hence this.webView. The flag is reset before clearing,
        // so only the first history update after it was set drops the back stack.
        if (this.webView.imageOnly) {
            this.webView.imageOnly = false;
            webView.clearHistory();
        }
    }
}
