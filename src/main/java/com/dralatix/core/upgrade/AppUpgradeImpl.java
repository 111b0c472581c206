package com.dralatix.core.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.biworldwide.focussummit.R;
import com.dralatix.application.QMApplication;
import com.dralatix.conference.core.user.QMUser;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.core.user.QMUserManagerCore;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.data.dao.MyContainerQuickEventDAO;
import com.dralatix.core.data.model.QMMyContainerQuickEvent;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMContainerQuickEvent;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMMultiEventDeepManager;
import com.dralatix.snap.QuickEventFileManager;
import com.dralatix.utility.QMPersistenceSharedPreferenceManager;
import com.dralatix.utility.QMSharedPreferenceDeepManager;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.WebserviceCacheDBManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Implementation of the AppUpgrade that apply upgrades based on the version information and app id
 *
 */
public class AppUpgradeImpl implements AppUpgrade {

    private static final String TAG = AppUpgradeImpl.class.getName();

    Context mContext;
    QMDatabaseManager mQmDatabaseManager;
    QMSharedPreferenceDeepManager mQmSharedPreferenceDeepManager;
    WebserviceCacheDBManager mWebserviceCacheDBManager;
    QuickEventFileManager mSnapEventsRemover;
    AppUpgradeVersionManager mAppUpgradeVersionManager;
    QMGlobalsXMLParser mQmGlobalsXMLParser;
    QMMultiEventDeepManager mQmMultiEventManager;
    QMContainerQuickEvent mContainerQuickEventInterface;
    QMPersistenceSharedPreferenceManager mPersistencesSPManager;

    @Inject
    public AppUpgradeImpl(
            Context context,
            QMMultiEventDeepManager deepManager,
            QMDatabaseManager dbManager,
            QMSharedPreferenceDeepManager qmSharedPreferenceDeepManager,
            AppUpgradeVersionManager appUpgradeVersionManager,
            QuickEventFileManager snapEventsRemover,
            WebserviceCacheDBManager webserviceCacheDBManager) {
        mContext = context;
        mQmMultiEventManager = deepManager;
        mQmSharedPreferenceDeepManager = qmSharedPreferenceDeepManager;
        mAppUpgradeVersionManager = appUpgradeVersionManager;
        mWebserviceCacheDBManager = webserviceCacheDBManager;
        mSnapEventsRemover = snapEventsRemover;
        mQmDatabaseManager = dbManager;
        // Captured once here. performUpgrade and reInitializeContainer read the container from the
        // manager instead of from this field.
        mContainerQuickEventInterface = mQmMultiEventManager.getContainerQuickEvent();
        mPersistencesSPManager = new QMPersistenceSharedPreferenceManager(mContext);
    }

    @Override
    public AppUpgradeStatus getAppUpgradeStatus() {
        // Starts as none, and each path below either keeps that or picks a single type. Only none
        // makes upgrade() skip all work.
        AppUpgradeStatus status = new AppUpgradeStatus();
        status.setUpgradeType(AppUpgradeType.none);
        String buildNumber = mContext.getString(R.string.buildNumber);
        // The target version comes from the TemplateVersion resource, not from the package
        // versionCode.
        String apiVersionString = mContext.getString(R.string.TemplateVersion);
        status.setToVersion(new AppVersion(apiVersionString));
        
        // Stays -1 if the package lookup fails, so the versionCode test below can never report a
        // newer build.
        int versionCode = -1;

        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(AppUpgradeImpl.TAG, "Could not get version information to determine if upgrade is available", e);
            // Purposely swallowing this exception...should never happen
        }

        if (mAppUpgradeVersionManager.hasPreviousVersion()) {

            String savedBuildNumber = mAppUpgradeVersionManager.getBuildNumber();
            int savedVersionCode = mAppUpgradeVersionManager.getRevisionNumber();
            status.setFromVersion(mAppUpgradeVersionManager.getAppVersion());
            // A default saved version means no real version was recorded. That path yields unset,
            // which upgrade() still runs the upgrade steps for.
            if (!status.getFromVersion().isDefault()) {

                int version_compare = status.getFromVersion().compareTo(status.getToVersion());
                if (version_compare < 0) {
                    // Version from is less than version to
                    if (status.getFromVersion().getMajor() < status.getToVersion().getMajor()) {
                        status.setUpgradeType(AppUpgradeType.major);
                    } else if (status.getFromVersion().getMinor() < status.getToVersion().getMinor()) {
                        status.setUpgradeType(AppUpgradeType.minor);
                    } else {
                        status.setUpgradeType(AppUpgradeType.patch);
                    }

                } else if (version_compare == 0) {
                    // Checking the versionCodes only makes sense when we
                    // know that the template version is the exact same
                    if (versionCode > savedVersionCode) {
                        status.setUpgradeType(AppUpgradeType.patch);
                    } else if (versionCode == savedVersionCode) {
                        // With the same template version and versionCode, a later build number
                        // still counts as a patch. As whole numbers, a longer one is later.
                        if (savedBuildNumber.length() < buildNumber.length()
                                || savedBuildNumber.length() == buildNumber.length() && savedBuildNumber.compareTo(buildNumber) < 0) {
                            status.setUpgradeType(AppUpgradeType.patch);
                        }
                    }
                    // version_compare > 0 indicates that the new version is a
                    // downgrade from the last
                    // version. We will ignore this for now.
                }

                /* Check if the data must be flushed */

                String mobileDataFlushVersions = QMApplication.getMetaDataString(mContext, KEY_MOBILE_DATA_FLUSH_VERSIONS);

                // A flush is needed when the new version equals a listed entry, or when an entry
                // lies strictly between old and new. For example, 1.2.0 to 1.4.0 with
                // "1.3.0,2.0.0" flushes because 1.3.0 is crossed. The equal test compares Strings
                // without trimming, so an entry must match AppVersion.toString() exactly; the
                // crossing test compares each part as a number.
                if (!TextUtility.isEmpty(mobileDataFlushVersions)) {
                    String newVersion = status.getToVersion().toString();
                    String[] versions = mobileDataFlushVersions.split(",");
                    for (String version : versions) {
                        if (newVersion.equals(version)) {
                            status.setDataFlushRequired(true);
                            break;
                        } else {
                            AppVersion flushVersion = new AppVersion(version);
                            if (status.getFromVersion().compareTo(flushVersion) < 0 && status.getToVersion().compareTo(flushVersion) > 0) {
                                status.setDataFlushRequired(true);
                                break;
                            }
                        }
                    }
                }
            } else {
                // No previous app version, not set, so an upgrade is unset...
                status.setUpgradeType(AppUpgradeType.unset);
            }
        } else {
            // There is no last version, so we actually have a fresh install,
            // meaning don't flush any data!
            status.setUpgradeType(AppUpgradeType.none);
        }
        Log.i(TAG, "App Upgrade Detected");
        return status;
    }

    @Override
    public boolean upgrade() {
        // Check to see if we actually need to upgrade based on the current
        // application version
        // And lastly the previous version
        AppUpgradeStatus status = getAppUpgradeStatus();

        // Only none returns early. Unset, patch, minor and major all run performUpgrade.
        if (AppUpgradeType.none == status.getUpgradeType()) {
            // No upgrade needed
            return true;
        }
        // performUpgrade may reset the multi-event manager, so the container is reloaded
        // afterwards whatever the result.
        boolean success = performUpgrade(status);

        // must re-init the multiEventManager
        reInitializeContainer();

        return success;
    }

    /**
     * Runs the upgrade steps for the given status. If the quick-event upgrade fails, nothing else
     * is touched: preferences, cache, stored versions and the restore flag stay as they were.
     */
    public boolean performUpgrade(AppUpgradeStatus status) {

        boolean success;

        // Contexts are collected before anything is reset. An empty list only means no logins are
        // backed up.
        List<QMContext> existingQuickEvents = getListOfAvailableQuickEvents();

        QMContext singleEventContext = mQmMultiEventManager.getContainerQuickEvent().getQMContext();

        success = mSnapEventsRemover.upgradeQuickEvents(status, singleEventContext, existingQuickEvents);

        if (success) {
            List<Pair<QMContext, QMUser>> userLogins = null;

            // Logins are kept only for a patch without a flush. They are read here, before the
            // preference, cache and manager resets, and written back after them.
            if (status.getUpgradeType() == AppUpgradeType.patch && !status.isDataFlushRequired()) {
                userLogins = backupUserLogin(existingQuickEvents);
            }

            resetSharedPreferences(status);

            deleteWebserviceCache();
            resetMultiEventManager();

            if (status.getUpgradeType() == AppUpgradeType.patch && !status.isDataFlushRequired()) {
                if (userLogins != null) {
                    restoreUserLogin(userLogins);
                }
            }

            // Move the from version into the previous version property
            if (status.getFromVersion() != null) {
                // Left unchanged on a fresh install, where no from-version exists.
                mAppUpgradeVersionManager.setPreviousAppVersion(status.getFromVersion());
            }

            // Recorded so getMostRecentUpgradeStatus can report this upgrade.
            mAppUpgradeVersionManager.setPreviousUpgradeType(status.getUpgradeType());

            // Set only after a successful upgrade.
            getPersistenceSPManager().putBooleanSharedPreferences("applicationUpgradeRestore", true);
        }

        return success;
    }

    /**
     * Updates the AppVersionManager stored information for the application
     * version
     */
    @Override
    public void updateVersionInfo() {
        // If the package lookup fails, none of the three values is stored, so the saved build,
        // revision and version stay consistent with each other.
        try {
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            String buildNumberString = mContext.getString(R.string.buildNumber);
            String apiVersionString = mContext.getString(R.string.TemplateVersion);
            AppVersion apiVersion = new AppVersion(apiVersionString);

            mAppUpgradeVersionManager.setBuildNumber(buildNumberString);
            mAppUpgradeVersionManager.setRevisionNumber(versionCode);
            mAppUpgradeVersionManager.setAppVersion(apiVersion);

            QL.tag(new QMContext(mQmMultiEventManager.getContainerAppId()), TAG).d("Update Version Info 1 - versionCode: " + versionCode);
            QL.tag(new QMContext(mQmMultiEventManager.getContainerAppId()), TAG).d("Update Version Info 2 - apiVersionString: " + apiVersionString);

        } catch (PackageManager.NameNotFoundException e) {
            QL.tag(new QMContext(mQmMultiEventManager.getContainerAppId()), TAG).d("Could not get version information to update app versions", e);
        }
    }

    @Override
    public AppUpgradeStatus getMostRecentUpgradeStatus() {
        // Reading this consumes it. The stored type becomes none and the previous version becomes
        // the current one, so a second call reports none with equal from and to versions.
        AppUpgradeStatus status = new AppUpgradeStatus();
        AppVersion currentVersion = mAppUpgradeVersionManager.getAppVersion();
        AppVersion previousVersion = mAppUpgradeVersionManager.getPreviousAppVersion();
        AppUpgradeType previousUpgradeType = mAppUpgradeVersionManager.getPreviousUpgradeType();
        status.setFromVersion(previousVersion);
        status.setToVersion(currentVersion);
        status.setUpgradeType(previousUpgradeType);

        setHasActionedOnMostRecentUpgradeStatus();

        return status;
    }

    protected void setHasActionedOnMostRecentUpgradeStatus() {
        // Reset the UpgradeType to none so that we don't perform the upgrade
        // twice
        mAppUpgradeVersionManager.setPreviousUpgradeType(AppUpgradeType.none);

        // Set the previous app version to be the current app version
        AppVersion currentVersion = mAppUpgradeVersionManager.getAppVersion();
        mAppUpgradeVersionManager.setPreviousAppVersion(currentVersion);
    }

    /**
     * Iterates over the container quick events to obtain a List of application
     * contexts for existing data stores
     * 
     * @return List of available QMContext
     */
    private List<QMContext> getListOfAvailableQuickEvents() {
        List<QMContext> mQMContextList = new ArrayList<QMContext>();
        MyContainerQuickEventDAO mMyContainerQuickEventDAO = ((QMContainerComponent) mQmMultiEventManager
                .getContainerQuickEvent().getQMComponentsByName()
                .get(QMContainerComponent.getComponentName())).getMySnapEventDAO();

        // Any exception stops the scan and returns the contexts collected so far, possibly none.
        try {
            Cursor cursor = mMyContainerQuickEventDAO.getListingData();
            for (int i = 0; i < cursor.getCount(); i++) {
                QMMyContainerQuickEvent qmMyContainerQuickEvent = mMyContainerQuickEventDAO.init(cursor, i);
                QMContext context = new QMContext(qmMyContainerQuickEvent.getAppId(), qmMyContainerQuickEvent.getUuid());
                mQMContextList.add(context);
            }
            cursor.close();
        } catch (Exception e) {
            Log.w(AppUpgradeImpl.TAG, "Could not get list of existing quick event contexts", e);
        }

        return mQMContextList;
    }

    /**
     * Backup the logged in user in the database. This information will be used
     * to restore the login state after the upgrade is complete.
     * 
     * This is only necessary for patch upgrades as users will log back in after
     * a major or minor upgrade.
     * 
     * @param mQMContextList
     *            List of existing QMConext items for the backup
     * @return UserLogins Pair of each QMContext and associated logged in QMUser
     */
    private List<Pair<QMContext, QMUser>> backupUserLogin(List<QMContext> mQMContextList) {
        // One entry per context. The user is stored as returned, without a null check, and later
        // passed back to setUser unchanged.
        List<Pair<QMContext, QMUser>> userLogins = new ArrayList<Pair<QMContext, QMUser>>();

        // Iterate over each context, and store the logged in user
        for (QMContext context : mQMContextList) {
            QMUserManager userManager = getUserManager(mContext, context);
            QMUser user = userManager.getUser();
            Pair<QMContext, QMUser> userBackup = new Pair<QMContext, QMUser>(context, user);
            userLogins.add(userBackup);
        }

        return userLogins;
    }

    /**
     * Restores the provide userLogins data. This data was parsed from the
     * existing datastores prior to the upgrade.
     * 
     * @param userLogins
     *            Pair of each QMContext and associated logged in QMUser
     */
    private void restoreUserLogin(List<Pair<QMContext, QMUser>> userLogins) {
        for (Pair<QMContext, QMUser> userBackup : userLogins) {
            // getUserManager builds a new manager on each call, so no manager state from before
            // the resets is reused.
            QMUserManager userManager = getUserManager(mContext, userBackup.first);
            userManager.setUser(userBackup.second);
        }
    }

    /**
     * Deletes the WebserviceCache DB
     */
    private void deleteWebserviceCache() {
        mWebserviceCacheDBManager.resetDB();
        mWebserviceCacheDBManager.getDB();
    }

    /**
     * Resets the shared preference state
     */
    private void resetSharedPreferences(AppUpgradeStatus status) {
        // Flush, minor and major upgrades wipe all deep-manager preferences. Patch and unset only
        // set the enterprise-locale flag to false and keep the rest.
        if (status.isDataFlushRequired() || status.getUpgradeType() == AppUpgradeType.minor || status.getUpgradeType() == AppUpgradeType.major) {
            mQmSharedPreferenceDeepManager.clear();
        }
        else {
            mQmSharedPreferenceDeepManager.putBooleanSharedPreferences("applicationHasShownEnterpriseLocale", false);
        }
    }

    /**
     * Clears all shared preferences.
     */
    private void resetSharedPreferencesForPatchUpgrade() {
        mQmSharedPreferenceDeepManager.clear();
    }

    /**
     * Resets the multiEventManager
     */
    private void resetMultiEventManager() {
        mQmMultiEventManager.reset();
    }
    
    private void reInitializeContainer(){
        // The old container is torn down before a new one is loaded. The null check covers a
        // manager with no container loaded.
        if(mQmMultiEventManager.getContainerQuickEvent() != null){
            mQmMultiEventManager.getContainerQuickEvent().tearDown();
        }
        mQmMultiEventManager.loadContainerQuickEvent(mContext);
    }

    QMUserManager getUserManager(Context context, QMContext qmContext) {
        return new QMUserManagerCore(context, qmContext);
    }
    
    protected QMPersistenceSharedPreferenceManager getPersistenceSPManager() {
        return mPersistencesSPManager;
    }
}
