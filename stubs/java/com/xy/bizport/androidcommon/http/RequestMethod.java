/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: an HTTP method.
 */
package com.xy.bizport.androidcommon.http;

public enum RequestMethod {
    GET, POST
}
