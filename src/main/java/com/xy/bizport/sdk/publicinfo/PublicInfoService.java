package com.xy.bizport.sdk.publicinfo;

import com.xy.bizport.androidcommon.route.RouteException;
import com.xy.bizport.sdk.BizportSDK;
import com.xy.bizport.sdk.ExportedService;
import com.xy.bizport.sdk.internal.service.SDKHttpRequestV2;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Public account information (name, colours, logos) of a sender number.
 */
public class PublicInfoService {

    public static final String PATH_QUERY_INFO = "publicinfo/query";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    /**
     * 只从缓存查询
     */
    public static final String EXT_INFO_FROM_CACHE = "INFO_FROM_CACHE";

    private static final String URL_LOGO = "/publicinfo/logo/";

    /**
     * The number's info, or null when it is unknown (or not cached, with INFO_FROM_CACHE).
     */
    public static JSONObject queryInfoByNumber(String number, Map<String, String> extend)
            throws RouteException, TimeoutException {
        // Blocks until the route answers or the timeout passes (SYNC_CALL_TIMEOUT in extend, else
        // 10 s). A failed query, code 205, throws RouteException.
        JSONObject data = ExportedService.buildParams(KEY_PHONE_NUMBER, number);
        return ExportedService.nav(PATH_QUERY_INFO, data, extend);
    }

    public static String completeLogoURL(String logoName, Map<String, String> extend) {
        // A logo "a.png" gives the server URL + "/publicinfo/logo/a.png".
        return BizportSDK.getSDKContext().getString(SDKHttpRequestV2.SERVER_URL) + URL_LOGO + logoName;
    }
}
