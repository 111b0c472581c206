package com.dralatix.conference.core.user;

/**
 * The user logged in to a quick event.
 */
public interface QMUserManager {

    /**
     * @return the logged-in user, null when logged out
     */
    QMUser getUser();

    /**
     * @param user
     *            the logged-in user, null to log out
     */
    void setUser(QMUser user);
}
