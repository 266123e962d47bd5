package com.xy.bizport.sdk.publicinfo;

import com.xy.bizport.androidcommon.http.RequestMethod;
import com.xy.bizport.androidcommon.http.body.JSONBody;
import com.xy.bizport.androidcommon.route.RouteCallback;
import com.xy.bizport.sdk.Schedulers;
import com.xy.bizport.sdk.annotation.Component;
import com.xy.bizport.sdk.annotation.Route;
import com.xy.bizport.sdk.internal.net.JSONResponse;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.internal.service.SDKHttpRequestV2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Answers public info from its memory cache, else from the server on the net scheduler.
 */
@Component
public class PublicInfoServiceImpl {

    private static final String URL_QUERY = "/publicinfo/query";
    private static final int CODE_QUERY_FAILED = 205;

    /**
     * Keyed by the number exactly as passed. Only numbers the server knows are kept.
     */
    private final Map<String, JSONObject> infoCache = new ConcurrentHashMap<>();

    public PublicInfoServiceImpl(SDKContext context) {
    }

    @Route(PublicInfoService.PATH_QUERY_INFO)
    public void queryInfoByNumber(JSONObject data, Map<String, String> extend,
                                  final RouteCallback<JSONObject> callback) {
        // A missing phone_number reads as "".
        final String number = data.optString(PublicInfoService.KEY_PHONE_NUMBER);
        JSONObject info = infoCache.get(number);
        // These answers come on the calling thread. A cache-only miss answers 0 with null.
        if (info != null || extend.containsKey(PublicInfoService.EXT_INFO_FROM_CACHE)) {
            callback.call(0, "", info);
            return;
        }

        Schedulers.net().execute(new Runnable() {
            @Override
            public void run() {
                SDKHttpRequestV2 request = new SDKHttpRequestV2(URL_QUERY, RequestMethod.POST);
                JSONBody body = new JSONBody();
                body.put(PublicInfoService.KEY_PHONE_NUMBER, number);
                request.setBody(body);

                JSONResponse response = JSONResponse.from(request.execute());
                // Covers a non-200 status, a non-zero code and a body that is not JSON.
                if (!response.isSuccess()) {
                    callback.call(CODE_QUERY_FAILED, "public info query failed for " + number, null);
                    return;
                }
                JSONObject info = response.body();
                // An empty data object means unknown: it is answered 0 with null and not cached,
                // so the next query asks the server again.
                if (info.length() == 0) {
                    callback.call(0, "", null);
                    return;
                }
                infoCache.put(number, info);
                callback.call(0, "", info);
            }
        });
    }
}
