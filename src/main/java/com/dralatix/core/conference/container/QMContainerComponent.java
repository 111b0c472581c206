/*
 * Gives the container's screens the list of quick events held in the container database, and opens
 * nothing until a DAO is asked for.
 */
package com.dralatix.core.conference.container;

import com.dralatix.core.QMComponent;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.dao.MyContainerQuickEventDAO;
import com.dralatix.core.database.QMDatabaseManager;

import dagger.Lazy;

/**
 * The container's component: its list of quick events.
 */
public class QMContainerComponent extends QMComponent {

    private final QMContext mQMContext;
    private final Lazy<QMDatabaseManager> mDatabaseManager;

    public QMContainerComponent(QMContext qmContext, Lazy<QMDatabaseManager> databaseManager) {
        mQMContext = qmContext;
        mDatabaseManager = databaseManager;
    }

    public static String getComponentName() {
        return "QMContainerComponent";
    }

    public MyContainerQuickEventDAO getMySnapEventDAO() {
        // Each call builds a new DAO. Lazy.get() creates the manager on first use and returns that
        // same instance afterwards.
        return new MyContainerQuickEventDAO(mQMContext, mDatabaseManager.get());
    }
}
