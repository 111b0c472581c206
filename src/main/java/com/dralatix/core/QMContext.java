/*
 * Immutable identity of a quick event. Its app id names the event's database folder, its
 * preference keys and its log prefix.
 */
package com.dralatix.core;

/**
 * Identifies one quick event by its app id and, where known, its uuid.
 */
public class QMContext {

    private final String mAppId;
    private final String mUuid;

    public QMContext(String appId) {
        this(appId, null);
    }

    public QMContext(String appId, String uuid) {
        mAppId = appId;
        mUuid = uuid;
    }

    public String getAppId() {
        return mAppId;
    }
}
