/*
 * Wraps a UI resource row and turns it into a local path: layouts are named by code and service
 * type, and styles by the last segment of their URL.
 */
package com.xy.bizport.sdk.rcs.entity;

import com.xy.bizport.androidcommon.db.Model;
import com.xy.bizport.sdk.rcs.dao.UIResourceDao;

import org.json.JSONObject;

public class UIResource extends Model {

    public UIResource(JSONObject record) {
        super(record);
    }

    public UIResource(String code, String serviceType, String category) {
        put(UIResourceDao.KEY_CODE, code);
        put(UIResourceDao.KEY_SERVICE_TYPE, serviceType);
        put(UIResourceDao.KEY_CATEGORY, category);
    }

    public void setDownloaded(boolean downloaded) {
        put(UIResourceDao.KEY_RES_DOWNLOADED, downloaded ? 1 : 0);
    }

    public String getResourceURL() {
        return record.optString(UIResourceDao.KEY_URL);
    }

    /**
     * A layout with code "A1" and service type "menu" gives "A1_menu". A style URL "res/x/a.css"
     * gives "style/a.css". A URL with no "/" is used whole, because lastIndexOf returns -1 and
     * adding 1 gives 0.
     */
    public String getResourcePath() {
        if (isLayout()) {
            return getLayoutId(getResourceCode(), getServiceType());
        }
        final String resourceURL = getResourceURL();
        final String resourceName = resourceURL.substring(resourceURL.lastIndexOf("/") + 1);
        return UIResourceDao.CAT_STYLE + "/" + resourceName;
    }

    public boolean isLayout() {
        return UIResourceDao.CAT_LAYOUT.equals(record.optString(UIResourceDao.KEY_CATEGORY));
    }

    public String getResourceCode() {
        return record.optString(UIResourceDao.KEY_CODE);
    }

    public String getServiceType() {
        return record.optString(UIResourceDao.KEY_SERVICE_TYPE);
    }

    public static String getLayoutId(String code, String serviceType) {
        return code + "_" + serviceType;
    }
}
