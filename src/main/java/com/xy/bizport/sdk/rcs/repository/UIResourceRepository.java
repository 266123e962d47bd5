/*
 * Stores UI resource entries in tb_ui_resource through a single UIResourceDao. It provides the
 * not-yet-downloaded rows, the highest version and batch or single upserts, each upsert logging
 * its failure and returning false.
 */
package com.xy.bizport.sdk.rcs.repository;

import android.util.Log;

import com.xy.bizport.androidcommon.db.criteria.Criteria;
import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.sdk.rcs.dao.UIResourceDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIResourceRepository {

    private UIResourceDao resourceDao = new UIResourceDao();

    public List<JSONObject> queryPartialResources() {
        // Rows whose downloaded flag is still at its default of 0.
        return resourceDao.query(Criteria.equals(UIResourceDao.KEY_RES_DOWNLOADED, 0));
    }

    public String getMaxVersion() {
        // Gives the largest stored value of the "v" column, which the update task sends as its
        // next request version.
        return resourceDao.maxString(UIResourceDao.KEY_VERSION);
    }

    public boolean saveResources(JSONArray models) {
        // Existing rows are matched on category, code and service type, written as "?"
        // placeholders rather than fixed values, and the whole array goes to insertOrUpdate in one
        // call.
        final Criteria selection = Criteria
                .equals(UIResourceDao.KEY_CATEGORY, "?")
                .and(Criteria.equals(UIResourceDao.KEY_CODE, "?"))
                .and(Criteria.equals(UIResourceDao.KEY_SERVICE_TYPE, "?"));
        try {
            resourceDao.insertOrUpdate(models, selection);
            return true;
        }
        catch (Exception e) {
            LogManager.e("BIZPORT", "UIResourceRepository.saveResources exception: %s", Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * The same as the array overload, but for a List of models.
     */
    public boolean saveResources(List<JSONObject> models) {
        final Criteria selection = Criteria
                .equals(UIResourceDao.KEY_CATEGORY, "?")
                .and(Criteria.equals(UIResourceDao.KEY_CODE, "?"))
                .and(Criteria.equals(UIResourceDao.KEY_SERVICE_TYPE, "?"));
        try {
            resourceDao.insertOrUpdate(models, selection);
            return true;
        }
        catch (Exception e) {
            LogManager.e("BIZPORT", "UIResourceRepository.saveResources exception: %s", Log.getStackTraceString(e));
        }

        return false;
    }

    public boolean saveResource(JSONObject model) {
        // Matches only on category and code, so this upsert ignores the service type that the
        // batch versions also compare.
        final Criteria selection = Criteria
                .equals(UIResourceDao.KEY_CATEGORY, "?")
                .and(Criteria.equals(UIResourceDao.KEY_CODE, "?"));
        try {
            resourceDao.insertOrUpdate(model, selection);
            return true;
        }
        catch (Exception e) {
            LogManager.e("BIZPORT", "UIResourceRepository.saveResources exception: %s", Log.getStackTraceString(e));
        }

        return false;
    }
}
