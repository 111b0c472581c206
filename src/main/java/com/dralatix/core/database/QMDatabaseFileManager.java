/*
 * Works out where a quick event's database files live and moves them between two places. The live
 * folder is named by the app id under the app's database directory. The mirror folder under the
 * cache directory holds both backups and downloaded files. One temporary path per database serves
 * both roles, so whatever sits there is what swapDatabase and ensureDatabaseAvailability put in
 * place.
 */
package com.dralatix.core.database;

import android.content.Context;

import com.dralatix.core.QMContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;

import javax.inject.Inject;

/**
 * Places the database files: one folder per app id for the live files, and a temporary folder
 * outside it for downloads and backups.
 */
public class QMDatabaseFileManager {

    private final Context mContext;

    @Inject
    public QMDatabaseFileManager(Context context) {
        mContext = context;
    }

    /**
     * @return the folder that holds only this app id's database files
     */
    public File getDBDir(QMContext qmContext) {
        // getDatabasePath only builds the path and creates nothing, which is why getDBPath and the
        // other callers run mkdirs.
        return mContext.getDatabasePath(qmContext.getAppId());
    }

    public File getDBFile(QMContext qmContext, String dbName) {
        return new File(getDBDir(qmContext), dbName);
    }

    /**
     * @return the database file's path, its folder made
     */
    public String getDBPath(QMContext qmContext, String dbName) {
        getDBDir(qmContext).mkdirs();
        return getDBFile(qmContext, dbName).getAbsolutePath();
    }

    public File getTemporaryDBFile(QMContext qmContext, String dbName) {
        // For app id A and ConferenceDB this is <cache>/databases/A/ConferenceDB, outside the live
        // folder. The gzipped download is the same path plus .gz.
        return new File(new File(mContext.getCacheDir(), "databases/" + qmContext.getAppId()), dbName);
    }

    public File getTemporaryGZippedDBFile(QMContext qmContext, String dbName) {
        return new File(getTemporaryDBFile(qmContext, dbName).getPath() + ".gz");
    }

    /**
     * Makes the folder, and brings a missing file back from its temporary backup where one exists.
     */
    public void ensureDatabaseAvailability(QMContext qmContext, String dbName, QMDatabaseEncryptionHelper encryptionHelper) {
        getDBDir(qmContext).mkdirs();
        File dbFile = getDBFile(qmContext, dbName);
        File backup = getTemporaryDBFile(qmContext, dbName);
        // Only a missing live file is replaced, so an existing database is never overwritten by a
        // backup.
        if (!dbFile.exists() && backup.exists()) {
            backup.renameTo(dbFile);
        }
    }

    /**
     * Unzips a waiting download into the temporary file and moves that over the live file.
     *
     * @return false when nothing waits or the swap fails
     */
    public boolean swapDatabase(QMContext qmContext, String dbName) {
        File gzipped = getTemporaryGZippedDBFile(qmContext, dbName);
        File temporary = getTemporaryDBFile(qmContext, dbName);
        try {
            if (gzipped.exists()) {
                // Decompression overwrites any older temporary file. If it fails, the .gz file is
                // kept, because the delete comes only after a full copy.
                try (InputStream in = new GZIPInputStream(new FileInputStream(gzipped))) {
                    Files.copy(in, temporary.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                gzipped.delete();
            }
            // Even without a download, a temporary file left by backupDBFileToTempDir is moved in
            // here.
            if (!temporary.exists()) {
                return false;
            }
            // getDBPath makes the live folder first, and REPLACE_EXISTING lets the move overwrite
            // the current live file.
            Files.move(temporary.toPath(), new File(getDBPath(qmContext, dbName)).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies each existing database file to its temporary file.
     *
     * @return false when a copy fails
     */
    public boolean backupDBFileToTempDir(QMContext qmContext, QMDatabaseEncryptionHelper encryptionHelper, String... dbNames) {
        for (String dbName : dbNames) {
            File dbFile = getDBFile(qmContext, dbName);
            // A database that does not exist yet is skipped and counts as success.
            if (dbFile.exists()) {
                File backup = getTemporaryDBFile(qmContext, dbName);
                backup.getParentFile().mkdirs();
                try {
                    Files.copy(dbFile.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    // The loop stops at the first failed copy, and backups already made for
                    // earlier names stay in place.
                    return false;
                }
            }
        }
        return true;
    }
}
