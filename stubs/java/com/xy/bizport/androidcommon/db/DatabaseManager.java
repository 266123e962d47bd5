/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: one SQLite database, opened on first use.
 */
package com.xy.bizport.androidcommon.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseManager {

    private SQLiteDatabase database;

    protected abstract SQLiteDatabase createDatabase();

    public abstract String getName();

    public abstract int getVersion();

    public synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen())
            database = createDatabase();
        return database;
    }

    public void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }
}
