/*
 * Owns the app's single container quick event. loadContainerQuickEvent builds it, reset drops it,
 * and getContainerQuickEvent returns whatever is current, which is null before the first load and
 * after a reset. The container's app id is the package name, and one QMContext is shared by the
 * event and its container component. The database manager stays Lazy and is handed to
 * QMContainerComponent still unresolved.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.core.QMComponent;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.database.QMDatabaseManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.Lazy;

/**
 * Loads and resets the container quick event, whose app id is the package name.
 */
@Singleton
public class QMMultiEventDeepManager implements QMMultiEventManager {

    private final Context mContext;
    private final Lazy<QMDatabaseManager> mDatabaseManager;
    private QMContainerQuickEvent mContainerQuickEvent;

    @Inject
    public QMMultiEventDeepManager(Context context, Lazy<QMDatabaseManager> databaseManager) {
        mContext = context;
        mDatabaseManager = databaseManager;
    }

    @Override
    public QMContainerQuickEvent getContainerQuickEvent() {
        return mContainerQuickEvent;
    }

    @Override
    public QMLocaleManager getQMLocaleManager(String appId) {
        // Ignores appId and returns a new instance each time, so every quick event gets the device
        // locale.
        return new QMLocaleManager();
    }

    public String getContainerAppId() {
        return mContext.getPackageName();
    }

    /**
     * Drops the container quick event.
     */
    public void reset() {
        mContainerQuickEvent = null;
    }

    /**
     * Builds the container quick event with its container and logon components.
     */
    public void loadContainerQuickEvent(Context context) {
        QMContext qmContext = new QMContext(getContainerAppId());
        Map<String, QMComponent> components = new HashMap<String, QMComponent>();
        // Keys come from each class's getComponentName, so two components reporting the same name
        // would leave only the later one.
        components.put(QMContainerComponent.getComponentName(), new QMContainerComponent(qmContext, mDatabaseManager));
        components.put(QMLogonComponent.getComponentName(), new QMLogonComponent());
        mContainerQuickEvent = new QMContainerQuickEvent(qmContext, getQMLocaleManager(qmContext.getAppId()), components);
    }
}
