/*
 * Returns greenrobot's default EventBus, so all posters and subscribers share one bus.
 */
package com.dralatix.core.tools.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app-wide event bus.
 */
public class QMEventBus {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
