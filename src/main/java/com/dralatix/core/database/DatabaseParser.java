package com.dralatix.core.database;

import android.database.Cursor;

import com.dralatix.core.QMContext;

import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads the tables of a database and their columns' declared types.
 */
public class DatabaseParser {

    /**
     * @return table name to (column name to declared type) for every table
     */
    public static Hashtable<String, Hashtable<String, String>> parseTables(QMContext qmContext, SQLiteDatabase db) {
        Hashtable<String, Hashtable<String, String>> tables = new Hashtable<String, Hashtable<String, String>>();
        // Filtering on type table also returns internal tables such as sqlite_sequence when the
        // schema has them.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] {"table"});
        while (cursor.moveToNext()) {
            // For LastServerUpdate this stores {objectId=TEXT, type=TEXT, locale=TEXT,
            // timestamp=INTEGER}. The second query runs while this cursor is still open.
            tables.put(cursor.getString(0), parseTable(qmContext, db, cursor.getString(0)));
        }
        cursor.close();
        return tables;
    }

    /**
     * @return column name to declared type for one table
     */
    public static Hashtable<String, String> parseTable(QMContext qmContext, SQLiteDatabase db, String tableName) {
        Hashtable<String, String> columns = new Hashtable<String, String>();
        Cursor cursor = db.rawQuery("SELECT name, type FROM pragma_table_info(?)", new String[] {tableName});
        while (cursor.moveToNext()) {
            columns.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return columns;
    }
}
