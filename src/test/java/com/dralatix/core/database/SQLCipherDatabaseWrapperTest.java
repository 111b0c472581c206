/*
 * Tests the SQLCipher-backed IDatabaseWrapper on real files in a per-test temporary folder. Writes
 * and replaces read back, an unfinished transaction rolls back, opening in a missing folder
 * throws, and the schema cache reports declared column types.
 */
package com.dralatix.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dralatix.core.QMContext;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLCipherDatabaseWrapperTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();

    private IDatabaseWrapper open(File file) {
        // Every test opens read-write with the same key and creates Item if it is absent.
        IDatabaseWrapper db = new SQLCipherDatabaseWrapper().open(mContext, file.getPath(), "key", SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE IF NOT EXISTS Item (id INTEGER PRIMARY KEY, name TEXT)");
        return db;
    }

    private static ContentValues item(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        return values;
    }

    private static String names(IDatabaseWrapper db) {
        // group_concat joins names with commas and yields NULL on an empty table, which the
        // transaction test checks.
        Cursor cursor = db.rawQuery("SELECT group_concat(name) FROM Item ORDER BY id", null);
        cursor.moveToFirst();
        String names = cursor.getString(0);
        cursor.close();
        return names;
    }

    @Test
    public void opensNewFileAndReadsBackWrites() {
        File file = new File(mFolder.getRoot(), "new.db");
        IDatabaseWrapper db = open(file);
        assertTrue(file.exists());
        db.insert("Item", null, item(1, "a"));
        db.insert("Item", null, item(2, "b"));
        // replace deletes the row with id 1 and inserts c, and update rewrites id 2 to d, giving
        // c,d.
        db.replace("Item", null, item(1, "c"));
        db.update("Item", item(2, "d"), "id = ?", new String[] {"2"});
        assertEquals("c,d", names(db));
    }

    @Test
    public void transactionEndedWithoutSuccessLeavesNoRows() {
        IDatabaseWrapper db = open(new File(mFolder.getRoot(), "tx.db"));
        db.beginTransaction();
        db.insert("Item", null, item(1, "a"));
        // Ending without setTransactionSuccessful rolls back, so the insert is gone.
        db.endTransaction();
        assertEquals(null, names(db));
    }

    @Test(expected = IllegalStateException.class)
    public void openInMissingFolderThrows() {
        // The missing subfolder is not created, so the open fails.
        open(new File(mFolder.getRoot(), "missing/x.db"));
    }

    @Test
    public void schemaCacheGivesDeclaredTypes() {
        IDatabaseWrapper db = open(new File(mFolder.getRoot(), "schema.db"));
        QMContext qmContext = new QMContext("event1");
        assertEquals("TEXT", db.parseTables(qmContext).get("Item").get("name"));
        // Score is made after parseTables ran, so getTable must find a table the first parse never
        // saw.
        db.execSQL("CREATE TABLE Score (points REAL)");
        assertEquals("REAL", db.getTable(qmContext, "Score").get("points"));
    }
}
