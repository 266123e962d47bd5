/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: an event posted on the EventBus.
 */
package com.xy.bizport.androidcommon.bus;

public class Event<T> {

    private final T data;

    public Event(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
