package com.xy.bizport.sdk.internal.service;

import java.util.Map;

import org.json.JSONObject;

/**
 * An engine module that SDKContext.loadModule hands out.
 */
public interface ModuleInterface {
    /**
     * function selects the module's operation. A failure comes as ModuleException carrying a code.
     */
    JSONObject process(String function, JSONObject data, Map<String, String> extend) throws ModuleException;
}
