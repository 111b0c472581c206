/*
 * Reuses the base class's storage on the QMSharedPreferences file and adds clear plus string get
 * and put; the boolean put is inherited.
 */
package com.dralatix.utility;

import android.content.Context;

import javax.inject.Inject;

/**
 * The app's preferences, cleared by a flush, minor or major upgrade.
 */
public class QMSharedPreferenceDeepManager extends QMPersistenceSharedPreferenceManager {

    @Inject
    public QMSharedPreferenceDeepManager(Context context) {
        super(context, "QMSharedPreferences");
    }

    public void clear() {
        mPreferences.edit().clear().commit();
    }

    public String getStringSharedPreferences(String key) {
        // Returns null when the key is absent.
        return mPreferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void putStringSharedPreferences(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }
}
