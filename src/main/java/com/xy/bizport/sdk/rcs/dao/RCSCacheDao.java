/*
 * Defines tb_rcs_cache, one row per cached parse result, keyed by MD5 and holding the phone
 * number, message id, receive time, code, description and result text.
 */
package com.xy.bizport.sdk.rcs.dao;

import com.xy.bizport.androidcommon.db.BaseDao;
import com.xy.bizport.androidcommon.db.DatabaseManager;
import com.xy.bizport.androidcommon.db.generator.IntegerColumn;
import com.xy.bizport.androidcommon.db.generator.TextColumn;
import com.xy.bizport.sdk.internal.RCSDatabaseManager;

public class RCSCacheDao extends BaseDao {

    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String MESSAGE_ID   = "messageId";

    public static final String MD5 = "md5";

    public static final String RECEIVED_AT = "receivedAt";
    public static final String CODE        = "code";
    public static final String DESC        = "desc";
    public static final String RESULT      = "result";

    public RCSCacheDao() {
        super(RCSDatabaseManager.getInstance(), "tb_rcs_cache");
    }

    @Override
    protected int getTableVersion() {
        return 1;
    }

    @Override
    protected void createTable(DatabaseManager databaseManager, int oldVersion) throws Exception {
        table.addColumn(new TextColumn(MD5).primaryKey().notNull());
        table.addColumn(new TextColumn(PHONE_NUMBER).notNull());
        table.addColumn(new TextColumn(MESSAGE_ID).notNull());
        table.addColumn(new IntegerColumn(RECEIVED_AT));
        table.addColumn(new TextColumn(CODE));
        table.addColumn(new TextColumn(DESC));
        table.addColumn(new TextColumn(RESULT));

        if (oldVersion == 0) {
            databaseManager.execSQL(table.buildTableSQL());
        }
    }
}
