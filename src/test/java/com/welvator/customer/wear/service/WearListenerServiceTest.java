package com.welvator.customer.wear.service;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.PatternMatcher;

import com.welvator.customer.AppRun;
import com.welvator.customer.HostRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.wear.WearApp;
import com.welvator.customer.wear.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone app and the watch app run here in one process: the watch's Application and its
 * listener service (as its own manifest declares it) are set up beside the phone's.
 */
@RunWith(RobolectricTestRunner.class)
public class WearListenerServiceTest {

    @Test
    public void theWatchShowsTheCodeThePhoneShows() {
        Application phoneApp = RuntimeEnvironment.getApplication();
        WearApp watchApp = new WearApp();
        ReflectionHelpers.callInstanceMethod(Application.class, watchApp, "attach", ClassParameter.from(Context.class, phoneApp.getBaseContext()));
        watchApp.onCreate();
        ComponentName listener = new ComponentName(phoneApp, WearListenerService.class);
        IntentFilter dataChanged = new IntentFilter("com.google.android.gms.wearable.DATA_CHANGED");
        dataChanged.addDataScheme("wear");
        dataChanged.addDataAuthority("*", null);
        dataChanged.addDataPath("/welvator/customer/data", PatternMatcher.PATTERN_PREFIX);
        shadowOf(phoneApp.getPackageManager()).addServiceIfNotPresent(listener);
        shadowOf(phoneApp.getPackageManager()).addIntentFilterForService(listener, dataChanged);

        SignedIn.as("79" + String.format("%09d", (long) (Math.random() * 1_000_000_000L)));
        Activity phone = AppRun.follow(AppRun.launch());
        AppRun.settle();
        HostRun.started(WearListenerService.class);
        Activity watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle();

        String phoneCode = ReflectionHelpers.getField(phone.findViewById(R.id.qrcode_view), "code");
        Object watchCode = watch.findViewById(R.id.code_view);
        String watchNumber = ReflectionHelpers.getField(watchCode, "codeValue");
        String watchTotp = ReflectionHelpers.getField(watchCode, "codeLabel");
        assertEquals(6, watchTotp.length());
        assertTrue(phoneCode + " vs " + watchNumber + "/" + watchTotp, phoneCode.endsWith("/" + watchNumber + "/" + watchTotp));
    }
}
