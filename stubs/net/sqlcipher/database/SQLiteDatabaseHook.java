/*
 * Stand-in for SQLCipher for Android's SQLiteDatabaseHook: called around the open by the
 * SQLiteDatabase stand-in beside it.
 */
package net.sqlcipher.database;

/**
 * Called before and after the key is given to a database being opened.
 */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
