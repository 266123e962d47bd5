/*
 * Stand-in for an engine module of the SDK (com.xy.bizport.module), loaded by SDKContext.loadModule;
 * written for this SDK from its callers: the CMCC engine: short links (check, fetch,
 * token) and red packets, point reports and complaints. Red packet states live in memory.
 */
package com.xy.bizport.module;

import android.content.Context;

import com.xy.bizport.androidcommon.http.HttpRequest;
import com.xy.bizport.androidcommon.http.HttpResponse;
import com.xy.bizport.androidcommon.http.RequestMethod;
import com.xy.bizport.androidcommon.util.TextUtils;
import com.xy.bizport.androidcommon.util.cipher.CipherUtils;
import com.xy.bizport.sdk.internal.service.ModuleException;
import com.xy.bizport.sdk.internal.service.ModuleInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RCSCMCCEngine implements ModuleInterface {

    private static final Pattern SHORT_LINK = Pattern.compile("https?://[^/?#\\s]+/[A-Za-z0-9]{4,10}");
    private static final int CODE_BAD_REQUEST = 400;
    private static final int CODE_UNKNOWN_FUNCTION = 404;
    private static final int CODE_NO_ANSWER = 503;

    private final Map<String, String> packetStates = new ConcurrentHashMap<>();

    public RCSCMCCEngine(Context context) {
    }

    @Override
    public JSONObject process(String function, JSONObject data, Map<String, String> extend)
            throws ModuleException {
        try {
            switch (function) {
                case "check_shortlink":
                    return result(SHORT_LINK.matcher(data.optString("url")).matches());
                case "query_message":
                    return result(queryMessage(data.optString("url")));
                case "append_token":
                    return result(appendToken(data.optString("url"), extend.get("sim_id")));
                case "grab_red":
                    String packetId = required(data, "packet_id");
                    packetStates.put(packetId, "grabbed");
                    return result(packetStatus(packetId));
                case "get_red_status":
                    return packetStatus(required(data, "packet_id"));
                case "send_point":
                    required(data, "action_num");
                    return result(true);
                case "send_complaint":
                    required(data, "complainType");
                    return result(true);
                default:
                    throw new ModuleException(CODE_UNKNOWN_FUNCTION, "RCSCMCCEngine has no " + function);
            }
        } catch (JSONException exception) {
            throw new ModuleException(CODE_BAD_REQUEST, exception.getMessage());
        }
    }

    private static JSONObject result(Object value) throws JSONException {
        return new JSONObject().put("result", value);
    }

    private static String required(JSONObject data, String key) throws ModuleException {
        String value = data.optString(key);
        if (TextUtils.isEmpty(value))
            throw new ModuleException(CODE_BAD_REQUEST, key + " is empty");
        return value;
    }

    private static String queryMessage(String url) throws ModuleException {
        HttpResponse response = new HttpRequest(url, RequestMethod.GET).execute();
        if (response.responseCode() == -1)
            throw new ModuleException(CODE_NO_ANSWER, "no answer from " + url);
        if (response.responseCode() != 200)
            throw new ModuleException(response.responseCode(), "short link " + url + " failed");
        return response.body();
    }

    private static String appendToken(String url, String simId) {
        String token = CipherUtils.md5(url + "|" + (simId == null ? "" : simId));
        return url + (url.contains("?") ? "&" : "?") + "token=" + token;
    }

    private JSONObject packetStatus(String packetId) throws JSONException {
        String state = packetStates.get(packetId);
        return new JSONObject().put("packet_id", packetId).put("status", state == null ? "unopened" : state);
    }
}
