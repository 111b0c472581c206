/*
 * Builds the string that identifies a database by app id and name: app id A with ConferenceDB
 * gives A/ConferenceDB.
 */
package com.dralatix.core.database;

import com.dralatix.core.data.QMDBContext;

/**
 * Database helpers.
 */
public class QMDatabaseUtility {

    /**
     * @return one key per app id and database name, whatever the locale
     */
    public static String getDatabaseKey(QMDBContext dbContext, String dbName) {
        return dbContext.getAppId() + "/" + dbName;
    }
}
