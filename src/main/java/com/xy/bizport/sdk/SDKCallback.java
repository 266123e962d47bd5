package com.xy.bizport.sdk;

import com.xy.bizport.androidcommon.route.RouteCallback;

/**
 * The host's callback for an SDK call: code 0 is success.
 */
public interface SDKCallback<T> extends RouteCallback<T> {
}
