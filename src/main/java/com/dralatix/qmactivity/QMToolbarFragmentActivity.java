/*
 * Base for single-fragment screens. onCreate finds the container quick event, takes its context
 * and the component named by the intent, inflates the subclass layout, and has the subclass bind
 * fragments on first creation only. Subclasses supply a layout that holds R.id.toolbar and
 * R.id.fragment_content, which the helpers here look up.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.biworldwide.focussummit.R;
import com.dralatix.core.QMComponent;
import com.dralatix.core.QMContext;
import com.dralatix.quickstart.configuration.AppComponentAccessor;
import com.dralatix.quickstart.configuration.QMContainerQuickEvent;

/**
 * A screen with a toolbar and one fragment in its content, run by the container's component that
 * the intent names.
 */
public abstract class QMToolbarFragmentActivity extends AppCompatActivity {

    /**
     * Intent extra: the name of the container's component that runs this screen.
     */
    public static final String EXTRA_COMPONENT_NAME = "componentName";

    protected QMContext qmContext;
    protected QMComponent qmComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMContainerQuickEvent container = new AppComponentAccessor(this).getAppComponent().multiEventManager().getContainerQuickEvent();
        qmContext = container.getQMContext();
        // This is null when the extra is missing or names no registered component, and subclasses
        // must handle that.
        qmComponent = container.getQMComponentsByName().get(getIntent().getStringExtra(EXTRA_COMPONENT_NAME));
        setContentView(getActivityLayout());
        // After recreation the fragment manager restores the earlier fragments, so binding again
        // would replace them.
        if (savedInstanceState == null) {
            bindFragments();
        }
    }

    /**
     * Makes the layout's toolbar the action bar.
     */
    protected void setupActivity() {
        // setContentView must already have run, so call this after onCreate's super call.
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    protected void setFragmentContent(QMFragment fragment) {
        // commitNow attaches the fragment before returning, so getCurrentFragmentContent sees it
        // at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commitNow();
    }

    /**
     * @return the fragment in the content, or null when there is none of that type
     */
    protected <T extends QMFragment> T getCurrentFragmentContent(Class<T> type) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        return type.isInstance(fragment) ? type.cast(fragment) : null;
    }

    protected abstract void bindFragments();

    protected abstract void bindContents();

    protected abstract void styleViews();

    protected abstract int getActivityLayout();
}
