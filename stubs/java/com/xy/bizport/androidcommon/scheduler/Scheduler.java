/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: runs tasks.
 */
package com.xy.bizport.androidcommon.scheduler;

public interface Scheduler {
    void execute(Runnable task);
}
