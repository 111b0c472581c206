/*
 * Supplies a locale string for a quick event; QMLocaleManager answers with the device default.
 */
package com.dralatix.quickstart.configuration;

/**
 * Gives a quick event's locale.
 */
public interface QMLocaleAccessor {

    String getLocale();
}
