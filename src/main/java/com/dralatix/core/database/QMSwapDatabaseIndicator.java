/*
 * Tells whether a downloaded database is waiting to be swapped in for a quick event. It keeps that
 * database's vintage timestamp in a private preference file keyed by app id.
 */
package com.dralatix.core.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatix.core.QMContext;

import javax.inject.Inject;

/**
 * The vintage timestamp of a downloaded database that waits to be swapped in, kept per app id.
 */
public class QMSwapDatabaseIndicator {

    private final SharedPreferences mPreferences;

    @Inject
    public QMSwapDatabaseIndicator(Context context) {
        mPreferences = context.getSharedPreferences("QMSwapDatabaseIndicator", Context.MODE_PRIVATE);
    }

    public boolean isSwapDBAvailable(QMContext qmContext) {
        // Only the key's presence decides, so a stored 0 still counts as waiting, while
        // getSwapDBNewVintageTimestamp returns the same 0 as when nothing waits.
        return mPreferences.contains(qmContext.getAppId());
    }

    /**
     * @return the waiting database's vintage timestamp, 0 when none
     */
    public long getSwapDBNewVintageTimestamp(QMContext qmContext) {
        return mPreferences.getLong(qmContext.getAppId(), 0);
    }

    public void unmarkSwapDBNewVintageTimestamp(QMContext qmContext) {
        mPreferences.edit().remove(qmContext.getAppId()).commit();
    }
}
