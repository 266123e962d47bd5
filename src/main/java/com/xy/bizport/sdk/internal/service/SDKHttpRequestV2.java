package com.xy.bizport.sdk.internal.service;

import com.xy.bizport.androidcommon.http.HttpRequest;
import com.xy.bizport.androidcommon.http.RequestMethod;
import com.xy.bizport.sdk.BizportSDK;

/**
 * A request to the SDK's server: the path is appended to the SERVER_URL setting.
 */
public class SDKHttpRequestV2 extends HttpRequest {

    public static final String SERVER_URL = "SERVER_URL";
    private static final String HEADER_WHITELIST = "X-Bizport-Whitelist";

    public SDKHttpRequestV2(String path, RequestMethod method) {
        this(path, method, false);
    }

    public SDKHttpRequestV2(String path, RequestMethod method, boolean inWhitelist) {
        // SERVER_URL is read when the request is made, so init must have run. Paths start with
        // "/", giving the server URL + "/publicinfo/query".
        super(BizportSDK.getSDKContext().getString(SERVER_URL) + path, method);
        // Sent as "true" or "false".
        setHeader(HEADER_WHITELIST, String.valueOf(inWhitelist));
    }
}
