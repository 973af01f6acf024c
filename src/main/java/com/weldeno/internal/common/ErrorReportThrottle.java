/*
 * Stores two things in preferences through PreferenceUtil: the time of the last allowed error
 * report, used to space reports by a caller-chosen interval, and a floating ball's saved x and y.
 */
package com.weldeno.internal.common;

import android.content.Context;

import com.weldeno.util.PreferenceUtil;

public class ErrorReportThrottle {

    public static final String fxKeyPrefix = "fx_";
    public static final String fyKeyPrefix = "fy_";
    private static final String lastErrorReportTimeKey = "last_error_report_time";

    /**
     * Passes only when interval ms have elapsed, and then stores now; e.g. stored 1000, interval
     * 500, now 1600 passes and stores 1600. The default of 0 lets a first call pass.
     */
    public static boolean isReportThrottled(Context context, long interval) {
        boolean isThrottled = true;
        long lastTime = PreferenceUtil.get(context, lastErrorReportTimeKey, 0L);
        long now = System.currentTimeMillis();
        // A clock set back resets the stored time to now but still throttles this call.
        if (now < lastTime) {
            PreferenceUtil.put(context, lastErrorReportTimeKey, now);
        } else if (now - lastTime >= interval) {
            PreferenceUtil.put(context, lastErrorReportTimeKey, now);
            isThrottled = false;
        }

        return isThrottled;
    }

    /**
     * getFloatBallX and getFloatBallY read these back, defaulting to 0 and 150 when unset.
     */
    public static void saveFloatBallPosition(Context context, int x, int y) {
        PreferenceUtil.put(context, fxKeyPrefix, x);
        PreferenceUtil.put(context, fyKeyPrefix, y);
    }

    public static int getFloatBallX(Context context) {
        return PreferenceUtil.get(context, fxKeyPrefix, 0);
    }

    public static int getFloatBallY(Context context) {
        return PreferenceUtil.get(context, fyKeyPrefix, 150);
    }

}
