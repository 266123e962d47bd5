/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a Handler on a thread of its own, for delayed work.
 */
package com.xy.bizport.androidcommon.scheduler;

import android.os.Handler;
import android.os.HandlerThread;

public class Dispatcher {

    private static HandlerThread thread;
    private static Handler handler;

    public static synchronized Handler handler() {
        if (handler == null || !thread.isAlive()) {
            thread = new HandlerThread("bizport-dispatcher");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
