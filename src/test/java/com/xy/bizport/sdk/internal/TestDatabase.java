package com.xy.bizport.sdk.internal;

/**
 * Each test gets a fresh app folder, so the database singleton is closed and dropped after a test.
 */
public class TestDatabase {
    public static void reset() {
        // Close before dropping the singleton, or the old database stays open with nothing left to
        // close it.
        RCSDatabaseManager.getInstance().getDatabase().close();
        RCSDatabaseManager.nullInstance();
    }
}
