package com.tutk.utils;

import java.util.concurrent.ThreadFactory;

/**
 * Names the TaskScheduler threads "SchedulerThread" so they can be told apart in thread dumps.
 */
public class SchedulerThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        // Every thread gets the same name, so the name tells scheduler threads apart from others
        // but not from one another.
        t.setName("SchedulerThread");
        return t;
    }
}
