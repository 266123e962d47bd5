/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: one PagingCache for each conversation.
 */
package com.xy.bizport.androidcommon.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PagingCacheMap<T> {

    public interface PagingCacheCreator<T> {
        PagingCache<T> create(String key);
    }

    private final Map<String, PagingCache<T>> caches = new ConcurrentHashMap<>();
    private final PagingCacheCreator<T> creator;

    public PagingCacheMap(PagingCacheCreator<T> creator) {
        this.creator = creator;
    }

    /**
     * The key's cache, made when missing.
     */
    public PagingCache<T> get(String key) {
        PagingCache<T> cache = caches.get(key);
        if (cache == null) {
            synchronized (caches) {
                cache = caches.get(key);
                if (cache == null) {
                    cache = creator.create(key);
                    caches.put(key, cache);
                }
            }
        }
        return cache;
    }

    /**
     * The key's cache, or null; none is made.
     */
    public PagingCache<T> pick(String key) {
        return caches.get(key);
    }

    public T get(String key, String subKey) {
        return get(key).get(subKey);
    }

    public void put(String key, String subKey, T value) {
        get(key).put(subKey, value);
    }

    public void putIfExists(String key, String subKey, T value) {
        PagingCache<T> cache = pick(key);
        if (cache != null)
            cache.put(subKey, value);
    }

    public void remove(String key) {
        caches.remove(key);
    }
}
