/*
 * Contract for the one place that hands out QMDatabase objects per quick event and database name,
 * and that replaces, closes and upgrades them. The DAOs call getQMDatabase with ConferenceDB or
 * SnapAppDB and work on the wrapper of the returned database.
 */
package com.dralatix.core.database;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.upgrade.AppUpgradeStatus;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import java.io.File;
import java.util.List;

/**
 * Opens, caches, swaps and closes the databases of each quick event.
 */
public interface QMDatabaseManager {

    QMDatabase getQMDatabase(QMDBContext dbContext, String dbName);

    QMDatabase getQPDatabase(QMDBContext dbContext, String dbName, File dbFile);

    String getQPDatabaseFileName(QMDBContext dbContext, String databaseName);

    /**
     * @return the database with the other of ConferenceDB and UserInfoDB attached
     */
    QMDatabase getQPDatabaseWithAttachedDB(QMDBContext dbContext, String dbName);

    boolean swapDatabase(QMDBContext dbContext);

    boolean swapDatabaseIfTimestampAvailable(QMDBContext dbContext);

    void closeDBsForContextInBackground(QMDBContext dbContext);

    void closeDBsForContext(QMDBContext dbContext);

    File getTemporaryDatabaseFile(QMDBContext dbContext, String databaseName);

    File getTemporaryGZippedDBFile(QMDBContext dbContext, String databaseName);

    /**
     * @return false when a backup failed
     */
    boolean onUpgrade(AppUpgradeStatus appUpgradeStatus, QMDBContext activeContext, List<QMContext> allContexts,
            QMMultiEventManager multiEventManager);

    boolean doesDatabaseExist(QMDBContext dbContext, String databaseName);
}
