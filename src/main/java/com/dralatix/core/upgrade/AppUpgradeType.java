/*
 * Upgrade kinds. They are stored by constant name, so renaming one breaks reading stored values.
 */
package com.dralatix.core.upgrade;

/**
 * The kinds of application upgrade.
 */
public enum AppUpgradeType {
    none, unset, patch, minor, major
}
