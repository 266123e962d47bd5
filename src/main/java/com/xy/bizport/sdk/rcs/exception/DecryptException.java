/*
 * An exception wrapping the cause of a decryption failure.
 */
package com.xy.bizport.sdk.rcs.exception;

public class DecryptException extends Exception {

    public DecryptException(Throwable e) {
        super(e);
    }
}
