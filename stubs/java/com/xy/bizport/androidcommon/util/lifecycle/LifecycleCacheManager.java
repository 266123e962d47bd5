/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: memory caches shared by one activity until it
 * is destroyed; none for a context that is no activity.
 */
package com.xy.bizport.androidcommon.util.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

public class LifecycleCacheManager {

    private static final Map<Activity, Map<String, LruCache<?, ?>>> caches = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <K, V> LruCache<K, V> get(Context context, String key, int maxSize) {
        if (!(context instanceof Activity))
            return null;
        Activity activity = (Activity) context;
        Map<String, LruCache<?, ?>> activityCaches = caches.get(activity);
        if (activityCaches == null) {
            activityCaches = new HashMap<>();
            caches.put(activity, activityCaches);
            activity.getApplication().registerActivityLifecycleCallbacks(new Cleaner(activity));
        }
        LruCache<K, V> cache = (LruCache<K, V>) activityCaches.get(key);
        if (cache == null) {
            cache = new LruCache<>(maxSize);
            activityCaches.put(key, cache);
        }
        return cache;
    }

    private static class Cleaner implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;

        Cleaner(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (destroyed == activity) {
                synchronized (LifecycleCacheManager.class) {
                    caches.remove(activity);
                }
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }
    }
}
