package com.weldeno.moduel.web;

import android.webkit.DownloadListener;

/**
 * Hands downloads to an outside app (a browser), since the WebView does not save files itself.
 */
class WebDownloadListener implements DownloadListener {
    final ChWebView webView;

    WebDownloadListener(ChWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        ChWebView.openInBrowser(webView.getContext(), url);
    }
}
