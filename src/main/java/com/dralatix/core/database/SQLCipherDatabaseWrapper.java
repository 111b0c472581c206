/*
 * Wraps a SQLCipher SQLiteDatabase behind IDatabaseWrapper and forwards queries, writes and
 * transactions to the connection that open sets. open must run first: until then mDb is null, and
 * every forwarding call throws NullPointerException. Parsed table schemas are cached in a static
 * table shared by all instances.
 */
package com.dralatix.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.dralatix.core.QMContext;

import java.util.Hashtable;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;

public class SQLCipherDatabaseWrapper implements IDatabaseWrapper {

	private SQLiteDatabase mDb;
	private static final String TAG = "SQLCipherDatabaseWrapper";
	
	/**
	 * Static, so every wrapper, across all databases, reads and writes the same cache, keyed only
	 * by table name; parseTables replaces it wholesale.
	 */
	private static Hashtable<String, Hashtable<String, String>> TABLES = new Hashtable<String, Hashtable<String, String>>();

	public SQLCipherDatabaseWrapper() {}
	
	@Override
	public SQLCipherDatabaseWrapper open(Context context, String dbPath, String key, int flags) {

		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbPath, key, null, flags);
		} catch (SQLiteException e) {
			Log.w(TAG,"failed to open without hook");
		}
		
		if (db == null) {
			// Retry with a hook that runs cipher_migrate after keying
			flags = flags | SQLiteDatabase.CREATE_IF_NECESSARY;
			try {
				db = SQLiteDatabase.openDatabase(dbPath, key, null, flags, new SQLiteDatabaseHook() {
					public void preKey (SQLiteDatabase database) { }

					public void postKey (SQLiteDatabase database) {
						database.rawExecSQL ("PRAGMA cipher_migrate;");
					}
				});
			}
			catch (SQLiteException e) {
				Log.w(TAG,"failed to open with hook");
			}
		}
		
		if (db == null) throw new IllegalStateException("database is still null");
		
		mDb = db;
		
		return this;
		
	}
	
	@Override
	public boolean isOpen() {
		return mDb.isOpen();
	}

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	@Override
	public long replace(String table, String nullColumnHack, ContentValues values) {
		return mDb.replace(table, nullColumnHack, values);
	}

	@Override
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs);
	}

	@Override
	public void beginTransaction() {
		mDb.beginTransaction();
	}
	
	@Override
	public boolean inTransaction() {
		return mDb.inTransaction();
	}
	
	@Override
	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}
	
	@Override
	public boolean yieldIfContendedSafely() {
		return mDb.yieldIfContendedSafely();
	}
	
	@Override
	public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
		return mDb.yieldIfContendedSafely(sleepAfterYieldDelay);
	}
	
	@Override
	public void endTransaction() {
		mDb.endTransaction();
	}
	
	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mDb.rawQuery(sql, selectionArgs);
	}

	@Override
	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}

	@Override
	public void execSQL(String sql, Object[] bindArgs) throws Exception {
		mDb.execSQL(sql, bindArgs);
	}

	@Override
	public void close() {
		mDb.close();
	}

	/**
	 * Rebuilds the shared cache from this connection's schema and returns it.
	 */
	@Override
	public Hashtable<String, Hashtable<String, String>> parseTables(QMContext qmContext) {
		TABLES = DatabaseParser.parseTables(qmContext, mDb);
		return TABLES;
	}

	/**
	 * Returns the cached schema for the name, or parses it from this connection and caches it. A
	 * wrapper for another database asking for the same table name later gets this same entry.
	 */
	@Override
	public Hashtable<String, String> getTable(QMContext qmContext, String tableName) {
		
		Hashtable<String, String> table = null;
		
		if (TABLES.containsKey(tableName)) {
			table = TABLES.get(tableName);
		} else {
			table = DatabaseParser.parseTable(qmContext, mDb, tableName);
			TABLES.put(tableName, table);
		}

		return table;
	}

	/**
	 * Always returns null, so callers must not iterate the result.
	 */
	@Override
	public List<Pair<String, String>> getAttachedDbs() {
		return null;
	}

}
