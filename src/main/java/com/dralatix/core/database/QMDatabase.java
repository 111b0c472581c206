/*
 * Opens one named database of a quick event at construction and wraps the connection. initDb then
 * creates the tables the DAOs need and caches the schema. Callers reach the connection through
 * getDb, and close ends it.
 */
package com.dralatix.core.database;

import android.content.Context;

import com.dralatix.core.data.QMDBContext;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One open database of a quick event, reached through its wrapper.
 */
public class QMDatabase {

    /**
     * The tables that the DAOs use, by database name.
     */
    private static final Map<String, String> TABLES = Map.of(
            "ConferenceDB", "CREATE TABLE IF NOT EXISTS LastServerUpdate (objectId TEXT, type TEXT, locale TEXT, timestamp INTEGER)",
            "SnapAppDB", "CREATE TABLE IF NOT EXISTS MyContainerQuickEvent (appId TEXT, uuid TEXT)");

    private final QMDBContext mDBContext;
    private final String mDBName;
    private final IDatabaseWrapper mDb;

    /**
     * Opens the file at dbPath, keyed when encryption is enabled. OPEN_READWRITE leaves a missing
     * file to the wrapper's retry, which creates it.
     */
    public QMDatabase(Context context, QMDBContext dbContext, String dbName, String dbPath, boolean enableEncryption,
            IDatabaseWrapper databaseWrapper, QMDatabaseEncryptionHelper encryptionHelper) {
        mDBContext = dbContext;
        mDBName = dbName;
        // retrieveEncryptionCode makes and saves a key on its first call, so every database opened
        // with encryption shares that key until it is removed.
        String key = enableEncryption ? encryptionHelper.retrieveEncryptionCode(context) : "";
        mDb = databaseWrapper.open(context, dbPath, key, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Creates the DAOs' missing tables and fills the schema cache.
     */
    public void initDb() {
        if (TABLES.containsKey(mDBName)) {
            // This runs before parseTables so the cache includes a table that was just created.
            // Names not in TABLES, such as UserInfoDB, only get their schema read.
            mDb.execSQL(TABLES.get(mDBName));
        }
        mDb.parseTables(mDBContext);
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    public IDatabaseWrapper getDb() {
        return mDb;
    }

    public void close() {
        mDb.close();
    }
}
