/*
 * Callback for a scroll change: current values l and t, then previous oldl and oldt.
 */
package com.weldeno.moduel.web;

public interface ScrollListener {
    public void onScrollChanged(int l, int t, int oldl, int oldt);
}
