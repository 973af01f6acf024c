/*
 * A WebView that, when attached to a window, makes every ancestor view's background fully
 * transparent.
 */
package com.weldeno.moduel.web;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * web视图
 */
@Keep
public class VKWebView  extends WebView {

    public VKWebView(Context context) {
        super(context);
    }

    public VKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VKWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Keep
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View child = this;
        // Walks up while the parent is a View, stopping at the view root, and sets each ancestor
        // to ARGB 0.
        while (child.getParent() instanceof View) {
            child = (View) child.getParent();
            child.setBackgroundColor(0); // transparent
        }
    }

}
