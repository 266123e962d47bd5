/*
 * An exception signalling that a required key is absent.
 */
package com.xy.bizport.sdk.rcs.exception;

public class KeyNotExistException extends Exception {
}
