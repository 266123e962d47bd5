/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a named thread pool of up to max threads (idle
 * ones end after a minute); mode 1 runs the newest queued task first.
 */
package com.xy.bizport.androidcommon.scheduler;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolScheduler implements Scheduler {

    private static final int MODE_FIFO = 0;
    private static final int MODE_LIFO = 1;

    private volatile int mode = MODE_FIFO;
    private final ThreadPoolExecutor executor;

    public ThreadPoolScheduler(final String name, int core, int max) {
        final AtomicInteger count = new AtomicInteger();
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable task) {
                return mode == MODE_LIFO ? offerFirst(task) : offerLast(task);
            }
        };
        int size = Math.max(core, max);
        executor = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, queue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
