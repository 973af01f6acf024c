/*
 * Each public method picks a log priority and passes its arguments to write, which joins them with
 * ", " and prints one line. The exception forms first move the Throwable to the end of the
 * argument list.
 */
package com.weldeno.util;

import android.util.Log;

/**
 * SDK日志。参数依次拼接，首个字符串参数作为TAG；Throwable附带堆栈。
 */
public class Logger {

    private static final String TAG = "WeldeNo";

    public static void v(Object... args) {
        write(Log.VERBOSE, args);
    }

    public static void d(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void i(Object... args) {
        write(Log.INFO, args);
    }

    public static void w(Object... args) {
        write(Log.WARN, args);
    }

    public static void e(Object... args) {
        write(Log.ERROR, args);
    }

    public static void debug(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void info(Object... args) {
        write(Log.INFO, args);
    }

    public static void warn(Object... args) {
        write(Log.WARN, args);
    }

    public static void error(Object... args) {
        write(Log.ERROR, args);
    }

    public static void log(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void print(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void debugException(Throwable e, Object... args) {
        write(Log.DEBUG, e, args);
    }

    public static void printException(Throwable e, Object... args) {
        write(Log.WARN, e, args);
    }

    public static void errorException(Throwable e, Object... args) {
        write(Log.ERROR, e, args);
    }

    public static void logException(Throwable e, Object... args) {
        write(Log.WARN, e, args);
    }

    public static void logThrowable(Throwable e, Object... args) {
        write(Log.ERROR, e, args);
    }

    /**
     * Putting the Throwable last means a lone message becomes the tag: errorException(e, "pay
     * failed") logs under the tag "pay failed", with the stack trace as the whole message.
     */
    private static void write(int priority, Throwable e, Object... args) {
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = e;
        write(priority, all);
    }

    private static void write(int priority, Object... args) {
        String tag = TAG;
        StringBuilder sb = new StringBuilder();
        // A null array logs an empty message under the default tag, and null elements print as
        // "null".
        for (int i = 0; args != null && i < args.length; i++) {
            Object arg = args[i];
            // A leading string is taken as the tag only when more arguments follow, so d("ready")
            // logs "ready" under WeldeNo while d("Net", "ok") logs "ok" under Net.
            if (i == 0 && arg instanceof String && args.length > 1) {
                tag = (String) arg;
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        Log.println(priority, tag, sb.toString());
    }
}
