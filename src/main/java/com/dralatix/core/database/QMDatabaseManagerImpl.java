/*
 * Keeps one cached QMDatabase per context-and-name key, opening SQLCipher-backed databases on
 * first request through the injected file manager and encryption helper. ConferenceDB and
 * UserInfoDB can be attached to each other, and mAttachedDatabases records which keys have already
 * run the attach SQL. closeDBsForContext detaches these databases before it closes and uncaches
 * SnapAppDB, ConferenceDB and UserInfoDB. A swap replaces the ConferenceDB file, closes and
 * reopens the context's databases, stores the new vintage timestamp and posts a completion event.
 * On upgrade, database files are either deleted or backed up, depending on the upgrade type.
 */
package com.dralatix.core.database;

import android.content.Context;
import android.os.AsyncTask;

import com.biworldwide.focussummit.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.components.QMApplicationComponent;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.data.dao.LastServerUpdateDAOImpl;
import com.dralatix.core.database.events.OnDatabaseSwapCompleteEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.upgrade.AppUpgradeStatus;
import com.dralatix.core.upgrade.AppUpgradeType;
import com.dralatix.quickstart.configuration.AppComponentAccessor;
import com.dralatix.quickstart.configuration.QMContainerQuickEvent;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.sqlcipher.database.SQLiteDatabase;

@Singleton
public class QMDatabaseManagerImpl implements QMDatabaseManager {

    /**
     * Static, so the native libraries are loaded at most once per process, whichever manager
     * instance asks first; the flag is set after every call, whether or not a load was needed.
     */
    private static boolean SQL_CIPHER_LIBS_LOADED = false;
    /**
     * Executed by detachDatabases on UserInfoDB's handle, which has ConferenceDB attached under
     * this alias by getAttachDBSQL; SQL_DETACH_USERINFODB is the mirror statement, run on
     * ConferenceDB's handle.
     */
    public static final String SQL_DETACH_CONFERENCEDB = "detach database ConferenceDB";
    public static final String SQL_DETACH_USERINFODB= "detach database UserInfoDB";
    protected static final String TAG = "QPDatabaseManager";

    /**
     * Tells whether a replacement ConferenceDB is pending and supplies its vintage timestamp;
     * swapDatabase clears its mark after every swap attempt, whether it succeeded or failed.
     */
    @Inject
    QMSwapDatabaseIndicator qpSwapDatabaseIndicator;

    @Inject
    QMMultiEventManager multiEventManager;

    /**
     * Resolves paths, temporary files and backups per context; it can be replaced after injection
     * through setDatabaseFileManager.
     */
    @Inject
    QMDatabaseFileManager mDatabaseFileManager;

    /**
     * Supplies the single key used for opening, attaching and reopening databases, and takes its
     * own step during upgrades.
     */
    @Inject
    QMDatabaseEncryptionHelper encryptionHelper;

    /* Hashtable values are QPDatabases */
    protected Hashtable<String, QMDatabase> mDatabases = new Hashtable<String, QMDatabase>();

    /**
     * Maps a database key to true once the attach statement has run on that cached handle.
     * getQPDatabaseWithAttachedDB synchronizes on this table, and detachDatabases removes a
     * context's keys so a reopened handle is attached again.
     */
    protected final Hashtable<String, Boolean> mAttachedDatabases = new Hashtable<String, Boolean>();

    protected Context mContext;

    private QMApplicationComponent appComponent;

    /**
     * Returns the live cache itself, so callers see and can change every entry.
     */
    public Hashtable<String, QMDatabase> getDatabases() {
        return mDatabases;
    }

    // Constructor
    public QMDatabaseManagerImpl(Context context) {
        // Injection runs inside the constructor, so the @Inject fields are filled before any other
        // method can run; mContext is assigned first because the component accessor is built from
        // it.
        mContext = context;
        initInjectable();
    }

    /**
     * Replaces the injected file manager; every later lookup, swap and upgrade uses the new one.
     */
    public void setDatabaseFileManager(QMDatabaseFileManager databaseFileManager) {
        mDatabaseFileManager = databaseFileManager;
    }

    /**
     * On a cache miss, a database is created, initialized and cached. On a hit with a closed
     * handle, a fresh QMDatabase is built for the same path and returned, without initDb and
     * without replacing the cached entry. If building it throws, the closed cached instance is
     * returned instead.
     */
    @Override
    public QMDatabase getQMDatabase(QMDBContext dbContext, String dbName) {
        String databaseKey = getDatabaseKey(dbContext, dbName);
        QMDatabase mDatabase = mDatabases.get(databaseKey);

        if (mDatabase != null) {
            if (!mDatabase.isOpen()) {
                try {
                    boolean enableEncryption = isEncryptionEnabled();
                    String mDBPath = mDatabaseFileManager.getDBPath(dbContext, dbName);
                    // Loads the native SQLCipher libraries, once per process, before the database
                    // object is built.
                    loadSQLCipherLibs(mContext);
                    mDatabase = getQPDatabase(dbContext, dbName, mDBPath, enableEncryption);
                } catch (Exception e) {
                    QL.with(dbContext, this).d("---Unable to open database: " + dbName, e);
                }
            }
            return mDatabase;
        } else {
            return createQPDatabase(dbContext, dbName, databaseKey);
        }
    }

    /**
     * Opens a database at an explicit file, bypassing both the cache and the file manager's path.
     * Returns null if construction or initDb throws, so callers must check the result.
     */
    @Override
    public QMDatabase getQPDatabase(QMDBContext dbContext, String dbName, File dbFile) {
        QMDatabase database = null;
        try {
            boolean enableEncryption = isEncryptionEnabled();
            database = getQPDatabase(dbContext, dbName, dbFile.getAbsolutePath(), enableEncryption);
            database.initDb();
        } catch (Exception e) {
            QL.with(dbContext, this).d("---Unable to open database: " + dbName, e);
        }
        return database;
    }

    @Override
    public String getQPDatabaseFileName(QMDBContext dbContext, String databaseName) {
        return getQMDatabaseFile(dbContext, databaseName).getName();
    }

    /**
     * Only the last path segment of the file manager's path is returned by getQPDatabaseFileName.
     */
    File getQMDatabaseFile(QMDBContext dbContext, String dbName) {
        String dbPath = mDatabaseFileManager.getDBPath(dbContext, dbName);
        return new File(dbPath);
    }

    /**
     * Attaches the partner database at most once per key: ConferenceDB gets UserInfoDB, and any
     * other name gets ConferenceDB. The check and the mark run under the mAttachedDatabases lock,
     * so two threads cannot both attach for one key. The handle is stored again under its key, so
     * a handle rebuilt by getQMDatabase replaces a closed cached one.
     */
    @Override
    public QMDatabase getQPDatabaseWithAttachedDB(QMDBContext dbContext, String dbName) {
        QMDatabase database = getQMDatabase(dbContext, dbName);

        synchronized (mAttachedDatabases) {
            String databaseKey = QMDatabaseUtility.getDatabaseKey(dbContext, dbName);
            if (!mAttachedDatabases.containsKey(databaseKey) || !mAttachedDatabases.get(databaseKey)) {
                database.execSQL(getAttachDBSQL(mContext, dbContext, dbName));
                mDatabases.put(databaseKey, database);
                mAttachedDatabases.put(databaseKey, true);
            }
        }

        return database;
    }

    /**
     * Only constructs the wrapper-backed database; callers decide whether to call initDb and
     * whether to cache the result.
     */
    protected QMDatabase getQPDatabase(QMDBContext dbContext, String dbName, String dbPath, boolean enableEncryption) {
        return new QMDatabase(mContext, dbContext, dbName, dbPath, enableEncryption, new SQLCipherDatabaseWrapper(), encryptionHelper);
    }

    /**
     * Order matters here: the file manager ensures the file exists before its path is read, the
     * libraries load before construction, and the database is initialized before it becomes
     * visible in the cache.
     */
    protected QMDatabase createQPDatabase(QMDBContext dbContext, String dbName, String databaseKey) {
        mDatabaseFileManager.ensureDatabaseAvailability(dbContext, dbName, encryptionHelper);
        String mDBPath = mDatabaseFileManager.getDBPath(dbContext, dbName);
        boolean enableEncryption = isEncryptionEnabled();
        loadSQLCipherLibs(mContext);
        QMDatabase database = getQPDatabase(dbContext, dbName, mDBPath, enableEncryption);
        initializeDb(database);
        mDatabases.put(databaseKey, database);
        return database;
    }

    protected String getDatabaseKey(QMDBContext dbContext, String dbName) {
        return QMDatabaseUtility.getDatabaseKey(dbContext, dbName);
    }

    /**
     * Read from the enableEncryption boolean resource each time a database object is built.
     */
    boolean isEncryptionEnabled() {
        return mContext.getResources().getBoolean(R.bool.enableEncryption);
    }

    void initializeDb(QMDatabase database) {
        database.initDb();
    }

    /**
     * Both single-argument swap methods act on ConferenceDB only.
     */
    @Override
    public boolean swapDatabase(QMDBContext dbContext) {
        return swapDatabase(dbContext, "ConferenceDB");
    }

    @Override
    public boolean swapDatabaseIfTimestampAvailable(QMDBContext dbContext) {
        // With no pending swap marked by the indicator, no file or handle is touched and false is
        // returned.
        if(!qpSwapDatabaseIndicator.isSwapDBAvailable(dbContext)){
            return false;
        }
        return swapDatabase(dbContext, "ConferenceDB");
    }

    /**
     * On success, every cached database of the context is detached and closed, then getQMDatabase
     * rebuilds the swapped one, because its key was just removed from the cache. The timestamp is
     * saved next, then the indicator is cleared and the event is posted. On failure, the indicator
     * is cleared and the open handles stay as they were.
     */
    public boolean swapDatabase(QMDBContext dbContext, String dbName) {
        boolean status = mDatabaseFileManager.swapDatabase(dbContext, dbName);
        if (status) {
            QL.with(dbContext, this)
                    .key(QL.LOG_KEY.DatabaseUpdate)
                    .i("DB Swap success, closing all DBs for appId and reconnecting to the new DB.");

            closeDBsForContext(dbContext);
            getQMDatabase(dbContext, dbName);

            long newVintageTimestamp = qpSwapDatabaseIndicator.getSwapDBNewVintageTimestamp(dbContext);

            QL.with(dbContext, this)
                    .key(QL.LOG_KEY.DatabaseUpdate)
                    .key(QL.LOG_KEY.DatabaseSwap)
                    .i(String.format("New DB vintage timestamp found [appId=%s, vintageTimestamp=%s]", dbContext.getAppId(), newVintageTimestamp));

            // Only a positive timestamp is written; zero or less skips the write, but the swap
            // still completes and the event is still posted.
            if (newVintageTimestamp > 0) {
                saveNewVintageTimestamp(dbContext, newVintageTimestamp);

                QL.with(dbContext, this)
                        .key(QL.LOG_KEY.DatabaseUpdate)
                        .key(QL.LOG_KEY.DatabaseSwap)
                        .i(String.format("New DB vintage timestamp saved [appId=%s, vintageTimestamp=%s]", dbContext.getAppId(), newVintageTimestamp));
            }
            qpSwapDatabaseIndicator.unmarkSwapDBNewVintageTimestamp(dbContext);

            QL.with(dbContext, this)
                    .key(QL.LOG_KEY.DatabaseUpdate)
                    .key(QL.LOG_KEY.DatabaseSwap)
                    .w("Swap DB process complete. DB File and Timestamp have been updated.");

            postSwapCompleteEvent(dbContext, dbName);
        } else {
            qpSwapDatabaseIndicator.unmarkSwapDBNewVintageTimestamp(dbContext);
            QL.with(dbContext, this).i("Failed to swap. For this reason, data will " +
                    "reset and nothing would have changed. This could have been possible " +
                    "because of a corrupt database or download.");
        }
        return status;
    }

    @Override
    public void closeDBsForContextInBackground(QMDBContext dbContext) {
        // The task starts with execute(), so this method returns before any database is closed.
        AsyncTask<Void, Void, Void> closeDBsForAppId = getCloseDBsForAppIdAsyncTask(dbContext);
        closeDBsForAppId.execute();
    }

    private AsyncTask<Void, Void, Void> getCloseDBsForAppIdAsyncTask(final QMDBContext dbContext) {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                closeDBsForContext(dbContext);
                return null;
            }
        };
    }

    @Override
    public void closeDBsForContext(QMDBContext dbContext) {
        // Only these three names are closed; any other database cached for the context stays open.
        String[] databases = {"SnapAppDB", "ConferenceDB", "UserInfoDB"};

        // Detaching must come first, because it runs SQL on the cached ConferenceDB and UserInfoDB
        // handles that the loop below closes and removes.
        detachDatabases(dbContext);

        for (String name : databases) {
            String databaseKey = getDatabaseKey(dbContext, name);
            QMDatabase mDatabase = mDatabases.get(databaseKey);
            if (mDatabase != null) {
                mDatabase.close();
                mDatabases.remove(databaseKey);
            }
        }
    }

    /*
     * Detaches ConferenceDB and UserInfoDB from each other for the given
     * context, reopening the attaching database if it has been closed.
     */
    protected void detachDatabases(QMDBContext dbContext) {

        // The same key serves both files and is reused whenever a closed handle has to be reopened
        // just to run its detach.
        String key = encryptionHelper.retrieveEncryptionCode(mContext);
        String conferenceDBKey = QMDatabaseUtility.getDatabaseKey(dbContext, "ConferenceDB");
        String userInfoDBKey = QMDatabaseUtility.getDatabaseKey(dbContext, "UserInfoDB");

        ArrayList<String> arr = new ArrayList<String>();
        // Only this context's two keys match. The loop runs over a copy of the key set, taken under
        // the table's lock, so an attach on another thread cannot throw
        // ConcurrentModificationException here. Matched keys are removed after the loop.
        for (String databaseKey : new ArrayList<String>(mAttachedDatabases.keySet())) {
            try {
                QMDatabase mDatabase = mDatabases.get(databaseKey);
                if (mDatabase != null) {
                    IDatabaseWrapper db = mDatabase.getDb();
                    if (db != null) {
                        if (databaseKey.equals(conferenceDBKey)) {
                            // ConferenceDB. Detach UserInfoDB.
                            if (!db.isOpen()) {
                                db = db.open(mContext, mDatabaseFileManager.getDBPath(dbContext, "ConferenceDB"), key, SQLiteDatabase.OPEN_READWRITE);
                            }
                            db.execSQL(SQL_DETACH_USERINFODB);
                            arr.add(conferenceDBKey);
                        } else if (databaseKey.equals(userInfoDBKey)) {
                            // UserInfoDB. Detach ConferenceDB.
                            if (!db.isOpen()) {
                                db = db.open(mContext, mDatabaseFileManager.getDBPath(dbContext, "UserInfoDB"), key, SQLiteDatabase.OPEN_READWRITE);
                            }
                            db.execSQL(SQL_DETACH_CONFERENCEDB);
                            arr.add(userInfoDBKey);
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are logged per key so one bad database does not stop the other detach.
                // A key that fails is unmarked too, as its handle is closed and uncached next.
                e.printStackTrace();
                arr.add(databaseKey);
            }
        }

        // Keys of other contexts are never added to arr, so their attach marks survive.
        for (String s : arr) {
            mAttachedDatabases.remove(s);
        }
    }


    /**
     * The key is parsed as a base-32 number and printed in base 10. Parsing throws
     * NumberFormatException for characters outside 0-9 and a-v, and a leading minus produces text
     * that fails the digit pattern. For example, "a1" parses to 10*32+1 = 321 and passes. The
     * original key, not the decimal form, is put into the SQL.
     */
    protected String getAttachDBSQL(Context context, QMDBContext dbContext, String databaseName) {
        String key = encryptionHelper.retrieveEncryptionCode(context);

        /*
         * Make sure that the key we have has only
         * numeric digits.
         */
        BigInteger result = new BigInteger(key, 32);
        String interpretedKey = result.toString(10);
        if (!interpretedKey.matches("\\d+"))
            throw new IllegalArgumentException("invalid key");

        // ConferenceDB gets UserInfoDB attached; every other name, SnapAppDB included, gets
        // ConferenceDB attached under that alias.
        if (databaseName.equals("ConferenceDB")) {
            return "attach database '" + mDatabaseFileManager.getDBPath(dbContext, "UserInfoDB") + "' as UserInfoDB KEY '" + key + "';";
        } else {
            return "attach database '" + mDatabaseFileManager.getDBPath(dbContext, "ConferenceDB") + "' as ConferenceDB KEY '" + key + "';";
        }
    }

    @Override
    public File getTemporaryDatabaseFile(QMDBContext dbContext, String databaseName) {
        return mDatabaseFileManager.getTemporaryDBFile(dbContext, databaseName);
    }

    @Override
    public File getTemporaryGZippedDBFile(QMDBContext dbContext, String databaseName) {
        return mDatabaseFileManager.getTemporaryGZippedDBFile(dbContext, databaseName);
    }

    @Override
    public boolean onUpgrade(AppUpgradeStatus appUpgradeStatus, QMDBContext activeContext, List<QMContext> allContexts, QMMultiEventManager multiEventManager) {
        boolean preserved = true;
        // A non-patch upgrade, or a patch that requires a data flush, deletes the files of every
        // context and always returns true. Only a plain patch keeps data, through temp-dir
        // backups.
        if (appUpgradeStatus.getUpgradeType() != AppUpgradeType.patch || appUpgradeStatus.isDataFlushRequired()) {
            closeDBsForContext(activeContext);
            // File.delete removes a directory only when it is empty, so the active context's folder
            // is emptied before it is deleted, like every other context's.
            List<QMContext> flushedContexts = new ArrayList<QMContext>(allContexts);
            flushedContexts.add(activeContext);
            for (QMContext context : flushedContexts) {
                File dbDir = mDatabaseFileManager.getDBDir(context);
                // listFiles returns null when the folder is missing or unreadable; that context's
                // files are then skipped, but deleting the folder is still attempted.
                File[] dbFiles = dbDir.listFiles();
                if (dbFiles != null) {
                    for (File file : dbFiles) {
                        file.delete();
                    }
                }
                dbDir.delete();
            }
        } else {
            //clear last server updates
            QMContainerQuickEvent event = multiEventManager.getContainerQuickEvent();
            // The last-server-update table is cleared through the container event's context and
            // locale accessor while the databases are still open, before closeDBsForContext runs.
            LastServerUpdateDAO lastServerUpdateDAO = getLastServerUpdateDAO(event.getQMContext(), event.getQMLocaleAccessor());
            lastServerUpdateDAO.clearTable();

            closeDBsForContext(activeContext);
            //Backup app snap and userinfo databases
            preserved = preserved & mDatabaseFileManager.backupDBFileToTempDir(activeContext, encryptionHelper, "SnapAppDB", "UserInfoDB");
            if (preserved) {
                for (QMContext context : allContexts) {
                    //backup userinfo database
                    QMDBContext dbContext = new QMDBContext(context.getAppId(), "");
                    preserved = preserved & mDatabaseFileManager.backupDBFileToTempDir(dbContext, encryptionHelper, "UserInfoDB");
                }
            }
        }
        // The encryption helper's upgrade runs only after a wipe or after every backup succeeded,
        // so a failed backup leaves key handling untouched.
        if (preserved) {
            encryptionHelper.onUpgrade(mContext, appUpgradeStatus, activeContext, allContexts);
        }
        return preserved;
    }

    @Override
    public boolean doesDatabaseExist(QMDBContext dbContext, String databaseName) {
        return mDatabaseFileManager.getDBFile(dbContext, databaseName).exists();
    }

    // Broadcast a message to listeners to let them know the swap has been
    // completed.
    protected void postSwapCompleteEvent(QMDBContext dbContext, String databaseName) {
        // Posted on the process-wide QMEventBus singleton, after the timestamp and the indicator
        // have been updated.
        OnDatabaseSwapCompleteEvent event = new OnDatabaseSwapCompleteEvent(dbContext, databaseName);
        QMEventBus.getInstance().post(event);
    }

    protected void saveNewVintageTimestamp(QMDBContext dbContext, long vintageTimestamp) {
        // Writes the dbUpdate row, with a null first argument and the context's locale, through a
        // DAO bound to this manager and the app's locale manager.
        QMLocaleManager qmLocaleManager = multiEventManager.getQMLocaleManager(dbContext.getAppId());
        LastServerUpdateDAOImpl lastServerUpdateDAOImpl = new LastServerUpdateDAOImpl(dbContext, qmLocaleManager, this);
        lastServerUpdateDAOImpl.setLastServerUpdate(null, LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(), dbContext.getLocale(), vintageTimestamp);
    }

    private void initInjectable() {
        // appComponent is set only here, so injection happens once per instance even if this is
        // called again.
        if (appComponent == null) {
            appComponent = new AppComponentAccessor(mContext).getAppComponent();
            appComponent.inject(this);
        }
    }

    protected void loadSQLCipherLibs(Context context) {
        if (!SQL_CIPHER_LIBS_LOADED) {
            SQLiteDatabase.loadLibs(context);
        }
        SQL_CIPHER_LIBS_LOADED = true;
    }

    /**
     * Factory used by onUpgrade to reach the last-server-update table; subclasses may override it.
     */
    protected LastServerUpdateDAO getLastServerUpdateDAO(QMContext qmContext, QMLocaleAccessor qmLocaleAccessor) {
        return new LastServerUpdateDAOImpl(qmContext, qmLocaleAccessor, this);
    }

}
