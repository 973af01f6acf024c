/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package com.ixdevel.mwsdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "CHPlatform";

    public static void debugLog(String msg) {
        Log.d(TAG, msg);
    }
}
