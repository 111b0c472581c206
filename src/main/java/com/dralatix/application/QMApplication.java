/*
 * Starts the app. When the process is created, it builds the Dagger graph around the application
 * context and loads the container quick event through the multi-event manager. It then asks the
 * upgrade object whether an upgrade ran, and stores the new version information only in that case.
 * The graph lasts as long as the process, and getAppComponent hands it out.
 */
package com.dralatix.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dralatix.core.dagger.components.DaggerQMApplicationComponent;
import com.dralatix.core.dagger.components.QMApplicationComponent;
import com.dralatix.core.dagger.modules.QMApplicationModule;
import com.dralatix.core.upgrade.AppUpgrade;

/**
 * The application: builds the object graph, loads the container quick event and runs the upgrade
 * check.
 */
public class QMApplication extends Application {

    private QMApplicationComponent mAppComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every step below reads from this graph, so it must be built first.
        mAppComponent = DaggerQMApplicationComponent.builder().qMApplicationModule(new QMApplicationModule(this)).build();
        mAppComponent.multiEventManager().loadContainerQuickEvent(this);
        AppUpgrade appUpgrade = mAppComponent.appUpgrade();
        if (appUpgrade.upgrade()) {
            appUpgrade.updateVersionInfo();
        }
    }

    public QMApplicationComponent getAppComponent() {
        return mAppComponent;
    }

    /**
     * @return the application's meta-data value for key, null when absent
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. getString gives null for a
            // missing or non-string key.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
