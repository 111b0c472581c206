/*
 * Shows a fingerprint details fragment supplied by the logon component, with up, home and back
 * navigation switched off. After base creation, onCreate runs setup, then reloads mFragment from
 * the shown content, then styling.
 */
package com.dralatix.conference.logon.view.fingerprint;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.biworldwide.focussummit.R;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;

public class FingerprintDetailsFragmentActivity extends QMToolbarFragmentActivity {

    private QMFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        ActionBar actionBar = getSupportActionBar();
        // Buttons are only disabled when a bar exists and is visible; a hidden bar is left alone.
        if (actionBar != null && actionBar.isShowing()) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    @Override
    protected void bindFragments() {
        // A qmComponent of any other type throws ClassCastException here.
        QMLogonComponent qmUsersComponent = (QMLogonComponent) qmComponent;
        mFragment = qmUsersComponent.getFingerprintDetailFragment(getIntent().getExtras());

        if (mFragment != null) {
            setFragmentContent(mFragment);
        } else {
            // With no fragment, only a warning is logged and no content is set.
            QL.with(qmContext, this).w("Activity does not have a details fragment.");
        }
    }

    @Override
    protected void bindContents() {
        // Overwrites any fragment kept by bindFragments with whichever QMFragment the content area
        // currently holds.
        mFragment = getCurrentFragmentContent(QMFragment.class);
    }


    @Override
    protected void styleViews() {
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.list_fragment_activity_basic;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
