/*
 * Stand-in for an engine module of the SDK (com.xy.bizport.module), loaded by SDKContext.loadModule;
 * written for this SDK from its callers: the IP push engine that COMPAT_MODE loads. It
 * only logs that it started; every function answers an empty object.
 */
package com.xy.bizport.module;

import android.content.Context;
import android.util.Log;

import com.xy.bizport.sdk.internal.service.ModuleInterface;

import java.util.Map;

import org.json.JSONObject;

public class IPPushEngine implements ModuleInterface {

    public IPPushEngine(Context context) {
        Log.i("IPPushEngine", "started");
    }

    @Override
    public JSONObject process(String function, JSONObject data, Map<String, String> extend) {
        return new JSONObject();
    }
}
