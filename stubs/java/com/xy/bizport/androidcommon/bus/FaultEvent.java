/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: an event that tells of a failure.
 */
package com.xy.bizport.androidcommon.bus;

public class FaultEvent extends Event<Object> {

    private final int code;

    public FaultEvent(int code, String message, Object data) {
        super(data);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
