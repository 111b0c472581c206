package com.dralatix.core.upgrade;

/**
 * Interface exposed to perform application upgrades
 *
 */
public interface AppUpgrade extends AppUpgradeInfo {

    /**
     * Meta-data key whose value is a comma-separated list of versions. Reaching or crossing one of
     * them during an upgrade requires a data flush.
     */
    public static String KEY_MOBILE_DATA_FLUSH_VERSIONS = "mobileDataFlushVersions";


    /**
     * This method will be called to initiate an application upgrade
     * 
     * @return true for success, false otherwise
     */
    public boolean upgrade();

    /**
     * Stores the current application version information
     */
    public void updateVersionInfo();
}
