/*
 * Starts the fingerprint details screen with the logon component name and a userId extra. It then
 * checks that the toolbar backs the action bar, that no up arrow shows, that the content is a
 * plain QMFragment carrying the intent's userId, and that back leaves the activity open.
 */
package com.dralatix.conference.logon.view.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.biworldwide.focussummit.R;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FingerprintDetailsFragmentActivityTest {

    @Test
    public void showsLogonFragmentUnderToolbarAndIgnoresBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerprintDetailsFragmentActivity.class)
                .putExtra(QMToolbarFragmentActivity.EXTRA_COMPONENT_NAME, QMLogonComponent.getComponentName())
                .putExtra("userId", "u1");
        FingerprintDetailsFragmentActivity activity = Robolectric.buildActivity(FingerprintDetailsFragmentActivity.class, intent).setup().get();

        ActionBar actionBar = activity.getSupportActionBar();
        // Setting the title through the action bar and reading it from R.id.toolbar proves that
        // Toolbar view is the support action bar.
        actionBar.setTitle("Fingerprint");
        assertEquals("Fingerprint", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // assertSame on the class demands exactly QMFragment, not a subclass.
        assertSame(QMFragment.class, fragment.getClass());
        assertEquals("u1", fragment.getArguments().getString("userId"));

        activity.onBackPressed();
        // Back must not finish this screen.
        assertFalse(activity.isFinishing());
    }
}
