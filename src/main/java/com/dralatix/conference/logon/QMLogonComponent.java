/*
 * Registers the logon feature as a named component and builds its fragments on request.
 */
package com.dralatix.conference.logon;

import android.os.Bundle;

import com.dralatix.core.QMComponent;
import com.dralatix.qmactivity.QMFragment;

/**
 * The logon component: its screens' fragments.
 */
public class QMLogonComponent extends QMComponent {

    public static String getComponentName() {
        return "QMLogonComponent";
    }

    /**
     * @return the fingerprint details fragment, holding the given arguments
     */
    public QMFragment getFingerprintDetailFragment(Bundle arguments) {
        // Each call makes a new fragment, so callers must keep the one they attach.
        QMFragment fragment = new QMFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
