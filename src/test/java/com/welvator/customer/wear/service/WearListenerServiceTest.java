package com.welvator.customer.wear.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.evernote.android.job.JobManagerCreateException;
import com.welvator.common.AppComponent;
import com.welvator.common.model.CodeType;
import com.welvator.common.model.api.Customer;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.model.CustomerData;
import com.welvator.customer.wear.WearRunner;
import com.welvator.customer.wear.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The watch app runs from its own manifest; the phone app, set up beside it in this process,
 * sends its code over the in-process data layer, and the watch shows the phone's code link.
 */
@RunWith(WearRunner.class)
public class WearListenerServiceTest {

    @Test
    public void theWatchShowsTheCodeThePhoneSent() {
        WelvatorCustomerApp phoneApp = new WelvatorCustomerApp();
        ReflectionHelpers.callInstanceMethod(Application.class, phoneApp, "attach",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        try {
            phoneApp.onCreate();
        } catch (JobManagerCreateException e) {
            // its job services are declared in the phone's manifest, not in this one; the phone's
            // component is built by then
        }
        Customer customer = SignedIn.as(SignedIn.newPhone());

        Activity watch = AppRun.launch();
        assertTrue(watch.getClass().getName(), watch instanceof MainActivity);

        // as the phone's main screen does once it shows the customer
        CustomerData.sendToWear();
        AppRun.settle();

        Object codeView = watch.findViewById(R.id.code_view);
        String number = ReflectionHelpers.getField(codeView, "codeValue");
        String totp = ReflectionHelpers.getField(codeView, "codeLabel");
        String link = ReflectionHelpers.callInstanceMethod(codeView, "buildUrl",
                ClassParameter.from(String.class, number), ClassParameter.from(String.class, totp));
        assertEquals(6, totp.length());
        assertEquals(AppComponent.getInstance().getWebUri() + CodeType.CUSTOMER.path + "/" + customer.phoneNumber + "/" + totp, link);
        assertEquals(View.GONE, watch.findViewById(R.id.layoutOpenApp).getVisibility());
    }
}
