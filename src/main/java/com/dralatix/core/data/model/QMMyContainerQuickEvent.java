/*
 * Immutable pair of app id and uuid: one row of the MyContainerQuickEvent table as
 * MyContainerQuickEventDAO.init reads it.
 */
package com.dralatix.core.data.model;

/**
 * A quick event that the container holds.
 */
public class QMMyContainerQuickEvent {

    private final String mAppId;
    private final String mUuid;

    public QMMyContainerQuickEvent(String appId, String uuid) {
        mAppId = appId;
        mUuid = uuid;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getUuid() {
        return mUuid;
    }
}
