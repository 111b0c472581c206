/*
 * Reports the JVM default Locale in its toString form, such as en_US, read afresh on every call.
 */
package com.dralatix.quickstart.configuration;

import java.util.Locale;

/**
 * A quick event's locale: the device's.
 */
public class QMLocaleManager implements QMLocaleAccessor {

    @Override
    public String getLocale() {
        return Locale.getDefault().toString();
    }
}
