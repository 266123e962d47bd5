/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a one-argument action.
 */
package com.xy.bizport.androidcommon.functions;

public interface Action1<T> {
    void call(T value);
}
