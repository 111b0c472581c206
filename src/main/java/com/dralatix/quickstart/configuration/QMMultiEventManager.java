/*
 * Lets callers such as QuickEventFileManager reach the container quick event and per-event locales
 * without the concrete manager.
 */
package com.dralatix.quickstart.configuration;

/**
 * Gives the container quick event and each quick event's locale.
 */
public interface QMMultiEventManager {

    QMContainerQuickEvent getContainerQuickEvent();

    QMLocaleManager getQMLocaleManager(String appId);
}
