/*
 * Checks that the Firebase push token is sent to the test server for the signed-in customer, both
 * when the main screen opens and when Firebase reports a token refresh. A refresh while signed out
 * must send nothing. The token the server holds for each phone is the observable result.
 */
package com.welvator.customer.firebase;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.welvator.common.AppComponent;
import com.welvator.customer.AppRun;
import com.welvator.customer.SignedIn;
import com.welvator.customer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The device's push token reaches the server for the signed-in customer, and only then. */
@RunWith(RobolectricTestRunner.class)
public class PushInstanceIDServiceTest {

    /**
     * Builds an 11-digit number from 79 and nine zero-padded random digits, so 42 gives
     * 79000000042 and each test uses a fresh customer.
     */
    private static String newPhone() {
        return "79" + String.format("%09d", (long) (Math.random() * 1_000_000_000L));
    }

    /** Tells the app that its token changed, as Firebase does. */
    private static void tokenRefreshed() {
        // The explicit class makes the intent reach the app's service the way Firebase's refresh
        // event would.
        Intent intent = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)
                .setClass(RuntimeEnvironment.getApplication(), PushInstanceIDService.class);
        Robolectric.buildService(PushInstanceIDService.class, intent).create().startCommand(0, 1);
        AppRun.settle();
    }

    @Test
    public void theMainScreenSendsTheTokenOfTheSignedInCustomer() {
        String phone = newPhone();
        SignedIn.as(phone);
        assertNull(server.ApiServer.pushToken(phone));

        Activity activity = AppRun.follow(AppRun.launch());
        AppRun.settle();

        assertTrue(activity instanceof MainActivity);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.ApiServer.pushToken(phone));
    }

    @Test
    public void aRefreshedTokenIsSentOnlyWhileSignedIn() {
        String phone = newPhone();
        SignedIn.as(phone);
        // Signing out right after signing in leaves a known phone with no session, so the refresh
        // has nobody to send the token for.
        AppComponent.getInstance().getAuthSession().logout(false);
        tokenRefreshed();
        assertNull(server.ApiServer.pushToken(phone));

        SignedIn.as(phone);
        tokenRefreshed();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.ApiServer.pushToken(phone));
    }
}
