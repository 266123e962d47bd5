/*
 * Defines the tb_short_link table in the RCS database, keyed by a non-null text URL with phone
 * number, content, integer code and received-at columns. createTable rebuilds the column list on
 * every call but runs the CREATE statement only when oldVersion is 0, so an existing version-1
 * table is left untouched.
 */
package com.xy.bizport.sdk.cmcc.dao;

import com.xy.bizport.androidcommon.db.BaseDao;
import com.xy.bizport.androidcommon.db.DatabaseManager;
import com.xy.bizport.androidcommon.db.generator.IntegerColumn;
import com.xy.bizport.androidcommon.db.generator.TextColumn;
import com.xy.bizport.sdk.internal.RCSDatabaseManager;

public class ShortLinkDao extends BaseDao {

    public static final String URL = "url";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String CONTENT = "content";
    public static final String CODE = "code";
    public static final String RECEIVED_AT = "receivedAt";

    public ShortLinkDao() {
        super(RCSDatabaseManager.getInstance(), "tb_short_link");
    }

    @Override
    protected int getTableVersion() {
        return 1;
    }

    /**
     * The columns are added even when no SQL is executed, so `table` always describes the full
     * schema before anything is built from it.
     */
    protected void createTable(DatabaseManager db, int oldVersion) throws Exception {

        // version 1
        table.addColumn(new TextColumn(URL).primaryKey().notNull());
        table.addColumn(new TextColumn(PHONE_NUMBER));
        table.addColumn(new TextColumn(CONTENT));
        table.addColumn(new IntegerColumn(CODE));
        table.addColumn(new IntegerColumn(RECEIVED_AT));

        if (oldVersion == 0) {
            db.execSQL(table.buildTableSQL());
        }
    }
}
