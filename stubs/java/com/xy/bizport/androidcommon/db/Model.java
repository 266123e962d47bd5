/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a row held as a JSON record (the record given
 * is kept, not copied).
 */
package com.xy.bizport.androidcommon.db;

import org.json.JSONException;
import org.json.JSONObject;

public class Model {

    protected JSONObject record;

    public Model() {
        this(new JSONObject());
    }

    public Model(JSONObject record) {
        this.record = record;
    }

    public void put(String key, Object value) {
        try {
            record.put(key, value);
        } catch (JSONException ignore) {
        }
    }

    public JSONObject toJSON() {
        return record;
    }
}
