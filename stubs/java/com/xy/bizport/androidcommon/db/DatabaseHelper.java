/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: opens the manager's database under its name and
 * version; the tables are made by the DAOs.
 */
package com.xy.bizport.androidcommon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, DatabaseManager manager) {
        super(context, manager.getName(), null, manager.getVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
