/*
 * Supplies the bindings Dagger cannot build alone: the application context, the single database
 * manager, and the implementation chosen for the upgrade and multi-event interfaces.
 */
package com.dralatix.core.dagger.modules;

import android.content.Context;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseManagerImpl;
import com.dralatix.core.upgrade.AppUpgrade;
import com.dralatix.core.upgrade.AppUpgradeImpl;
import com.dralatix.quickstart.configuration.QMMultiEventDeepManager;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Gives the application context and the app's implementations.
 */
@Module
public class QMApplicationModule {

    private final Context mContext;

    public QMApplicationModule(Context context) {
        mContext = context;
    }

    @Provides
    Context provideContext() {
        return mContext;
    }

    @Provides
    @Singleton
    QMDatabaseManager provideDatabaseManager() {
        // @Singleton on this method makes the whole app share one database manager per component.
        return new QMDatabaseManagerImpl(mContext);
    }

    @Provides
    AppUpgrade provideAppUpgrade(AppUpgradeImpl appUpgrade) {
        // This binding is unscoped, so each request gets whatever Dagger builds for AppUpgradeImpl
        // through that class's injectable constructor.
        return appUpgrade;
    }

    @Provides
    QMMultiEventManager provideMultiEventManager(QMMultiEventDeepManager multiEventManager) {
        return multiEventManager;
    }
}
