/*
 * Finds this process's name by matching its pid among the running app processes; it returns "" for
 * a null context, no service, no list or no match.
 */
package com.weldeno.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessUtils {

    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return "";
    }
}
