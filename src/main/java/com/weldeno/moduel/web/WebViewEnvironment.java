package com.weldeno.moduel.web;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Prepares what the SDK's web pages rely on before a page loads: cookies for their sessions.
 */
public class WebViewEnvironment {

    public static void prepare(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
