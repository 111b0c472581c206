/*
 * Lists the quick events a container holds. getListingData runs one query over SnapAppDB, and init
 * turns a row of that cursor into a model object, so both are used with the same cursor.
 */
package com.dralatix.core.data.dao;

import android.database.Cursor;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.data.model.QMMyContainerQuickEvent;
import com.dralatix.core.database.QMDatabaseManager;

/**
 * Reads the container's quick events from the MyContainerQuickEvent table of its SnapAppDB.
 */
public class MyContainerQuickEventDAO {

    private final QMDBContext mDBContext;
    private final QMDatabaseManager mDatabaseManager;

    public MyContainerQuickEventDAO(QMContext qmContext, QMDatabaseManager databaseManager) {
        mDBContext = new QMDBContext(qmContext.getAppId(), "");
        mDatabaseManager = databaseManager;
    }

    /**
     * The caller owns the returned cursor and must close it. The column order appId, uuid is what
     * init reads by index 0 and 1.
     */
    public Cursor getListingData() {
        return mDatabaseManager.getQMDatabase(mDBContext, "SnapAppDB").getDb()
                .rawQuery("SELECT appId, uuid FROM MyContainerQuickEvent", null);
    }

    /**
     * @return the quick event at that position of the cursor
     */
    public QMMyContainerQuickEvent init(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        return new QMMyContainerQuickEvent(cursor.getString(0), cursor.getString(1));
    }
}
