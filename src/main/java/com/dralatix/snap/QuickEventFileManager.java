/*
 * Hands an app upgrade to QMDatabaseManager.onUpgrade, passing the active event's app id, the
 * quick events to carry across and the multi-event manager; the boolean result comes back
 * unchanged.
 */
package com.dralatix.snap;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.upgrade.AppUpgradeStatus;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import java.util.List;

import javax.inject.Inject;

/**
 * Carries the quick events' data files across an app upgrade.
 */
public class QuickEventFileManager {

    private final QMDatabaseManager mDatabaseManager;
    private final QMMultiEventManager mMultiEventManager;

    @Inject
    public QuickEventFileManager(QMDatabaseManager databaseManager, QMMultiEventManager multiEventManager) {
        mDatabaseManager = databaseManager;
        mMultiEventManager = multiEventManager;
    }

    /**
     * @return false when the databases could not be kept
     */
    public boolean upgradeQuickEvents(AppUpgradeStatus status, QMContext activeContext, List<QMContext> quickEvents) {
        // Only the active context's app id goes into the database context; its other fields are
        // not passed on.
        return mDatabaseManager.onUpgrade(status, new QMDBContext(activeContext.getAppId(), ""), quickEvents, mMultiEventManager);
    }
}
