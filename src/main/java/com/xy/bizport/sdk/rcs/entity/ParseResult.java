/*
 * Wraps one cached parse outcome as a JSON record keyed by RCSCacheDao columns, holding a code, a
 * description or a result object, and the phone number and message id.
 */
package com.xy.bizport.sdk.rcs.entity;

import com.xy.bizport.androidcommon.db.Model;
import com.xy.bizport.sdk.rcs.dao.RCSCacheDao;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseResult extends Model {

    /**
     * Builds the object from a stored row, where the result is text. That text is parsed back into
     * a JSONObject, and if it is not valid JSON the exception is ignored and the original value
     * stays.
     */
    public ParseResult(JSONObject record) {
        super(record);
        try {
            JSONObject result = new JSONObject(record.optString(RCSCacheDao.RESULT));
            put(RCSCacheDao.RESULT, result);
        }
        catch (JSONException ignore) {
        }
    }

    public ParseResult(int code, String description) {
        setCode(code);
        setDescription(description);
    }

    public ParseResult(int code, JSONObject result) {
        setCode(code);
        setResult(result);
    }

    public void setMD5(String md5) {
        put(RCSCacheDao.MD5, md5);
    }

    public void setReceivedAt(long receivedAt) {
        put(RCSCacheDao.RECEIVED_AT, receivedAt);
    }

    public void setCode(int code) {
        put(RCSCacheDao.CODE, code);
    }

    public int getCode() {
        // optInt gives 0 when no code is set.
        return record.optInt(RCSCacheDao.CODE);
    }

    public void setDescription(String description) {
        put(RCSCacheDao.DESC, description);
    }

    public String getDescription() {
        return record.optString(RCSCacheDao.DESC);
    }

    public void setResult(JSONObject result) {
        put(RCSCacheDao.RESULT, result);
    }

    public JSONObject getResult() {
        return record.optJSONObject(RCSCacheDao.RESULT);
    }

    /**
     * Also copies the number into the result as EXT_phone_number, but only if a result object is
     * already set, so setResult must come first.
     */
    public void setPhoneNumber(String phoneNumber) {
        put(RCSCacheDao.PHONE_NUMBER, phoneNumber);
        setToResult("EXT_phone_number", phoneNumber);
    }

    public String getPhoneNumber() {
        return record.optString(RCSCacheDao.PHONE_NUMBER);
    }

    public void setMessageId(String messageId) {
        put(RCSCacheDao.MESSAGE_ID, messageId);
        setToResult("EXT_message_id", messageId);
    }

    public String getMessageId() {
        return record.optString(RCSCacheDao.MESSAGE_ID);
    }

    /**
     * Does nothing when there is no result object. JSON errors from put are ignored.
     */
    private void setToResult(String key, String value) {
        JSONObject result = getResult();
        if (result != null) {
            try {
                result.put(key, value);
            }
            catch (JSONException ignore) {
            }
        }
    }
}
