/*
 * Translucent full-screen dialog that hosts a WebView on VK's authorize page and hands the outcome
 * to a VkAuthCallback. onCreate builds the view tree and then calls retry to load the page.
 * AuthWebViewClient gets this dialog so it can reach the views, the callback and retry.
 * parseParams splits a query or fragment string into a map.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * VK网页授权. Loads VK's authorize page; AuthWebViewClient catches the blank.html redirect and
 * reports to the callback. The back key cancels (-1).
 */
class VkAuthDialog extends Dialog {
    static final String AUTH_URL = "https://oauth.vk.com/authorize";

    final VkAuthCallback callback;
    /**
     * Must hold int client_id, strings scope and version, and boolean revoke, all read by retry; a
     * missing int reads as 0 and a missing boolean as false.
     */
    final Bundle params;
    View progressView;
    WebView webView;

    VkAuthDialog(Activity activity, Bundle params, final VkAuthCallback callback) {
        // The translucent no-title theme lets the page and spinner fill the screen without a
        // window frame.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.params = params;
        this.callback = callback;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onAuthResult(-1, null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(getContext());
        webView = new WebView(getContext());
        // Shown by AuthWebViewClient once a page has loaded without error.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient(this));
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the WebView, so the spinner draws centred on top of it.
        progressView = new ProgressBar(getContext());
        root.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // retry uses progressView and webView, so it runs only after both exist.
        retry();
    }

    /**
     * (Re)loads the authorize page for the implicit flow; the token comes back in the fragment of
     * the blank.html redirect.
     */
    void retry() {
        progressView.setVisibility(View.VISIBLE);
        // scope is URL-encoded while version is appended as is; revoke becomes 1 or 0, so true
        // gives "&revoke=1".
        webView.loadUrl(AUTH_URL + "?client_id=" + params.getInt("client_id")
                + "&scope=" + Uri.encode(params.getString("scope"))
                + "&redirect_uri=" + Uri.encode("https://oauth.vk.com/blank.html")
                + "&display=mobile&response_type=token&v=" + params.getString("version")
                + "&revoke=" + (params.getBoolean("revoke") ? 1 : 0));
    }

    /**
     * "a=1&b=x%20y&cancel" gives {a=1, b=x y, cancel=""}.
     */
    static Map<String, String> parseParams(String query) {
        if (query == null) return null;
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops a pair with no key such as "=x", empty pieces from "a&&b" are dropped
            // too, and a repeated key keeps its last value.
            if (eq > 0) {
                map.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
            } else if (!pair.isEmpty()) {
                map.put(pair, "");
            }
        }
        return map;
    }
}
