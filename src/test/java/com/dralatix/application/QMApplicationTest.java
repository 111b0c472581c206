/*
 * Checks that the Robolectric start loads the container quick event with its container component
 * and stores this build's version, leaving no upgrade pending.
 */
package com.dralatix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.upgrade.AppUpgrade;
import com.dralatix.core.upgrade.AppUpgradeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QMApplicationTest {

    @Test
    public void startLoadsContainerAndRecordsVersion() {
        QMApplication application = (QMApplication) RuntimeEnvironment.getApplication();
        // If no container event was loaded, this throws NullPointerException rather than failing
        // the assertion, since getQMComponentsByName is called on the result.
        assertNotNull(application.getAppComponent().multiEventManager().getContainerQuickEvent()
                .getQMComponentsByName().get(QMContainerComponent.getComponentName()));
        AppUpgrade appUpgrade = application.getAppComponent().appUpgrade();
        // The start stored this build's version, so nothing is left to upgrade.
        assertEquals(AppUpgradeType.none, appUpgrade.getAppUpgradeStatus().getUpgradeType());
        // The most recent upgrade's target must be this build's version string.
        assertEquals("1.1.1", appUpgrade.getMostRecentUpgradeStatus().getToVersion().toString());
    }
}
