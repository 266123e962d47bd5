/*
 * An exception whose message names a layout id that was not found.
 */
package com.xy.bizport.sdk.rcs.exception;

public class UIResourceNotFoundException extends Exception {

    public UIResourceNotFoundException(String layoutId) {
        super("layout " + layoutId + " not found");
    }
}
