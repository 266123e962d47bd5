/*
 * Reads and writes cached parse results in tb_rcs_cache through a single RCSCacheDao: lookup by
 * MD5, paging per phone number, upsert, and batch deletion by message id.
 */
package com.xy.bizport.sdk.rcs.repository;

import android.util.Log;

import com.xy.bizport.androidcommon.db.QueryBuilder;
import com.xy.bizport.androidcommon.db.criteria.Criteria;
import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.sdk.rcs.dao.RCSCacheDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RCSCacheRepository {

    private RCSCacheDao cacheDao;

    public RCSCacheRepository() {
        cacheDao = new RCSCacheDao();
    }

    public JSONObject findByMD5(String md5) {
        // MD5 is the table's primary key, so this looks up exactly one row by id.
        return cacheDao.findById(md5);
    }

    public List<JSONObject> queryPage(String phoneNumber, int offset, int limit) {
        // Newest first by receivedAt. For example, offset 20 with limit 10 returns the 21st to
        // 30th most recent rows for that number.
        QueryBuilder builder = new QueryBuilder()
                .where(Criteria.equals(RCSCacheDao.PHONE_NUMBER, phoneNumber))
                .descWith(RCSCacheDao.RECEIVED_AT)
                .limit(limit, offset);
        return cacheDao.query(builder);
    }

    /**
     * Inserts or updates the row. Any exception is logged and reported as false.
     */
    public boolean save(JSONObject model) {
        try {
            cacheDao.insertOrUpdate(model);
            return true;
        }
        catch (Exception e) {
            LogManager.e("BIZPORT", "RCSCacheRepository.save exception: %s", Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Deletes every row matching each message id inside one transaction. If any delete throws,
     * setTransactionSuccessful is skipped before endTransaction runs in finally, and the exception
     * is only logged.
     */
    public void delete(JSONArray messageIds)
    {
        try {
            cacheDao.beginTransaction();
            for (int i = 0; i < messageIds.length(); i++)
            {
                String messageId = messageIds.optString(i);
                cacheDao.delete(Criteria.equals(RCSCacheDao.MESSAGE_ID, messageId));
            }
            cacheDao.setTransactionSuccessful();
        }
        catch (Exception e) {
            LogManager.e("BIZPORT", "RCSCacheRepository.deleteByMD5 exception: %s", Log.getStackTraceString(e));
        }
        finally {
            cacheDao.endTransaction();
        }
    }
}
