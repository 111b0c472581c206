/*
 * Wraps one private SharedPreferences file, QMPersistenceSharedPreferences by default. Subclasses
 * name another file through the protected constructor and share mPreferences.
 */
package com.dralatix.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences that outlive every upgrade.
 */
public class QMPersistenceSharedPreferenceManager {

    protected final SharedPreferences mPreferences;

    public QMPersistenceSharedPreferenceManager(Context context) {
        this(context, "QMPersistenceSharedPreferences");
    }

    protected QMPersistenceSharedPreferenceManager(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putBooleanSharedPreferences(String key, boolean value) {
        // commit writes before it returns, blocking the calling thread until the file is stored.
        mPreferences.edit().putBoolean(key, value).commit();
    }
}
