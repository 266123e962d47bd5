/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: the answer of a routed call; code 0 is success.
 */
package com.xy.bizport.androidcommon.route;

public interface RouteCallback<T> {
    void call(int code, String message, T data);
}
