/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: named events, delivered on the posting thread.
 */
package com.xy.bizport.androidcommon.bus;

import com.xy.bizport.androidcommon.functions.Action1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    private static final EventBus instance = new EventBus();

    private final Map<String, List<Action1<Event<Object>>>> onceListeners = new HashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public void post(String name) {
        post(name, new Event<Object>(null));
    }

    @SuppressWarnings("unchecked")
    public void post(String name, Event event) {
        List<Action1<Event<Object>>> listeners;
        synchronized (this) {
            listeners = onceListeners.remove(name);
        }
        if (listeners != null) {
            for (Action1<Event<Object>> listener : listeners)
                listener.call(event);
        }
    }

    /**
     * The action runs on the next post of that name only.
     */
    public synchronized void registerOnce(String name, Action1<Event<Object>> action) {
        List<Action1<Event<Object>>> listeners = onceListeners.get(name);
        if (listeners == null) {
            listeners = new ArrayList<>();
            onceListeners.put(name, listeners);
        }
        listeners.add(action);
    }
}
