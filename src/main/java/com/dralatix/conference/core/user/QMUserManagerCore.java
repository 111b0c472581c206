/*
 * Keeps one logged-in user per quick event as a bare user id string and builds a new QMUser on
 * every read.
 */
package com.dralatix.conference.core.user;

import android.content.Context;

import com.dralatix.core.QMContext;
import com.dralatix.utility.QMSharedPreferenceDeepManager;

/**
 * Keeps a quick event's logged-in user in the deep preferences.
 */
public class QMUserManagerCore implements QMUserManager {

    private final QMSharedPreferenceDeepManager mPreferences;
    private final String mKey;

    public QMUserManagerCore(Context context, QMContext qmContext) {
        mPreferences = new QMSharedPreferenceDeepManager(context);
        // Each quick event gets its own key: app id A gives user_A, so users of different quick
        // events never overwrite each other.
        mKey = "user_" + qmContext.getAppId();
    }

    @Override
    public QMUser getUser() {
        String userId = mPreferences.getStringSharedPreferences(mKey);
        return userId == null ? null : new QMUser(userId);
    }

    @Override
    public void setUser(QMUser user) {
        mPreferences.putStringSharedPreferences(mKey, user == null ? null : user.getUserId());
    }
}
