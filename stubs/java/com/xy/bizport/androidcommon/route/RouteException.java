/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a routed call that answered a non-zero code.
 */
package com.xy.bizport.androidcommon.route;

public class RouteException extends Exception {

    private final int code;

    public RouteException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
