/*
 * Queues runnables on the main looper; post always queues, even when called from the main thread.
 */
package com.ixdevel.mwsdk.internal;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
