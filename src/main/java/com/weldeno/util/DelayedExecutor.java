/*
 * Runs tasks on one background thread after a fixed delay set per instance.
 */
package com.weldeno.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 在后台线程延时执行
 */
public class DelayedExecutor {

    /**
     * Shared by every instance, so tasks from all of them run one at a time on the same thread.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();
    private final long delayMs;

    public DelayedExecutor(long delayMs) {
        this.delayMs = delayMs;
    }

    public void execute(Runnable runnable) {
        SCHEDULER.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }
}
