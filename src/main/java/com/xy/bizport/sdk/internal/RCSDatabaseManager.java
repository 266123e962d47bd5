/*
 * Provides one process-wide DatabaseManager for the RCS SDK, created lazily under double-checked
 * locking. Its createDatabase opens a writable database through DatabaseHelper with the SDK
 * application context, using the name and version this class reports.
 */
package com.xy.bizport.sdk.internal;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xy.bizport.androidcommon.db.DatabaseHelper;
import com.xy.bizport.androidcommon.db.DatabaseManager;
import com.xy.bizport.sdk.BizportSDK;

public class RCSDatabaseManager extends DatabaseManager {

    /**
     * Volatile, so the double-checked lock in getInstance never hands another thread a half-built
     * manager.
     */
    private static volatile RCSDatabaseManager instance;
    public static RCSDatabaseManager getInstance() {

        if (instance == null) {
            synchronized (RCSDatabaseManager.class) {
                if (instance == null) {
                    instance = new RCSDatabaseManager();
                }
            }
        }

        return instance;
    }

    /**
     * Drops the singleton so the next getInstance call builds a new manager; this method does
     * nothing else.
     */
    static void nullInstance() {
        instance = null;
    }

    private RCSDatabaseManager() {
    }

    @Override
    protected SQLiteDatabase createDatabase() {
        SQLiteOpenHelper helper = new DatabaseHelper(BizportSDK.getApplicationContext(), this);
        return helper.getWritableDatabase();
    }

    @Override
    public String getName() {
        return "rcssdk.db";
    }

    @Override
    public int getVersion() {
        return 1;
    }

}
