package com.xy.bizport.sdk.internal.service;

import com.xy.bizport.androidcommon.scheduler.Dispatcher;
import com.xy.bizport.androidcommon.scheduler.Scheduler;

/**
 * Runs execute() on a scheduler when due, then again after the interval (a setting under
 * getIntervalKey() overrides it), or after the retry interval when execute() failed. The last good
 * run is kept under getLastRunKey().
 */
public abstract class SDKScheduledTask implements Runnable {

    protected SDKContext context;
    private final Scheduler scheduler;
    private final long interval;
    /**
     * Equals interval until setRetryInterval changes it. All intervals are in milliseconds.
     */
    private long retryInterval;

    public SDKScheduledTask(SDKContext context, Scheduler scheduler, long interval) {
        this.context = context;
        this.scheduler = scheduler;
        this.interval = interval;
        this.retryInterval = interval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    protected abstract String getIntervalKey();

    protected abstract String getLastRunKey();

    protected abstract boolean execute();

    public void start() {
        // A task never run counts as last run at 0, so it runs at once. With an interval of 60 min
        // and a last run 10 min ago, it waits 50 min.
        long lastRun = Long.parseLong(context.getString(getLastRunKey(), "0"));
        long wait = lastRun + getInterval() - System.currentTimeMillis();
        if (wait <= 0)
            run();
        else
            schedule(wait);
    }

    @Override
    public void run() {
        // The handler only triggers the run; execute itself runs on the scheduler.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                if (execute()) {
                    // The last run is stored only on success, so after failures start() still
                    // measures from the last good run.
                    context.set(getLastRunKey(), String.valueOf(System.currentTimeMillis()));
                    schedule(getInterval());
                } else {
                    schedule(retryInterval);
                }
            }
        });
    }

    private long getInterval() {
        // Read each time, so a changed setting takes effect at the next schedule.
        String value = context.getString(getIntervalKey());
        return value == null ? interval : Long.parseLong(value);
    }

    private void schedule(long delay) {
        // Drops any pending run of this task first, so at most one is pending.
        Dispatcher.handler().removeCallbacks(this);
        Dispatcher.handler().postDelayed(this, delay);
    }
}
