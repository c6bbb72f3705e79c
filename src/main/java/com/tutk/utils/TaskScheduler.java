/*
 * Runs one-shot delayed tasks on a shared pool with five core threads. The pool is created lazily
 * by the first schedule call and is recreated if it has been shut down or terminated.
 */
package com.tutk.utils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
    /**
     * volatile so that the unlocked first check in ensureExecutor sees a fully built pool
     * published by another thread.
     */
    private static volatile ScheduledThreadPoolExecutor executor;

    /**
     * Double-checked creation also rebuilds a pool that was shut down.
     */
    private static void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            synchronized (TaskScheduler.class) {
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    executor = new ScheduledThreadPoolExecutor(5, new SchedulerThreadFactory());
                }
            }
        }
    }

    public static ScheduledFuture<?> schedule(Runnable runnable, long delay) {
        ensureExecutor();
        // delay is in milliseconds, so a delay of 1500 runs the task about 1.5 seconds after this
        // call.
        return executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }
}
