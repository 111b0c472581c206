/*
 * Holds one quick event's QMContext, locale source and components keyed by component name;
 * QMMultiEventDeepManager builds it and keeps the only reference.
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.core.QMComponent;
import com.dralatix.core.QMContext;

import java.util.Map;

/**
 * The container quick event: its context, locale and components by name.
 */
public class QMContainerQuickEvent {

    private final QMContext mQMContext;
    private final QMLocaleAccessor mQMLocaleAccessor;
    /**
     * Stored as given, with no copy, so the caller's map and this field are one object.
     */
    private final Map<String, QMComponent> mComponentsByName;

    public QMContainerQuickEvent(QMContext qmContext, QMLocaleAccessor qmLocaleAccessor, Map<String, QMComponent> componentsByName) {
        mQMContext = qmContext;
        mQMLocaleAccessor = qmLocaleAccessor;
        mComponentsByName = componentsByName;
    }

    public QMContext getQMContext() {
        return mQMContext;
    }

    public QMLocaleAccessor getQMLocaleAccessor() {
        return mQMLocaleAccessor;
    }

    public Map<String, QMComponent> getQMComponentsByName() {
        return mComponentsByName;
    }

    /**
     * Releases the components.
     */
    public void tearDown() {
        // Clears the shared map in place, so anyone who took it from getQMComponentsByName sees it
        // empty afterwards; the context and locale stay set.
        mComponentsByName.clear();
    }
}
