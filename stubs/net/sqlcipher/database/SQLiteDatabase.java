/*
 * Stand-in for SQLCipher for Android's SQLiteDatabase, whose native libraries load only on
 * Android. It holds only the members that the app calls and hands each one on to Android's own
 * android.database.sqlite.SQLiteDatabase. The key is taken and not used: nothing is encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * A database opened through Android's SQLite, with SQLCipher's open methods.
 */
public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    private final android.database.sqlite.SQLiteDatabase mDb;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * Nothing to load: Android's SQLite is already there.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return openDatabase(path, password, factory, flags, null);
    }

    /**
     * Opens the file with the flags above, which are Android's, calling the hook's preKey and
     * postKey around the open.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
            SQLiteDatabaseHook hook) {
        try {
            SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
            if (hook != null) {
                // Both hook methods run after the plain open, one right after the other, with no
                // key step between them. In SQLCipher, preKey runs before the key is applied and
                // postKey after it, so code in preKey here sees a database that is already fully
                // open.
                hook.preKey(db);
                hook.postKey(db);
            }
            return db;
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void rawExecSQL(String sql) {
        mDb.execSQL(sql);
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return mDb.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(table, values, whereClause, whereArgs);
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public boolean inTransaction() {
        return mDb.inTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public boolean yieldIfContendedSafely() {
        return mDb.yieldIfContendedSafely();
    }

    public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
        return mDb.yieldIfContendedSafely(sleepAfterYieldDelay);
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDb.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        mDb.execSQL(sql, bindArgs);
    }

    public void close() {
        mDb.close();
    }
}
