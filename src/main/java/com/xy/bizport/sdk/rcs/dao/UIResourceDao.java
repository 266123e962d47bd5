/*
 * Defines tb_ui_resource, whose key names also serve as the JSON field names in UI resource
 * request and reply bodies.
 */
package com.xy.bizport.sdk.rcs.dao;

import com.xy.bizport.androidcommon.db.BaseDao;
import com.xy.bizport.androidcommon.db.DatabaseManager;
import com.xy.bizport.androidcommon.db.generator.IntegerColumn;
import com.xy.bizport.androidcommon.db.generator.TextColumn;
import com.xy.bizport.sdk.internal.RCSDatabaseManager;

public class UIResourceDao extends BaseDao {

    public static final String KEY_CODE         = "code";
    public static final String KEY_SERVICE_TYPE = "serviceType";
    /**
     * The category column is named "type". Its values are CAT_LAYOUT or CAT_STYLE.
     */
    public static final String KEY_CATEGORY     = "type";
    public static final String KEY_URL          = "url";
    public static final String KEY_MD5          = "md5";
    public static final String KEY_VERSION      = "v";

    /**
     * 0 (the column default) or 1. UIResourceRepository.queryPartialResources selects the rows
     * still at 0.
     */
    public static final String KEY_RES_DOWNLOADED = "resDownloaded";

    public static final String CAT_LAYOUT = "layout";
    public static final String CAT_STYLE  = "style";

    public UIResourceDao() {
        super(RCSDatabaseManager.getInstance(), "tb_ui_resource");
    }

    @Override
    protected int getTableVersion() {
        return 1;
    }

    @Override
    protected void createTable(DatabaseManager databaseManager, int oldVersion) throws Exception {
        // A generated id is the key, so the uniqueness of code, service type and category rests on
        // the repository's update selections.
        table.addColumn(new IntegerColumn("id").autoIncrement().primaryKey());
        table.addColumn(new TextColumn(KEY_CODE));
        table.addColumn(new TextColumn(KEY_SERVICE_TYPE));
        table.addColumn(new TextColumn(KEY_CATEGORY));
        table.addColumn(new TextColumn(KEY_URL));
        table.addColumn(new TextColumn(KEY_MD5));
        table.addColumn(new TextColumn(KEY_VERSION));
        table.addColumn(new IntegerColumn(KEY_RES_DOWNLOADED).defaultValue(0L));

        if (oldVersion == 0) {
            databaseManager.execSQL(table.buildTableSQL());
        }
    }
}
