/*
 * Runs server-generated pushes through the app's message handling and inspects the system
 * notification manager. A purchase push for the signed-in customer is shown with its shop name.
 * Dismissing it replays the delete intent into MarkPushesDeletedReceiver, and the service that
 * follows marks the stored push deleted. Pushes for another customer, or ones that arrive with the
 * push preference off, show nothing.
 */
package com.welvator.customer.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.welvator.common.model.api.Customer;
import com.welvator.customer.HostRun;
import com.welvator.customer.SignedIn;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.push.Push;
import com.welvator.customer.firebase.push.MarkPushesDeletedReceiver;
import com.welvator.customer.firebase.push.MarkPushesDeletedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRun.Jobs.class)
public class PushMessagingServiceTest {

    /**
     * A random 11-digit phone starting with 79, so each test signs up a new customer.
     */
    static String newPhone() {
        return "79" + String.format("%09d", (long) (Math.random() * 1_000_000_000L));
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lists every notification currently posted, so tests can count and read them.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void purchasePushIsShownAndDismissingItMarksItDeleted() {
        String phone = newPhone();
        Customer customer = SignedIn.as(phone);
        server.ApiServer.recordPurchase("v-coffee", phone, 500, 0);

        // Delivers the pushes the server queued for the purchase to the app, as Firebase would.
        HostRun.push(server.ApiServer.takePushes());

        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("Новая покупка: Кофейня «Зерно»", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The saved intent behind the notification's deleteIntent is what the system fires on
        // dismissal; calling the receiver directly stands in for that.
        new MarkPushesDeletedReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(shown.deleteIntent).getSavedIntent());
        // Runs the service the receiver started, which does the marking.
        HostRun.started(MarkPushesDeletedService.class);
        // The push is read back on a worker thread; one stored row flagged deleted shows it was
        // kept, not removed.
        List<Push> stored = HostRun.onWorker(() -> WelvatorCustomerApp.customerComponent().getCustomerDatabase().getPushDao().findByUserId(customer.id));
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).deleted);
    }

    @Test
    public void pushesForAnotherCustomerOrWithPushesSwitchedOffAreDropped() {
        String phone = newPhone();
        SignedIn.as(phone);
        // The purchase is for VERA while this phone is signed in, so the push's user does not
        // match and it is dropped.
        server.ApiServer.recordPurchase("v-coffee", SignedIn.VERA, 300, 0);
        HostRun.push(server.ApiServer.takePushes());
        assertTrue(notifications().isEmpty());

        // With the stored push preference off, even the signed-in customer's own purchase push is
        // dropped.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("is_push_active", false).commit();
        server.ApiServer.recordPurchase("v-coffee", phone, 300, 0);
        HostRun.push(server.ApiServer.takePushes());
        assertTrue(notifications().isEmpty());
    }
}
