/*
 * Stand-in for SQLCipher for Android's SQLiteException: thrown by the SQLiteDatabase stand-in
 * beside it when Android's SQLite fails to open a database.
 */
package net.sqlcipher.database;

/**
 * A database could not be opened.
 */
public class SQLiteException extends RuntimeException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
