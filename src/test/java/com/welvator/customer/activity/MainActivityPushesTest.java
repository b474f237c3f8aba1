/*
 * Checks how the main screen routes push notifications, driving the app against a test server
 * under Robolectric. The first test runs end to end. A purchase recorded on the server yields a
 * push, and the intent saved in its notification starts the app. Following the started screens
 * must then reach the purchase rating, and the push must be marked deleted in the customer
 * database. The second test feeds MainActivity.handleIntent intents built by pushes(), one Push
 * per custom JSON payload. It checks which screen or tab each payload selects.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.welvator.common.arch.viewmodel.MainActivityViewModel;
import com.welvator.common.model.api.Customer;
import com.welvator.customer.AppRun;
import com.welvator.customer.HostRun;
import com.welvator.customer.SignedIn;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.push.Push;
import com.welvator.customer.firebase.push.MarkPushesDeletedService;

import android.arch.lifecycle.ViewModelProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HostRun.Jobs is installed as a Robolectric shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRun.Jobs.class)
public class MainActivityPushesTest {

    private static String newPhone() {
        // Builds a fresh 11-digit number, so each run gets a customer with no earlier purchases or
        // pushes. For example, a random value of 12345.6 truncates to 12345, is padded to
        // 000012345 and gives 79000012345.
        return "79" + String.format("%09d", (long) (Math.random() * 1_000_000_000L));
    }

    @Test
    public void tappingAPurchaseNotificationOpensItsRatingAndClearsThePush() {
        String phone = newPhone();
        Customer customer = SignedIn.as(phone);
        String purchaseId = server.ApiServer.recordPurchase("v-coffee", phone, 500, 0);
        HostRun.push(server.ApiServer.takePushes());
        // Takes the first notification the delivered push produced; its content intent is what a
        // tap would fire.
        Notification shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);

        AppRun.bindServices();
        Activity main = AppRun.start(shadowOf(shown.contentIntent).getSavedIntent());
        Activity opened = AppRun.follow(main);

        assertTrue(opened instanceof RateVendorActivity);
        assertEquals(purchaseId, opened.getIntent().getStringExtra(RateVendorActivity.EXTRA_PURCHASE_ID));
        // Only after HostRun.started for MarkPushesDeletedService is the stored push expected to
        // be flagged deleted. The lookup runs through HostRun.onWorker and reads the customer's
        // first push row, which is this purchase's push because the customer is new.
        HostRun.started(MarkPushesDeletedService.class);
        assertTrue(HostRun.onWorker(() -> WelvatorCustomerApp.customerComponent().getCustomerDatabase().getPushDao().findByUserId(customer.id)).get(0).deleted);
    }

    @Test
    public void aPushOpensTheScreenOfItsTypeAndSeveralNewsOpenTheNewsTab() {
        SignedIn.as(newPhone());
        AppRun.bindServices();
        MainActivity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppRun.settle();
        // Drains every intent the main screen started on its own, so each later
        // getNextStartedActivity returns only what the next handleIntent caused.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }

        main.handleIntent(pushes("{\"type\":\"customer_not_full_filled\"}"));
        assertEquals(EditPersonalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.handleIntent(pushes("{\"type\":\"personal_discount_created\",\"content_id\":\"v-coffee\"}"));
        Intent vendor = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewVendorActivity.class.getName(), vendor.getComponent().getClassName());
        assertEquals("v-coffee", vendor.getStringExtra(ViewVendorActivity.EXTRA_VENDOR_ID));

        main.handleIntent(pushes("{\"type\":\"bonus_fixed_bonuses_will_expire_soon\",\"vendor_id\":\"v-bakery\"}"));
        assertEquals(BonusesTransferActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Two news pushes at once must start no screen; instead, the view model's selected tab
        // must become 1.
        main.handleIntent(pushes("{\"type\":\"news_created\",\"content_id\":\"n-1\"}", "{\"type\":\"news_created\",\"content_id\":\"n-2\"}"));
        AppRun.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(Integer.valueOf(1), ViewModelProviders.of(main).get(MainActivityViewModel.class).getSelectedTabData().getValue());
    }

    /**
     * Wraps each custom JSON string in a Push with the same title and body, so only the custom
     * part differs between calls. The list goes under MainActivity.EXTRA_PUSHES.
     */
    private static Intent pushes(String... customs) {
        ArrayList<Push> pushes = new ArrayList<>();
        for (String custom : customs) {
            pushes.add(Push.create("t", null, "b", null, custom));
        }
        return new Intent().putParcelableArrayListExtra(MainActivity.EXTRA_PUSHES, pushes);
    }
}
