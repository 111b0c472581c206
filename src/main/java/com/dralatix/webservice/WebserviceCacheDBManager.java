/*
 * Keeps at most one open handle to the WebserviceCache SQLite file. getDB opens or creates it
 * lazily, and resetDB deletes the file so the next getDB starts empty.
 */
package com.dralatix.webservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import javax.inject.Inject;

/**
 * The database that caches webservice answers.
 */
public class WebserviceCacheDBManager {

    private static final String DB_NAME = "WebserviceCache";

    private final Context mContext;
    private SQLiteDatabase mDb;

    @Inject
    public WebserviceCacheDBManager(Context context) {
        mContext = context;
    }

    /**
     * Deletes the cache database.
     */
    public void resetDB() {
        if (mDb != null) {
            // Closing and nulling first makes the next getDB open a fresh file instead of
            // returning a closed handle.
            mDb.close();
            mDb = null;
        }
        mContext.deleteDatabase(DB_NAME);
    }

    /**
     * @return the cache database, opened (and made) when it is not open
     */
    public SQLiteDatabase getDB() {
        if (mDb == null) {
            mDb = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return mDb;
    }
}
