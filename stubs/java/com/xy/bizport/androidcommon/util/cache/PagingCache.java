/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a memory cache of one conversation's entries,
 * filled a page at a time. A miss asks the listener for the next page on the scheduler while the
 * last page read was full.
 */
package com.xy.bizport.androidcommon.util.cache;

import com.xy.bizport.androidcommon.scheduler.Scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PagingCache<T> {

    public interface OnLoadPageListener {
        /**
         * Loads the page that starts at skip; true when it was full.
         */
        boolean loadPage(int skip);
    }

    private final Map<String, T> entries = new ConcurrentHashMap<>();
    private final int pageSize;
    private final OnLoadPageListener listener;
    private final Scheduler scheduler;
    private int nextSkip;
    private boolean hasMore = true;
    private boolean loading;

    public PagingCache(int pageSize, OnLoadPageListener listener, Scheduler scheduler) {
        this.pageSize = pageSize;
        this.listener = listener;
        this.scheduler = scheduler;
    }

    public T get(String key) {
        T value = entries.get(key);
        if (value == null)
            loadNextPage();
        return value;
    }

    public void put(String key, T value) {
        entries.put(key, value);
    }

    public void remove(String key) {
        entries.remove(key);
    }

    private synchronized void loadNextPage() {
        if (!hasMore || loading)
            return;
        loading = true;
        final int skip = nextSkip;
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                boolean full = false;
                try {
                    full = listener.loadPage(skip);
                } finally {
                    synchronized (PagingCache.this) {
                        nextSkip = skip + pageSize;
                        hasMore = full;
                        loading = false;
                    }
                }
            }
        });
    }
}
