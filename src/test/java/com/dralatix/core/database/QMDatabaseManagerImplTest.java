/*
 * Exercises the app's real database manager from the Dagger component under Robolectric. The tests
 * cover caching of open databases, file naming, attaching UserInfoDB to ConferenceDB, swapping a
 * gzipped download into place, closing a context's databases, and upgrades. Each test relies on
 * Robolectric giving it a fresh application. The swap tests steer the manager through the
 * QMSwapDatabaseIndicator preferences, where an entry under an app id holds a timestamp. They also
 * listen on QMEventBus for the completion event.
 */
package com.dralatix.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dralatix.application.QMApplication;
import com.dralatix.core.dagger.components.QMApplicationComponent;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.events.OnDatabaseSwapCompleteEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.upgrade.AppUpgradeStatus;
import com.dralatix.core.upgrade.AppUpgradeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class QMDatabaseManagerImplTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final QMApplicationComponent mComponent = ((QMApplication) mContext).getAppComponent();
    /**
     * Cast to the implementation so the tests, in the same package, can reach getDatabases and
     * mDatabaseFileManager.
     */
    private final QMDatabaseManagerImpl mManager = (QMDatabaseManagerImpl) mComponent.databaseManager();
    private final QMDBContext mEvent = new QMDBContext("event1", "en");
    private final SharedPreferences mSwapMarkers = mContext.getSharedPreferences("QMSwapDatabaseIndicator", Context.MODE_PRIVATE);

    /** Subscribes to the app's bus as a screen would. */
    public static class SwapListener {
        /**
         * Stays null until the bus delivers a swap event; the swap test reads it right after the
         * call returns.
         */
        OnDatabaseSwapCompleteEvent mEvent;

        @Subscribe
        public void onSwapComplete(OnDatabaseSwapCompleteEvent event) {
            mEvent = event;
        }
    }

    /**
     * Reads the first column of the first row as an int, so it serves both count(*) queries and
     * single-value selects such as a stored timestamp. An empty result makes getInt throw.
     */
    private static int count(QMDatabase database, String sql) {
        Cursor cursor = database.getDb().rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void keepsOneOpenDatabasePerContext() {
        QMDatabase database = mManager.getQMDatabase(mEvent, "SnapAppDB");
        // The same app id with another second argument yields the same instance, so the cache
        // ignores that field.
        assertSame(database, mManager.getQMDatabase(new QMDBContext("event1", "fr"), "SnapAppDB"));
        database.close();
        QMDatabase reopened = mManager.getQMDatabase(mEvent, "SnapAppDB");
        // Closing drops the handle from the cache, so the next call opens a new connection.
        assertNotSame(database, reopened);
        assertTrue(reopened.isOpen());
    }

    @Test
    public void namesTheDatabaseFiles() {
        assertFalse(mManager.doesDatabaseExist(mEvent, "UserInfoDB"));
        mManager.getQMDatabase(mEvent, "UserInfoDB");
        assertTrue(mManager.doesDatabaseExist(mEvent, "UserInfoDB"));
        // The file name is the bare database name, with no app id or extension.
        assertEquals("UserInfoDB", mManager.getQPDatabaseFileName(mEvent, "UserInfoDB"));
        File temporary = mManager.getTemporaryDatabaseFile(mEvent, "UserInfoDB");
        assertEquals("UserInfoDB", temporary.getName());
        // The temporary copy shares the name but lives in another folder, and the gzipped download
        // sits beside it with .gz appended.
        assertFalse(temporary.getParentFile().equals(mManager.getQMDatabaseFile(mEvent, "UserInfoDB").getParentFile()));
        assertEquals(temporary.getPath() + ".gz", mManager.getTemporaryGZippedDBFile(mEvent, "UserInfoDB").getPath());

        File file = new File(mContext.getCacheDir(), "other.db");
        // getQPDatabase opens an explicit file, and the ConferenceDB name alone gives it an empty
        // LastServerUpdate table on first open.
        QMDatabase other = mManager.getQPDatabase(mEvent, "ConferenceDB", file);
        assertTrue(file.exists());
        assertEquals(0, count(other, "SELECT count(*) FROM LastServerUpdate"));
    }

    @Test
    public void attachesUserInfoDBToConferenceDBOnce() {
        // User exists only in UserInfoDB, so querying it through the UserInfoDB schema proves the
        // attach.
        mManager.getQMDatabase(mEvent, "UserInfoDB").execSQL("CREATE TABLE User (name TEXT)");
        QMDatabase conference = mManager.getQPDatabaseWithAttachedDB(mEvent, "ConferenceDB");
        assertEquals(0, count(conference, "SELECT count(*) FROM UserInfoDB.User"));
        // A second attach under the same name would fail.
        assertSame(conference, mManager.getQPDatabaseWithAttachedDB(mEvent, "ConferenceDB"));
    }

    @Test
    public void swapsInDownloadedConferenceDB() throws Exception {
        // Builds a plain SQLite file with one Session row, then gzips it to where the manager
        // looks for a downloaded ConferenceDB.
        File download = new File(mContext.getCacheDir(), "download.db");
        SQLiteDatabase server = SQLiteDatabase.openOrCreateDatabase(download, null);
        server.execSQL("CREATE TABLE Session (title TEXT)");
        ContentValues values = new ContentValues();
        values.put("title", "Keynote");
        server.insert("Session", null, values);
        server.close();
        File gzipped = mManager.getTemporaryGZippedDBFile(mEvent, "ConferenceDB");
        gzipped.getParentFile().mkdirs();
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gzipped))) {
            Files.copy(download.toPath(), out);
        }
        // The marker's 42 becomes the dbUpdate timestamp after the swap; without a marker no swap
        // runs.
        mSwapMarkers.edit().putLong("event1", 42).commit();
        // Opens the live ConferenceDB first, so the swap must replace a cached, open database.
        mManager.getQMDatabase(mEvent, "ConferenceDB");
        SwapListener listener = new SwapListener();
        QMEventBus.getInstance().register(listener);
        // Unregistering in finally keeps the listener off the app-wide bus even if the assertion
        // fails.
        try {
            assertTrue(mManager.swapDatabaseIfTimestampAvailable(mEvent));
        } finally {
            QMEventBus.getInstance().unregister(listener);
        }

        QMDatabase conference = mManager.getQMDatabase(mEvent, "ConferenceDB");
        assertEquals(1, count(conference, "SELECT count(*) FROM Session"));
        assertEquals(42, count(conference, "SELECT timestamp FROM LastServerUpdate WHERE type = 'dbUpdate'"));
        // A finished swap removes its marker.
        assertFalse(mSwapMarkers.contains("event1"));
        assertEquals("ConferenceDB", listener.mEvent.getDatabaseName());
        assertEquals("event1", listener.mEvent.getDBContext().getAppId());
    }

    @Test
    public void swapFailsWithoutMarkerOrWithCorruptDownload() throws Exception {
        // An empty temporary file without a marker triggers nothing: the call returns false, the
        // file stays and no ConferenceDB appears.
        File temporary = mManager.getTemporaryDatabaseFile(mEvent, "ConferenceDB");
        temporary.getParentFile().mkdirs();
        temporary.createNewFile();
        assertFalse(mManager.swapDatabaseIfTimestampAvailable(mEvent));
        assertTrue(temporary.exists());
        assertFalse(mManager.doesDatabaseExist(mEvent, "ConferenceDB"));

        // Three bytes are not valid gzip, so swapDatabase fails but still removes the marker, and
        // swapDatabaseIfTimestampAvailable will not try again.
        Files.write(mManager.getTemporaryGZippedDBFile(mEvent, "ConferenceDB").toPath(), new byte[] {1, 2, 3});
        mSwapMarkers.edit().putLong("event1", 42).commit();
        assertFalse(mManager.swapDatabase(mEvent));
        assertFalse(mSwapMarkers.contains("event1"));
    }

    @Test
    public void closesContextDatabasesNowAndInBackground() {
        mManager.getQMDatabase(mEvent, "UserInfoDB").execSQL("CREATE TABLE User (name TEXT)");
        QMDatabase conference = mManager.getQPDatabaseWithAttachedDB(mEvent, "ConferenceDB");
        mManager.closeDBsForContext(mEvent);
        assertFalse(conference.isOpen());
        assertTrue(mManager.getDatabases().isEmpty());

        // Detached and forgotten, so the pair is attached again on the new connection.
        conference = mManager.getQPDatabaseWithAttachedDB(mEvent, "ConferenceDB");
        QMDatabase snap = mManager.getQMDatabase(mEvent, "SnapAppDB");
        assertEquals(0, count(conference, "SELECT count(*) FROM UserInfoDB.User"));
        // Runs AsyncTask work inline, then drains the main looper, so the background close and its
        // completion finish before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mManager.closeDBsForContextInBackground(mEvent);
        ShadowLooper.idleMainLooper();
        assertFalse(conference.isOpen() || snap.isOpen());
        assertTrue(mManager.getDatabases().isEmpty());

        // A detach that fails on the reopened handle still lets the pair be attached again.
        mManager.getQPDatabaseWithAttachedDB(mEvent, "ConferenceDB").close();
        // The handle was closed outside the manager, so this close meets a closed connection; the
        // attach below must still work.
        mManager.closeDBsForContext(mEvent);
        conference = mManager.getQPDatabaseWithAttachedDB(mEvent, "ConferenceDB");
        assertEquals(0, count(conference, "SELECT count(*) FROM UserInfoDB.User"));
    }

    @Test
    public void majorUpgradeDeletesEveryDatabaseFolder() {
        // The container's own context, with the package name as app id, as QMMultiEventDeepManager
        // builds it.
        QMDBContext active = new QMDBContext(mContext.getPackageName(), "");
        mManager.getQMDatabase(active, "SnapAppDB");
        mManager.getQMDatabase(mEvent, "UserInfoDB");
        mManager.closeDBsForContext(mEvent);
        AppUpgradeStatus status = new AppUpgradeStatus();
        status.setUpgradeType(AppUpgradeType.major);

        // A major upgrade reports success and removes the whole folder of the active context and
        // of each listed quick event, whether open or already closed.
        assertTrue(mManager.onUpgrade(status, active, List.of(mEvent), mComponent.multiEventManager()));
        assertFalse(mManager.mDatabaseFileManager.getDBDir(mEvent).exists());
        assertFalse(mManager.mDatabaseFileManager.getDBDir(active).exists());
    }

    @Test
    public void patchClearsServerUpdatesAndBacksUpDatabases() {
        QMDBContext active = new QMDBContext(mContext.getPackageName(), "");
        ContentValues values = new ContentValues();
        values.put("timestamp", 1);
        // One row, so the zero count later shows the patch emptied LastServerUpdate.
        mManager.getQMDatabase(active, "ConferenceDB").getDb().insert("LastServerUpdate", null, values);
        mManager.getQMDatabase(active, "SnapAppDB");
        mManager.getQMDatabase(active, "UserInfoDB");
        AppUpgradeStatus status = new AppUpgradeStatus();
        status.setUpgradeType(AppUpgradeType.patch);

        // A patch keeps the databases but backs SnapAppDB and UserInfoDB up to their temporary
        // files.
        assertTrue(mManager.onUpgrade(status, active, List.of(mEvent), mComponent.multiEventManager()));
        assertTrue(mManager.getTemporaryDatabaseFile(active, "SnapAppDB").exists());
        assertTrue(mManager.getTemporaryDatabaseFile(active, "UserInfoDB").exists());
        assertEquals(0, count(mManager.getQMDatabase(active, "ConferenceDB"), "SELECT count(*) FROM LastServerUpdate"));
    }
}
