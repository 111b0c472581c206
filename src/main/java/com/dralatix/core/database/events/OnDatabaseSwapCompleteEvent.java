/*
 * Carries, unchanged after construction, the context whose database was replaced and the name of
 * that database, so a receiver can tell which quick event and which file were affected.
 */
package com.dralatix.core.database.events;

import com.dralatix.core.data.QMDBContext;

/**
 * Posted when a downloaded database has replaced the live one.
 */
public class OnDatabaseSwapCompleteEvent {

    private final QMDBContext mDBContext;
    private final String mDatabaseName;

    public OnDatabaseSwapCompleteEvent(QMDBContext dbContext, String databaseName) {
        mDBContext = dbContext;
        mDatabaseName = databaseName;
    }

    public QMDBContext getDBContext() {
        return mDBContext;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }
}
