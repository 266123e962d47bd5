package com.xy.bizport.sdk.internal.service;

/**
 * code tells callers what failed, for example 404 from SDKContext.loadModule when a module cannot
 * be made.
 */
public class ModuleException extends Exception {

    private final int code;

    public ModuleException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
