package com.xy.bizport.sdk.internal.net;

import com.xy.bizport.androidcommon.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's answer: {"code": 0, "data": ...}.
 */
public class JSONResponse {

    private final int responseCode;
    private final JSONObject json;

    private JSONResponse(int responseCode, JSONObject json) {
        this.responseCode = responseCode;
        this.json = json;
    }

    public static JSONResponse from(HttpResponse response) {
        JSONObject json;
        try {
            json = new JSONObject(response.body());
        } catch (JSONException exception) {
            // A body that is not a JSON object leaves no "code", so isSuccess is false.
            json = new JSONObject();
        }
        return new JSONResponse(response.responseCode(), json);
    }

    public boolean isSuccess() {
        // Needs both HTTP 200 and a "code" of 0; a missing code counts as -1.
        return responseCode == 200 && json.optInt("code", -1) == 0;
    }

    public JSONObject body() {
        JSONObject data = json.optJSONObject("data");
        // Never null: a missing or non-object "data" gives an empty object.
        return data != null ? data : new JSONObject();
    }

    public JSONArray arrayBody() {
        JSONArray data = json.optJSONArray("data");
        return data != null ? data : new JSONArray();
    }
}
