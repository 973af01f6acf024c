/*
 * Watches the VK auth page inside a VkAuthDialog's WebView and turns the final redirect to
 * oauth.vk.com/blank.html into a callback result. handleUrl runs on both URL override and page
 * start; on a match it reports success or error and dismisses the dialog. pageOk links the load
 * steps: onReceivedError clears it and offers a Continue button that calls the dialog's retry and
 * a Cancel button that dismisses with result -1, a new override sets it again, and onPageFinished
 * only reveals the WebView while it is set.
 */
package com.weldeno.moduel.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldeno.util.Logger;

import java.util.Map;

class AuthWebViewClient extends WebViewClient {
    final VkAuthDialog dialog;
    boolean pageOk = true;

    public AuthWebViewClient(VkAuthDialog dialog) {
        this.dialog = dialog;
    }

    boolean handleUrl(String url) {
        boolean finish = false;
        int hash = url.indexOf('#');
        // Only the part before '#' is logged, so the token fragment stays out of the log.
        Logger.info("Auth", hash < 0 ? url : url.substring(0, hash));
        if (url.startsWith("https://oauth.vk.com/blank.html")) {
            // With no '#', indexOf gives -1 and the whole URL becomes the token string.
            String token = url.substring(url.indexOf('#') + 1);
            Map<String, String> params = VkAuthDialog.parseParams(token);
            if (params != null && (params.containsKey("error") || params.containsKey("cancel"))) {
                String errorReason = params.get("error");
                if (TextUtils.isEmpty(errorReason)) {
                    errorReason = params.get("cancel");
                }
                dialog.callback.onAuthResult(-2, errorReason);
            } else {
                // The raw fragment is passed on unparsed; the receiver parses it again.
                dialog.callback.onAuthResult(200, token);
            }
            dialog.dismiss();
            finish = true;
        }
        return finish;
    }

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean override = true;
        if (!handleUrl(url)) {
            pageOk = true;
            override = false;
        }
        return override;
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Repeats the check for loads that start without going through shouldOverrideUrlLoading;
        // the return value is ignored here.
        handleUrl(url);
    }

    @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageOk) {
            if (dialog.progressView != null) {
                dialog.progressView.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        pageOk = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext()).setMessage(description).setPositiveButton("Conitnue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AuthWebViewClient.this.dialog.retry();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AuthWebViewClient.this.dialog.dismiss();
                AuthWebViewClient.this.dialog.callback.onAuthResult(-1, null);
            }
        });
        try {
            // Any exception from show is swallowed, and then this error sends no result.
            builder.show();
        } catch (Exception e) {

        }
    }
}
