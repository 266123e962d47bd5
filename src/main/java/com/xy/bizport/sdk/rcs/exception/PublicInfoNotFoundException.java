/*
 * An exception whose message names a phone number that was not found.
 */
package com.xy.bizport.sdk.rcs.exception;

public class PublicInfoNotFoundException extends Exception {

    public PublicInfoNotFoundException(String phoneNumber) {
        super(phoneNumber + " does not exist");
    }
}
