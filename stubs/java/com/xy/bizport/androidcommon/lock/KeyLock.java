/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: one lock for each key.
 */
package com.xy.bizport.androidcommon.lock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class KeyLock {

    private final Map<String, Entry> locks = new HashMap<>();

    private static class Entry {
        final ReentrantLock lock = new ReentrantLock();
        int holders;
    }

    public static KeyLock newInstance() {
        return new KeyLock();
    }

    public Locker lock(String key) {
        Entry entry;
        synchronized (locks) {
            entry = locks.get(key);
            if (entry == null) {
                entry = new Entry();
                locks.put(key, entry);
            }
            entry.holders++;
        }
        entry.lock.lock();
        return new Locker(key, entry);
    }

    public class Locker implements AutoCloseable {
        private final String key;
        private final Entry entry;

        private Locker(String key, Entry entry) {
            this.key = key;
            this.entry = entry;
        }

        @Override
        public void close() {
            entry.lock.unlock();
            synchronized (locks) {
                if (--entry.holders == 0)
                    locks.remove(key);
            }
        }
    }
}
