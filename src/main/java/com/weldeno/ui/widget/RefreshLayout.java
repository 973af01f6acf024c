/*
 * Wraps a WebView so that a downward drag starting at the page top is taken from it, slides the
 * page down by half the drag, and runs a callback when the drag is released far enough.
 * onInterceptTouchEvent records where the touch started and sets pulling, and onTouchEvent then
 * moves the page and handles the release.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around a WebView: pulling down past a threshold while the page is at its top
 * runs the refresh action. Does nothing while disabled.
 */
public class RefreshLayout extends FrameLayout {
    private final WebView webView;
    private final Runnable onRefresh;
    private final int threshold;
    private float downY;
    private boolean pulling;

    private RefreshLayout(Context context, WebView webView, Runnable onRefresh) {
        super(context);
        this.webView = webView;
        this.onRefresh = onRefresh;
        // With a touch slop of 8 px the threshold is 64 px, so the drag is taken after 16 px and
        // the page moves at most 32 px.
        this.threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static RefreshLayout wrap(WebView webView, Runnable onRefresh) {
        return new RefreshLayout(webView.getContext(), webView, onRefresh);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch with the WebView, so a page that is scrolled down never
        // starts a pull.
        if (!isEnabled() || webView.getScrollY() > 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > threshold / 4f) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        float dy = Math.max(0, ev.getY() - downY);
        webView.setTranslationY(Math.min(dy, threshold) / 2);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            webView.setTranslationY(0);
            // A cancel, or a release short of the threshold such as 40 of 64 px, only snaps the
            // page back.
            if (action == MotionEvent.ACTION_UP && dy >= threshold && onRefresh != null) {
                onRefresh.run();
            }
        }
        return true;
    }
}
