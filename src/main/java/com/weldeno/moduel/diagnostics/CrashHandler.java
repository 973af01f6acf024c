/*
 * Installs itself as the process-wide default handler for uncaught exceptions and reports each
 * crash before passing it on. init prepares ErrorLogReport and registers the handler, remembering
 * the previous default. On a crash it turns the exception and its causes into text and logs it.
 * Unless ErrorReportThrottle reports throttling for the 15000 ms argument, it sends the report
 * from a worker thread and makes the crashing thread wait for up to about ten seconds. The
 * exception is then forwarded to the saved previous handler.
 */
package com.weldeno.moduel.diagnostics;

import android.content.Context;

import com.weldeno.context.AppContext;
import com.weldeno.util.Logger;
import com.weldeno.internal.common.ErrorReportThrottle;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private static CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Thread crashThread;
    private Throwable crashThrowable;

    /**
     * Volatile because the worker thread in reportCrash sets it while the crashing thread polls
     * it.
     */
    volatile boolean reported;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        ErrorLogReport.getInstance().init(context);
        // The previous default is saved so passToDefaultHandler can chain to it (never this
        // handler itself, which a second init would otherwise save).
        registerHandler();
    }

    public void registerHandler() {
        // If another handler was installed after this one, calling again reinstalls this one but
        // keeps the first saved default.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            if (defaultHandler == null) {
                defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null throwable is only logged, and the previous handler is not called in that case.
        if (null != ex) {
            crashThread = thread;
            crashThrowable = ex;

            String totalTrace = stackTraceToString(ex);
            Logger.log(TAG, "uncaughtException:" + totalTrace);

            Context context = AppContext.getContext();
            // When AppContext has no context the throttle is not consulted, and the report is
            // always attempted.
            if (context != null && ErrorReportThrottle.isReportThrottled(context, 15000L)) {
                Logger.log(TAG, "uncaughtException in interval");
            } else {
                Logger.log(TAG, "uncaughtException post");
                reportCrash(totalTrace);
                Logger.log(TAG, "uncaughtException post result:" + reported);
            }

            // Forwarding happens whether the report was skipped, finished or timed out.
            passToDefaultHandler();
        } else {
            Logger.log(TAG, "uncaughtException ex null");
        }
    }

    public void passToDefaultHandler() {
        if (defaultHandler != null) {
            // Forwards the last thread and throwable stored by uncaughtException; if there was no
            // previous default, nothing further happens here.
            defaultHandler.uncaughtException(crashThread, crashThrowable);
        }
    }

    private void reportCrash(final String report) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // sendReport posts synchronously, so the flag is set only after the request call
                // returns.
                ErrorLogReport.getInstance().sendReport(report);
                reported = true;
            }
        }).start();

        // 等待异步请求网络
        int time = 0;
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The counter goes from 0 to 101, so the loop ends after at most 102 sleeps of 100 ms
            // (about 10.2 s), or on the first check after reported turns true; an interrupt is
            // printed and the wait continues.
            if (time > 100 || reported) {
                // 超时时间为10秒
                break;
            }
            time++;
        }
    }

    /**
     * 将堆栈信息装换为String类型
     */
    private String stackTraceToString(Throwable throwable) {

        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);

        throwable.printStackTrace(printWriter);

        // Each cause's own trace is appended after the top-level trace, walking getCause until it
        // returns null.
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);

            cause = cause.getCause();
        }

        printWriter.close();

        String result = info.toString();

        try {
            info.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
