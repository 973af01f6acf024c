/*
 * Forwards WebView chrome events to the owning ChWebView: load progress and page titles go to its
 * pageListener, and file-chooser requests, both the single-Uri overloads and the Uri[] callback,
 * go to the view's chooser methods.
 */
package com.weldeno.moduel.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Keep;

class ChWebChromeClient extends WebChromeClient {

    final ChWebView webView;

    ChWebChromeClient(ChWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Needs setPageListener to be called on the view before any page loads, since pageListener
        // is dereferenced without a check.
        webView.pageListener.onProgressChanged(newProgress, view.getUrl());
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Empty or null titles are skipped, and the view's current title is passed rather than the
        // argument.
        if (title != null && title.length() > 0) {
            webView.pageListener.onTitleChanged(view.getTitle());
        }
    }

    /**
     * 选择图片
     *
     * @param uploadMsg 回调
     */
    @SuppressWarnings("unused")
    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // These overloads override nothing in WebChromeClient and are kept by name through @Keep.
        // All three route to ChWebView.openFileChooser, passing null for the parts they lack,
        // which it then fills with defaults.
        webView.openFileChooser(uploadMsg, null, null);
    }

    /**
     * 选择图片
     *
     * @param uploadMsg  回调
     * @param acceptType 类型
     */
    @SuppressWarnings("unused")
    @Keep
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        webView.openFileChooser(uploadMsg, acceptType, null);
    }

    /**
     * 选择图片
     *
     * @param uploadMsg  回调
     * @param acceptType 类型
     * @param capture    选择器标题
     */
    @SuppressWarnings("unused")
    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        webView.openFileChooser(uploadMsg, acceptType, capture);
    }

    /**
     * 显示文件选择器
     *
     * @param webView            webView
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that filePathCallback will be answered later; false is
        // returned when no chooser could be started.
        return this.webView.openFileChooserLollipop(filePathCallback, fileChooserParams);
    }
}
