/*
 * Reads and writes the version facts an upgrade check compares against: the build number, the
 * revision, the current and previous app versions and the last upgrade type. Each has its own key
 * in one private preference file. Every setter commits at once, so a value is on disk when the
 * call returns.
 */
package com.dralatix.core.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/**
 * Keeps the stored version information in preferences that no upgrade clears.
 */
public class AppUpgradeVersionManager {

    private static final String KEY_BUILD_NUMBER = "buildNumber";
    private static final String KEY_REVISION_NUMBER = "revisionNumber";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_PREVIOUS_APP_VERSION = "previousAppVersion";
    private static final String KEY_PREVIOUS_UPGRADE_TYPE = "previousUpgradeType";

    private final SharedPreferences mPreferences;

    @Inject
    public AppUpgradeVersionManager(Context context) {
        mPreferences = context.getSharedPreferences("AppUpgradeVersionManager", Context.MODE_PRIVATE);
    }

    /**
     * @return true when any version information was stored
     */
    public boolean hasPreviousVersion() {
        // Only the three current-version keys count. A stored previous version or upgrade type
        // alone does not make this true.
        return mPreferences.contains(KEY_BUILD_NUMBER) || mPreferences.contains(KEY_REVISION_NUMBER)
                || mPreferences.contains(KEY_APP_VERSION);
    }

    public String getBuildNumber() {
        return mPreferences.getString(KEY_BUILD_NUMBER, "");
    }

    public void setBuildNumber(String buildNumber) {
        mPreferences.edit().putString(KEY_BUILD_NUMBER, buildNumber).commit();
    }

    public int getRevisionNumber() {
        return mPreferences.getInt(KEY_REVISION_NUMBER, 0);
    }

    public void setRevisionNumber(int revisionNumber) {
        mPreferences.edit().putInt(KEY_REVISION_NUMBER, revisionNumber).commit();
    }

    public AppVersion getAppVersion() {
        // A missing value gives a default AppVersion, whose isDefault is true.
        return new AppVersion(mPreferences.getString(KEY_APP_VERSION, null));
    }

    public void setAppVersion(AppVersion appVersion) {
        // The version is stored as its toString, so a default version is written as 0.0.0 and
        // reads back as a non-default version.
        mPreferences.edit().putString(KEY_APP_VERSION, appVersion.toString()).commit();
    }

    public AppVersion getPreviousAppVersion() {
        return new AppVersion(mPreferences.getString(KEY_PREVIOUS_APP_VERSION, null));
    }

    public void setPreviousAppVersion(AppVersion appVersion) {
        mPreferences.edit().putString(KEY_PREVIOUS_APP_VERSION, appVersion.toString()).commit();
    }

    public AppUpgradeType getPreviousUpgradeType() {
        // Gives none when nothing is stored. valueOf throws IllegalArgumentException for a stored
        // name that no constant matches.
        return AppUpgradeType.valueOf(mPreferences.getString(KEY_PREVIOUS_UPGRADE_TYPE, AppUpgradeType.none.name()));
    }

    public void setPreviousUpgradeType(AppUpgradeType upgradeType) {
        mPreferences.edit().putString(KEY_PREVIOUS_UPGRADE_TYPE, upgradeType.name()).commit();
    }
}
