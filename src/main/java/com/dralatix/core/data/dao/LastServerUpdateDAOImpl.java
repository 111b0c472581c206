/*
 * Stores last-update timestamps as rows of the quick event's ConferenceDB and replaces any row
 * with the same object id, type and locale. The locale used for opening and logging is taken once,
 * at construction.
 */
package com.dralatix.core.data.dao;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.IDatabaseWrapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Keeps the last server updates in the LastServerUpdate table of the quick event's ConferenceDB.
 */
public class LastServerUpdateDAOImpl implements LastServerUpdateDAO {

    private final QMDBContext mDBContext;
    private final QMDatabaseManager mDatabaseManager;

    public LastServerUpdateDAOImpl(QMContext qmContext, QMLocaleAccessor qmLocaleAccessor, QMDatabaseManager databaseManager) {
        mDBContext = new QMDBContext(qmContext.getAppId(), qmLocaleAccessor.getLocale());
        mDatabaseManager = databaseManager;
    }

    @Override
    public void clearTable() {
        // Removes the rows of every object, type and locale. Nothing here catches a failure,
        // unlike in setLastServerUpdate.
        getDb().execSQL("DELETE FROM LastServerUpdate");
    }

    @Override
    public void setLastServerUpdate(String objectId, String type, String locale, long timestamp) {
        IDatabaseWrapper db = getDb();
        try {
            // IS rather than = lets a null objectId or locale match a stored null, because in SQL
            // NULL = NULL is not true. Deleting first keeps at most one row per key.
            db.execSQL("DELETE FROM LastServerUpdate WHERE objectId IS ? AND type = ? AND locale IS ?",
                    new Object[] {objectId, type, locale});
            db.execSQL("INSERT INTO LastServerUpdate (objectId, type, locale, timestamp) VALUES (?, ?, ?, ?)",
                    new Object[] {objectId, type, locale, timestamp});
        } catch (Exception e) {
            // Failures are only logged at debug level and never reach the caller.
            QL.with(mDBContext, this).d("Unable to set last server update: " + type, e);
        }
    }

    private IDatabaseWrapper getDb() {
        return mDatabaseManager.getQMDatabase(mDBContext, "ConferenceDB").getDb();
    }
}
