/*
 * Common surface over one database connection: the SQLiteDatabase calls the DAOs need, plus a
 * schema cache per connection. open returns the wrapper to use afterwards, and QMDatabase keeps
 * that returned object.
 */
package com.dralatix.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.dralatix.core.QMContext;

import java.util.Hashtable;
import java.util.List;

/**
 * A database connection, opened with a key, and a cache of its tables' columns.
 */
public interface IDatabaseWrapper {

    /**
     * flags are SQLiteDatabase open flags, such as OPEN_READWRITE in QMDatabase. The key comes
     * from QMDatabaseEncryptionHelper when encryption is on.
     */
    IDatabaseWrapper open(Context context, String dbPath, String key, int flags);

    boolean isOpen();

    long insert(String table, String nullColumnHack, ContentValues values);

    long replace(String table, String nullColumnHack, ContentValues values);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    void beginTransaction();

    boolean inTransaction();

    void setTransactionSuccessful();

    boolean yieldIfContendedSafely();

    boolean yieldIfContendedSafely(long sleepAfterYieldDelay);

    void endTransaction();

    Cursor rawQuery(String sql, String[] selectionArgs);

    void execSQL(String sql);

    /**
     * Only the bound form declares a checked exception, so callers such as LastServerUpdateDAOImpl
     * must catch it.
     */
    void execSQL(String sql, Object[] bindArgs) throws Exception;

    void close();

    /**
     * @return table name to (column name to declared type) for every table
     */
    Hashtable<String, Hashtable<String, String>> parseTables(QMContext qmContext);

    /**
     * @return column name to declared type for one table
     */
    Hashtable<String, String> getTable(QMContext qmContext, String tableName);

    List<Pair<String, String>> getAttachedDbs();
}
