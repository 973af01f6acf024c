/*
 * Page callbacks; ChWebViewClient passes canGoBack() to onStateChanged after each page finishes.
 */
package com.weldeno.moduel.web;

public interface WebEventListener {
    void onProgressChanged(int progress, String url);

    void onTitleChanged(String title);

    void onStateChanged(boolean goBack);
}
