/*
 * Hands out the application's Dagger component from any Context. It goes through
 * getApplicationContext, so an Activity gives the same component, and it casts to QMApplication,
 * which throws ClassCastException for any other application class.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.application.QMApplication;
import com.dralatix.core.dagger.components.QMApplicationComponent;

/**
 * Reaches the application's component from any context.
 */
public class AppComponentAccessor {

    private final Context mContext;

    public AppComponentAccessor(Context context) {
        mContext = context;
    }

    public QMApplicationComponent getAppComponent() {
        return ((QMApplication) mContext.getApplicationContext()).getAppComponent();
    }
}
