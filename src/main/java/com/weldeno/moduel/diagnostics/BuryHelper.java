/*
 * Gathers diagnostic data for error reports. A lazily created singleton accumulates two bitmasks
 * of load-error and SDK-event flags, which getSummary renders for ErrorLogReport's "bury" field.
 * Static methods keep a timestamped text log in up to three blocks (older, previous, current):
 * appendLog writes to current, rotateLogs shifts the blocks, and getLogs joins them.
 * captureStackTrace renders the calling thread's stack without framework frames.
 */
package com.weldeno.moduel.diagnostics;

import android.text.TextUtils;

import com.weldeno.utils.KeyboardUtil;

public class BuryHelper {
    private static final String TAG = "BuryHelper";

    private int loadErrorFlags;
    private int sdkEventFlags;

    private static StringBuilder olderLog;
    private static StringBuilder previousLog;
    private static StringBuilder currentLog;

    private static BuryHelper instance;

    public static BuryHelper getInstance() {
        if (instance == null) {
            synchronized (BuryHelper.class) {
                instance = new BuryHelper();
            }
        }
        return instance;
    }

    /**
     * 加载错误筛点
     */
    public void addLoadError(int flag) {
        // Flags are OR-ed in, so repeating a flag changes nothing; adding 1 and then 4 gives 5.
        loadErrorFlags = loadErrorFlags | flag;
    }

    public void addSdkEvent(int flag) {
        sdkEventFlags = sdkEventFlags | flag;
    }

    /**
     * With loadErrorFlags 5 and sdkEventFlags 0 this returns "loadError:5&"; with both zero it
     * returns "".
     */
    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        if (loadErrorFlags != 0) {
            sb.append("loadError:").append(loadErrorFlags).append("&");
        }
        if (sdkEventFlags != 0) {
            sb.append("sdkEvent:").append(sdkEventFlags).append("&");
        }

        return sb.toString();
    }

    /**
     * Only the load-error bits are reset; SDK event bits keep accumulating.
     */
    public void clearLoadErrors() {
        loadErrorFlags = 0;
    }

    public static String captureStackTrace() {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (null == trace) {
            return null;
        }

        for (StackTraceElement stackTraceElement : trace) {
            String className = stackTraceElement.getClassName();
            // Empty class names and those starting with dalvik, java (which also covers javax),
            // android or com.android are skipped.
            if (TextUtils.isEmpty(className) ||
                    className.startsWith("dalvik") ||
                    className.startsWith("java") ||
                    className.startsWith("android") ||
                    className.startsWith("com.android")) {
                continue;
            }

            // Each kept frame goes on its own line as class.method with the line number appended
            // directly after the method name.
            sb.append("\n")
                    .append(stackTraceElement.getClassName())
                    .append(".")
                    .append(stackTraceElement.getMethodName())
                    .append(stackTraceElement.getLineNumber());
        }

        sb.append("\n").append("traceTime").append(":").append(KeyboardUtil.formatTime(System.currentTimeMillis()));

        return sb.toString();
    }

    /**
     * The first entry creates the builder with no leading newline; each later entry is preceded by
     * one, and every entry ends with ":" and the formatted current time.
     */
    public static void appendLog(String log) {
        if (currentLog == null) {
            currentLog = new StringBuilder();
        } else {
            currentLog.append("\n");
        }
        currentLog.append(log).append(":").append(KeyboardUtil.formatTime(System.currentTimeMillis()));
    }

    /**
     * Blocks are joined oldest first, each preceded by a newline; with no logs the result is "".
     */
    public static String getLogs() {
        String logs = "";
        if (olderLog != null && olderLog.length() > 0) {
            logs = "\n" + olderLog.toString();
        }
        if (previousLog != null && previousLog.length() > 0) {
            logs = logs + "\n" + previousLog.toString();
        }
        if (currentLog != null && currentLog.length() > 0) {
            logs = logs + "\n" + currentLog.toString();
        }
        return logs;
    }

    /**
     * The current block becomes previous, and older is set only while it is still null. E.g.
     * logging A then rotating gives previous A; B then rotating gives older A, previous B; C then
     * rotating gives older A, previous C, and B is gone.
     */
    public static void rotateLogs() {
        if (previousLog != null) {
            if (olderLog == null) {
                olderLog = previousLog;
            }
            previousLog = null;
        }
        previousLog = currentLog;
        currentLog = null;
    }

    /**
     * Only the text logs are cleared; the instance's flag bitmasks are untouched.
     */
    public static void clearLogs() {
        olderLog = null;
        previousLog = null;
        currentLog = null;
    }
}
