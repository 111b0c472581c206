package com.dralatix.core.upgrade;

/**
 * Tells which upgrade this start brings and which one was performed last.
 */
public interface AppUpgradeInfo {

    /**
     * @return the upgrade from the stored version to this build
     */
    AppUpgradeStatus getAppUpgradeStatus();

    /**
     * @return the upgrade performed last; reading it consumes it
     */
    AppUpgradeStatus getMostRecentUpgradeStatus();
}
