/*
 * Creates the database key once and keeps it in private preferences so later opens reuse it. An
 * upgrade can remove it, and the next retrieval then makes a new one.
 */
package com.dralatix.core.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.upgrade.AppUpgradeStatus;
import com.dralatix.core.upgrade.AppUpgradeType;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;

import javax.inject.Inject;

/**
 * Keeps the databases' encryption key in preferences.
 */
public class QMDatabaseEncryptionHelper {

    private static final String PREFERENCES = "QMDatabaseEncryptionHelper";
    private static final String KEY_ENCRYPTION_CODE = "encryptionCode";

    @Inject
    public QMDatabaseEncryptionHelper() {
    }

    /**
     * @return the key, in radix 32, made at random on the first call
     */
    public String retrieveEncryptionCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String code = preferences.getString(KEY_ENCRYPTION_CODE, null);
        if (code == null) {
            // 130 random bits written in base 32 give at most 26 characters, fewer when the top
            // bits are zero.
            code = new BigInteger(130, new SecureRandom()).toString(32);
            // commit writes synchronously, so the key is stored before any database is opened with
            // it.
            preferences.edit().putString(KEY_ENCRYPTION_CODE, code).commit();
        }
        return code;
    }

    /**
     * Forgets the key after a flush, so the new databases get a new one.
     */
    public void onUpgrade(Context context, AppUpgradeStatus appUpgradeStatus, QMDBContext activeContext, List<QMContext> allContexts) {
        // True for every type except patch, including none and unset, and also for a patch that
        // needs a flush. A minor upgrade drops the key; a patch without a flush keeps it.
        if (appUpgradeStatus.getUpgradeType() != AppUpgradeType.patch || appUpgradeStatus.isDataFlushRequired()) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(KEY_ENCRYPTION_CODE).commit();
        }
    }
}
