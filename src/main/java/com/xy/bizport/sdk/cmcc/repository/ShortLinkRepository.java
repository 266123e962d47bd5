/*
 * Gives URL-keyed access to stored short links through one ShortLinkDao, passing raw JSONObject
 * records in and out. Code-0 links are paged per phone number with the newest first, while links
 * with a nonzero code received in the last seven days are fetched as a separate list. save and
 * deleteByURL catch every exception, log its stack trace and report the outcome as a boolean
 * instead of throwing.
 */
package com.xy.bizport.sdk.cmcc.repository;

import android.util.Log;

import com.xy.bizport.androidcommon.db.QueryBuilder;
import com.xy.bizport.androidcommon.db.criteria.Criteria;
import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.sdk.cmcc.dao.ShortLinkDao;

import java.util.List;

import org.json.JSONObject;

public class ShortLinkRepository {

    private ShortLinkDao shortLinkDao;
    public ShortLinkRepository() {
        shortLinkDao = new ShortLinkDao();
    }

    public JSONObject findByURL(String url) {
        return this.shortLinkDao.findById(url);
    }

    /**
     * The cutoff is now minus 7 × 24 × 3600 × 1000 = 604,800,000 ms; the 1000L makes the final
     * product a long. A row qualifies only if its code is not 0 and its receivedAt is strictly
     * later than that cutoff.
     */
    public List<JSONObject> queryFailedLinks() {
        return this.shortLinkDao.query(Criteria.notEquals(ShortLinkDao.CODE, 0)
                .and(Criteria.greater(ShortLinkDao.RECEIVED_AT, System.currentTimeMillis() - 7 * 24 * 3600 * 1000L)));
    }

    /**
     * Rows are sorted by receivedAt descending before limit and offset are applied, so an offset
     * of 0 starts at the most recently received code-0 link for that phone number.
     */
    public List<JSONObject> queryLinks(String phoneNumber, int offset, int limit) {
        QueryBuilder builder = new QueryBuilder()
                .where(Criteria.equals(ShortLinkDao.CODE, 0)
                        .and(Criteria.equals(ShortLinkDao.PHONE_NUMBER, phoneNumber)))
                .descWith(ShortLinkDao.RECEIVED_AT)
                .limit(limit, offset);
        return this.shortLinkDao.query(builder);
    }

    public boolean deleteByURL(String url) {
        boolean result;
        try {
            shortLinkDao.deleteById(url);
            result = true;
        } catch (Exception e) {
            LogManager.e("BIZPORT", "ShortLinkRepository.deleteByURL exception: %s", Log.getStackTraceString(e));
            result = false;
        }
        return result;
    }

    public boolean save(JSONObject shortLink) {
        boolean result;
        try {
            // Any exception from the DAO becomes false here, so callers must check the returned
            // value to learn whether the record was stored.
            shortLinkDao.insertOrUpdate(shortLink);
            result = true;
        } catch (Exception e) {
            LogManager.e("BIZPORT", "ShortLinkRepository.save exception: %s", Log.getStackTraceString(e));
            result = false;
        }
        return result;
    }
}
