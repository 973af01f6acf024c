/*
 * A static cached pool: idle threads are reused, and a new one is made whenever all are busy,
 * without a cap.
 */
package com.weldeno.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 的后台线程池
 */
public class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
