package com.xy.bizport.sdk;

import com.xy.bizport.androidcommon.scheduler.Scheduler;
import com.xy.bizport.androidcommon.scheduler.ThreadPoolScheduler;

/**
 * The SDK's shared schedulers.
 */
public class Schedulers {

    /**
     * SDKTestCase reads NET, IO and DOWNLOAD and their executor field by name, so renaming them
     * breaks its idle wait.
     */
    private static final Scheduler NET = new ThreadPoolScheduler("bizport-net", 2, 4);
    private static final Scheduler IO = new ThreadPoolScheduler("bizport-io", 1, 2);
    private static final Scheduler DOWNLOAD = new ThreadPoolScheduler("bizport-download", 1, 2);
    private static final Scheduler CURRENT = new Scheduler() {
        @Override
        public void execute(Runnable task) {
            // The task finishes before execute returns. Its exceptions reach the caller, and a
            // blocking task blocks the caller.
            task.run();
        }
    };

    public static Scheduler net() {
        return NET;
    }

    public static Scheduler io() {
        return IO;
    }

    public static Scheduler download() {
        return DOWNLOAD;
    }

    /**
     * Runs each task at once on the calling thread.
     */
    public static Scheduler current() {
        return CURRENT;
    }
}
