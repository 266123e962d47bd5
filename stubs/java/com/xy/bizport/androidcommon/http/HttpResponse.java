/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: an HTTP answer; code -1 when none came.
 */
package com.xy.bizport.androidcommon.http;

public class HttpResponse {

    private final int responseCode;
    private final String body;

    public HttpResponse(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }

    public int responseCode() {
        return responseCode;
    }

    public String body() {
        return body;
    }
}
