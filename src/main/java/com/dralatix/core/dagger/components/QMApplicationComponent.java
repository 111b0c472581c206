/*
 * Dagger graph for the whole application, built once in QMApplication.onCreate. Its @Singleton
 * bindings live as long as this component.
 */
package com.dralatix.core.dagger.components;

import com.dralatix.core.dagger.modules.QMApplicationModule;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseManagerImpl;
import com.dralatix.core.upgrade.AppUpgrade;
import com.dralatix.quickstart.configuration.QMMultiEventDeepManager;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The application's object graph.
 */
@Singleton
@Component(modules = QMApplicationModule.class)
public interface QMApplicationComponent {

    void inject(QMDatabaseManagerImpl databaseManager);

    QMMultiEventDeepManager multiEventManager();

    QMDatabaseManager databaseManager();

    AppUpgrade appUpgrade();
}
