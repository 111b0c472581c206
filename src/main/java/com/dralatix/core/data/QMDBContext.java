/*
 * Adds to a quick event's identity the locale its data is read in. The locale is fixed once built,
 * so a new locale needs a new context.
 */
package com.dralatix.core.data;

import com.dralatix.core.QMContext;

/**
 * A quick event's context with the locale its data is read in.
 */
public class QMDBContext extends QMContext {

    private final String mLocale;

    public QMDBContext(String appId, String locale) {
        super(appId);
        mLocale = locale;
    }

    public String getLocale() {
        return mLocale;
    }
}
