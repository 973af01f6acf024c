/*
 * Delivers the result of the file-chooser activity to the upload callback waiting on ChWebView.
 * aboveLollipop, fixed at construction, picks the callback: the Uri array form
 * (uploadMessageArray) or the single Uri form (uploadMessage). The chosen callback receives the
 * parsed result, or null when nothing was picked, and the field is then set to null. A later
 * result therefore finds no pending callback and does nothing beyond claiming the request code.
 */
package com.weldeno.moduel.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebChromeClient;

import com.weldeno.util.Logger;

class FileChooserResultHandler implements com.weldeno.internal.ActivityResultHandler {
    final ChWebView webView;
    boolean aboveLollipop;

    public FileChooserResultHandler(ChWebView webView, boolean aboveLollipop) {
        this.webView = webView;
        this.aboveLollipop = aboveLollipop;
    }


    @Override
    public boolean handleActivityResult(Activity context, Intent intent,
                                        int requestCode, int resultCode) {
        // Any other request code returns false, so another result handler can take it.
        if (requestCode == ChWebView.FILE_CHOOSER_REQUEST) {
            if (aboveLollipop) {
                if (null != webView.uploadMessageArray) {
                    Uri[] result = null;
                    // parseResult exists only from API 21. Below that, the result stays null even
                    // on this path and is delivered as a cancellation.
                    if (Build.VERSION.SDK_INT >= 21) {
                        result = WebChromeClient.FileChooserParams.parseResult(
                                resultCode, intent);
                    }
                    if (result == null) {
                        ChWebView.checkEnvironment(context);
                    } else {
                        Logger.log("CHWebView", "activityResult uploadMessageAboveL", result[0]);
                    }
                    // The callback is invoked even with null, which completes the pending chooser
                    // request.
                    webView.uploadMessageArray.onReceiveValue(result);
                    webView.uploadMessageArray = null;
                }
            } else if (null != webView.uploadMessage) {
                // A cancelled result or a missing intent yields null. Otherwise the single picked
                // Uri comes from intent.getData().
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                if (result == null) {
                    ChWebView.checkEnvironment(context);
                } else {
                    Logger.log("CHWebView", "activityResult uploadMessageAboveL", result);
                }
                webView.uploadMessage.onReceiveValue(result);
                webView.uploadMessage = null;
            }
            // Claims the request code even when no callback was pending.
            return true;
        }
        return false;
    }
}
