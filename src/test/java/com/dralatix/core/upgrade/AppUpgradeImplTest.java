/*
 * Tests the app upgrade logic against the real component. It checks how stored previous-version
 * info compares with this build, which upgrades demand a data flush, and what a patch or minor
 * upgrade keeps or wipes. statusAfter writes the previous version, versionCode and build number
 * and then asks for a fresh status, so each case depends only on those three stored values.
 */
package com.dralatix.core.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.core.user.QMUser;
import com.dralatix.conference.core.user.QMUserManagerCore;
import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.components.QMApplicationComponent;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.quickstart.configuration.QMContainerQuickEvent;
import com.dralatix.utility.QMSharedPreferenceDeepManager;
import com.dralatix.webservice.WebserviceCacheDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeImplTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final QMApplicationComponent mComponent = ((QMApplication) mContext).getAppComponent();
    /**
     * Reads and writes the same stored version info that the component's AppUpgrade compares
     * against.
     */
    private final AppUpgradeVersionManager mVersions = new AppUpgradeVersionManager(mContext);
    /**
     * Read directly to see what the deep preference file holds after an upgrade.
     */
    private final SharedPreferences mDeepPreferences = mContext.getSharedPreferences("QMSharedPreferences", Context.MODE_PRIVATE);
    private final QMContext mEvent = new QMContext("event1");

    /** Stores a previous install's version info; this build is 1.1.1, versionCode 1, build 1. */
    private AppUpgradeStatus statusAfter(String version, int versionCode, String buildNumber) {
        mVersions.setAppVersion(new AppVersion(version));
        mVersions.setRevisionNumber(versionCode);
        mVersions.setBuildNumber(buildNumber);
        return mComponent.appUpgrade().getAppUpgradeStatus();
    }

    /** Lists event1 in the container and gives it a UserInfoDB. */
    private QMDBContext addQuickEvent() {
        ContentValues quickEvent = new ContentValues();
        quickEvent.put("appId", "event1");
        mComponent.databaseManager().getQMDatabase(new QMDBContext(mContext.getPackageName(), ""), "SnapAppDB").getDb()
                .insert("MyContainerQuickEvent", null, quickEvent);
        QMDBContext eventDB = new QMDBContext("event1", "");
        mComponent.databaseManager().getQMDatabase(eventDB, "UserInfoDB");
        mComponent.databaseManager().closeDBsForContext(eventDB);
        return eventDB;
    }

    private void forgetVersionInfo() {
        mContext.getSharedPreferences("AppUpgradeVersionManager", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void statusComparesStoredVersionWithThisBuild() {
        forgetVersionInfo();
        assertEquals(AppUpgradeType.none, mComponent.appUpgrade().getAppUpgradeStatus().getUpgradeType());
        // A build number stored with no version gives unset rather than none.
        mVersions.setBuildNumber("1");
        assertEquals(AppUpgradeType.unset, mComponent.appUpgrade().getAppUpgradeStatus().getUpgradeType());

        // Against this build's 1.1.1, an older major number gives major and an older minor number
        // gives minor. An older patch number gives patch, and so does the same version with a
        // lower versionCode or build number.
        assertEquals(AppUpgradeType.major, statusAfter("0.9.9", 1, "1").getUpgradeType());
        assertEquals(AppUpgradeType.minor, statusAfter("1.0.5", 1, "1").getUpgradeType());
        assertEquals(AppUpgradeType.patch, statusAfter("1.1.0", 1, "1").getUpgradeType());
        assertEquals(AppUpgradeType.patch, statusAfter("1.1.1", 0, "1").getUpgradeType());
        assertEquals(AppUpgradeType.patch, statusAfter("1.1.1", 1, "0").getUpgradeType());
        // Only a match on all three values gives none.
        assertEquals(AppUpgradeType.none, statusAfter("1.1.1", 1, "1").getUpgradeType());
    }

    @Test
    public void dataFlushWhenUpgradeReachesOrCrossesListedVersion() {
        Bundle metaData = new Bundle();
        // Robolectric's package info lets the test replace the manifest meta-data that holds the
        // flush list.
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName()).applicationInfo.metaData = metaData;
        // Each case is a comma list of flush versions and the expected result for 1.0.5 to 1.1.1.
        // A flush is needed when a listed version is above 1.0.5 and at most 1.1.1. So 1.1.0,
        // 1.1.1 and 1.0.10 trigger it, since parts compare as numbers, while 1.0.5 itself, 1.2.0
        // and 0.9.0 do not.
        String[][] cases = {{"1.1.0", "true"}, {"2.0.0,1.1.1", "true"}, {"1.0.10", "true"}, {"1.0.5", "false"}, {"1.2.0,0.9.0", "false"}};
        for (String[] flush : cases) {
            metaData.putString(AppUpgrade.KEY_MOBILE_DATA_FLUSH_VERSIONS, flush[0]);
            // The flush list is the assertion message, so a failure names its case.
            assertEquals(flush[0], Boolean.parseBoolean(flush[1]), statusAfter("1.0.5", 1, "1").isDataFlushRequired());
        }
    }

    @Test
    public void upgradeOnNoneDoesNothing() {
        // With this build already recorded, upgrade returns true and never sets the restore flag.
        assertTrue(mComponent.appUpgrade().upgrade());
        assertFalse(mContext.getSharedPreferences("QMPersistenceSharedPreferences", Context.MODE_PRIVATE).contains("applicationUpgradeRestore"));
    }

    @Test
    public void patchKeepsLoginsAndPreferences() {
        addQuickEvent();
        new QMUserManagerCore(mContext, mEvent).setUser(new QMUser("ann"));
        QMSharedPreferenceDeepManager deepManager = new QMSharedPreferenceDeepManager(mContext);
        // The patch keeps the tutorial flag but stores false for this locale flag.
        deepManager.putBooleanSharedPreferences("applicationHasShownEnterpriseLocale", true);
        deepManager.putBooleanSharedPreferences("tutorialShown", true);
        // A table in the webservice cache, which the patch must wipe.
        new WebserviceCacheDBManager(mContext).getDB().execSQL("CREATE TABLE Answer (body TEXT)");
        // Kept to show the upgrade reloads the container quick event as a new object.
        QMContainerQuickEvent container = mComponent.multiEventManager().getContainerQuickEvent();
        statusAfter("1.1.0", 1, "1");

        assertTrue(mComponent.appUpgrade().upgrade());
        assertEquals("ann", new QMUserManagerCore(mContext, mEvent).getUser().getUserId());
        assertTrue(mDeepPreferences.getBoolean("tutorialShown", false));
        assertFalse(mDeepPreferences.getBoolean("applicationHasShownEnterpriseLocale", true));
        Cursor cursor = new WebserviceCacheDBManager(mContext).getDB().rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] {"Answer"});
        assertEquals(0, cursor.getCount());
        cursor.close();
        assertNotSame(container, mComponent.multiEventManager().getContainerQuickEvent());
        // The previous version and upgrade type are recorded for getMostRecentUpgradeStatus.
        assertEquals("1.1.0", mVersions.getPreviousAppVersion().toString());
        assertEquals(AppUpgradeType.patch, mVersions.getPreviousUpgradeType());
        // The restore flag goes into the persistent preference file, not the deep one.
        assertTrue(mContext.getSharedPreferences("QMPersistenceSharedPreferences", Context.MODE_PRIVATE).getBoolean("applicationUpgradeRestore", false));
    }

    @Test
    public void minorUpgradeClearsDeepPreferencesAndQuickEventData() {
        QMDBContext eventDB = addQuickEvent();
        new QMUserManagerCore(mContext, mEvent).setUser(new QMUser("ann"));
        statusAfter("1.0.5", 1, "1");
        assertTrue(mComponent.appUpgrade().upgrade());
        // Unlike a patch, a minor upgrade empties the deep preferences entirely and deletes the
        // quick event's UserInfoDB.
        assertTrue(mDeepPreferences.getAll().isEmpty());
        assertFalse(mComponent.databaseManager().doesDatabaseExist(eventDB, "UserInfoDB"));
    }

    @Test
    public void recordsVersionAndReportsMostRecentUpgradeOnce() {
        statusAfter("1.0.0", 0, "0");
        AppUpgrade appUpgrade = mComponent.appUpgrade();
        // Recording makes this build the stored one, so the status turns none.
        appUpgrade.updateVersionInfo();
        assertEquals(AppUpgradeType.none, appUpgrade.getAppUpgradeStatus().getUpgradeType());

        mVersions.setPreviousAppVersion(new AppVersion("1.0.0"));
        mVersions.setPreviousUpgradeType(AppUpgradeType.minor);
        // The first read reports the recorded minor upgrade from 1.0.0. The second shows it was
        // consumed, giving none from this build to itself.
        AppUpgradeStatus recent = appUpgrade.getMostRecentUpgradeStatus();
        assertEquals(AppUpgradeType.minor, recent.getUpgradeType());
        assertEquals("1.0.0 1.1.1", recent.getFromVersion() + " " + recent.getToVersion());
        recent = appUpgrade.getMostRecentUpgradeStatus();
        assertEquals(AppUpgradeType.none, recent.getUpgradeType());
        assertEquals("1.1.1 1.1.1", recent.getFromVersion() + " " + recent.getToVersion());
    }
}
