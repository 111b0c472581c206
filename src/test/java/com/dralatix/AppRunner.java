/*
 * Starts FingerprintDetailsFragmentActivity under Robolectric with the logon component's name. It
 * then prints the application class, the toolbar title, whether home-as-up is on, the content
 * fragment with its arguments, and whether the activity stays open after back. It asserts nothing,
 * so it fails only if setup or a lookup throws.
 */
package com.dralatix;

import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.biworldwide.focussummit.R;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.logon.view.fingerprint.FingerprintDetailsFragmentActivity;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, opens the fingerprint details screen and prints what it shows.
 * Run it with: mvn test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerprintDetailsFragmentActivity.class)
                .putExtra(QMToolbarFragmentActivity.EXTRA_COMPONENT_NAME, QMLogonComponent.getComponentName());
        // setup drives the activity through create, start and resume, so the toolbar and content
        // fragment exist before they are read.
        FingerprintDetailsFragmentActivity activity = Robolectric.buildActivity(FingerprintDetailsFragmentActivity.class, intent).setup().get();
        ActionBar actionBar = activity.getSupportActionBar();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Action bar title: " + actionBar.getTitle());
        // Masks the display options with DISPLAY_HOME_AS_UP; any nonzero result means the up arrow
        // shows.
        System.out.println("Home/up on: " + ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0));
        System.out.println("Content: " + fragment.getClass().getName() + " with arguments " + fragment.getArguments());
        activity.onBackPressed();
        // Prints true when the back press did not finish the activity.
        System.out.println("Open after back: " + !activity.isFinishing());
    }
}
