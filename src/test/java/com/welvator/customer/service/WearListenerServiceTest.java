/*
 * Builds the watch's main activity under WearApp and taps its open-app button. It then runs
 * WearListenerService through HostRun.started and expects the next activity the application
 * started to be the phone's MainActivity.
 */
package com.welvator.customer.service;

import android.app.Activity;

import com.welvator.customer.HostRun;
import com.welvator.customer.R;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.wear.WearApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = WearApp.class)
public class WearListenerServiceTest {

    @Test
    public void theWatchButtonOpensTheAppOnThePhone() {
        Activity watch = Robolectric.buildActivity(com.welvator.customer.wear.activity.MainActivity.class).setup().get();

        watch.findViewById(R.id.buttonOpenApp).performClick();
        // Settling delivers the tap's message before the listener service is run.
        com.welvator.customer.AppRun.settle();
        HostRun.started(WearListenerService.class);

        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
