/*
 * An exception signalling that fetching a key failed.
 */
package com.xy.bizport.sdk.rcs.exception;

public class FetchKeyFailedException extends Exception{
}
