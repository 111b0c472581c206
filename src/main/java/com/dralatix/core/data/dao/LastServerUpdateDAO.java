/*
 * Contract for recording when data was last refreshed from the server, one timestamp per object
 * id, type and locale, and for dropping every record.
 */
package com.dralatix.core.data.dao;

/**
 * The times of the last updates from the server.
 */
public interface LastServerUpdateDAO {

    /**
     * What was updated.
     */
    enum LASTSERVERUPDATE_TYPE {
        dbUpdate
    }

    void clearTable();

    /**
     * Stores the time of the last update of a type, in a locale, for an object or for none (null).
     */
    void setLastServerUpdate(String objectId, String type, String locale, long timestamp);
}
