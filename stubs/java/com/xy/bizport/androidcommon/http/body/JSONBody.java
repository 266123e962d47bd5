/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a JSON request body.
 */
package com.xy.bizport.androidcommon.http.body;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBody {

    private final JSONObject json = new JSONObject();

    public JSONBody put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException exception) {
            throw new IllegalArgumentException(exception);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
