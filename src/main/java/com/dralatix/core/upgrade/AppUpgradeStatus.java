package com.dralatix.core.upgrade;

/**
 * A class to represent an application upgrade
 *
 */
public class AppUpgradeStatus {

    /**
     * Stays null for a fresh install, because getAppUpgradeStatus sets it only when a previous
     * version is stored. Callers check for null before saving it.
     */
    private AppVersion mFromVersion;
    private AppVersion mToVersion;
    /**
     * A new status means no upgrade and no flush until it is classified, so an unclassified status
     * triggers no upgrade work.
     */
    private AppUpgradeType mUpgradeType = AppUpgradeType.none;
    private boolean dataFlushRequired = false;

    /**
     * @return The version to upgrade from
     */
    public AppVersion getFromVersion() {
        return mFromVersion;
    }

    /**
     * @param mFromVersion
     *            The version to upgrade from
     */
    public void setFromVersion(AppVersion mFromVersion) {
        this.mFromVersion = mFromVersion;
    }

    /**
     * @return The AppVersion information of the version to upgrade to
     */
    public AppVersion getToVersion() {
        return mToVersion;
    }

    /**
     * @param mToVersion
     *            The version to upgrade the app to
     */
    public void setToVersion(AppVersion mToVersion) {
        this.mToVersion = mToVersion;
    }

    /**
     * @return The AppUpgradeType of the upgrade
     */
    public AppUpgradeType getUpgradeType() {
        return mUpgradeType;
    }

    /**
     * @param mUpgradeType
     *            The AppUpgradeType of the upgrade
     */
    public void setUpgradeType(AppUpgradeType mUpgradeType) {
        this.mUpgradeType = mUpgradeType;
    }

    /**
     * @return true if the quick events need to be flushed, false otherwise
     */
    public boolean isDataFlushRequired() {
        return dataFlushRequired;
    }

    /**
     * @param dataFlushRequired
     *            true if the quick events need to be flushed, false otherwise
     */
    public void setDataFlushRequired(boolean dataFlushRequired) {
        this.dataFlushRequired = dataFlushRequired;
    }

}
