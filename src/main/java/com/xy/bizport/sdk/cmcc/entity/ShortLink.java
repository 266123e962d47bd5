/*
 * Wraps one short-link JSON record, writing each field under the ShortLinkDao column names so the
 * record can be stored by ShortLinkRepository unchanged. The getters use optString and optInt, so
 * a missing field reads as an empty string or 0.
 */
package com.xy.bizport.sdk.cmcc.entity;

import com.xy.bizport.androidcommon.db.Model;
import com.xy.bizport.sdk.cmcc.dao.ShortLinkDao;

import org.json.JSONObject;

public class ShortLink extends Model {

    public ShortLink(JSONObject record) {
        super(record);
    }

    /**
     * Phone number and received time are left unset here and are filled later through their
     * setters.
     */
    public ShortLink(String url, int code, String content) {
        put(ShortLinkDao.URL, url);
        put(ShortLinkDao.CODE, code);
        put(ShortLinkDao.CONTENT, content);
    }

    public void setPhoneNumber(String phoneNumber) {
        put(ShortLinkDao.PHONE_NUMBER, phoneNumber);
    }

    public void setContent(String content) {
        put(ShortLinkDao.CONTENT, content);
    }

    public void setCode(int code) {
        put(ShortLinkDao.CODE, code);
    }

    public void setURL(String url) {
        put(ShortLinkDao.URL, url);
    }

    public void setReceivedAt(long value) {
        put(ShortLinkDao.RECEIVED_AT, value);
    }

    public String getPhoneNumber() {
        return record.optString(ShortLinkDao.PHONE_NUMBER);
    }

    public String getURL() {
        return record.optString(ShortLinkDao.URL);
    }

    public String getContent() {
        return record.optString(ShortLinkDao.CONTENT);
    }

    /**
     * A nonzero code means the content still has to be requested; queryFailedLinks returns exactly
     * these rows, while queryLinks lists only code-0 rows.
     */
    public boolean needRequestContent() {
        return getCode() != 0;
    }

    public int getCode() {
        return this.record.optInt(ShortLinkDao.CODE);
    }
}
