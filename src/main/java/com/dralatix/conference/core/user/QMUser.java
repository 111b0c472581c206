/*
 * Immutable holder of a single user id, the only value QMUserManagerCore stores for a user.
 */
package com.dralatix.conference.core.user;

/**
 * A user logged in to a quick event.
 */
public class QMUser {

    private final String mUserId;

    public QMUser(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
