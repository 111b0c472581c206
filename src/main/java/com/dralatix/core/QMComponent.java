package com.dralatix.core;

/**
 * The base of the components that a quick event holds by name.
 */
public abstract class QMComponent {
}
