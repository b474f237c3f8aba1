/*
 * Checks the first screen of a fresh launch with no session: it must be StartActivity, with the
 * sign-in button visible and the sign-in label text among its views.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.view.View;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherShowsTheIntroWithSignIn() {
        server.ApiServer.ensureRunning();
        Activity activity = AppRun.launch();
        AppRun.settle();

        assertTrue(activity instanceof StartActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_sign_in).getVisibility());
        assertTrue(AppRun.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.start_sign_in)));
    }
}
