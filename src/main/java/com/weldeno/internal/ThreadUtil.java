/*
 * Main-thread helpers around one shared Handler: post and postDelayed always queue,
 * runOnMainThread runs at once when already on the main thread.
 */
package com.weldeno.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程调度
 */
public class ThreadUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    /**
     * 已在主线程时直接执行，否则投递到主线程。
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this returns, so callers must
        // not rely on it running later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
