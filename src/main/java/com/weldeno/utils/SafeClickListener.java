package com.weldeno.utils;

import android.view.View;

/**
 * 防止连续点击：距上次有效点击不足 1 秒的点击被忽略。子类重写 onSafeClick 或 onSingleClick。
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000L;
    /**
     * Starts at 0, so the first click always passes; with clicks at t, t+400 and t+1000 ms, the
     * first and third run.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    public void onSafeClick(View v) {
        // Overriding onSafeClick without calling super skips onSingleClick.
        onSingleClick(v);
    }

    public void onSingleClick(View v) {
    }
}
