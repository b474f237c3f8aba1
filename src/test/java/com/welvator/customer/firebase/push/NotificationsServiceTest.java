/*
 * Feeds pushes to the app and checks how they become notifications and stored rows. Purchase
 * pushes for one customer collapse into a single group notification with a count, and a type
 * without a counter keeps only its newest notification and row. A bonus push stands beside the
 * purchase group. An action-centre push is neither shown nor stored but posts a
 * ReloadNotificationsEvent. Payloads come from the test server's queue or are built by hand with
 * push, and results are read from the notification manager and the push table.
 */
package com.welvator.customer.firebase.push;

import android.app.Notification;
import android.app.NotificationManager;

import com.welvator.common.model.api.Customer;
import com.welvator.customer.HostRun;
import com.welvator.customer.SignedIn;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.push.Push;
import com.welvator.customer.db.push.PushDao;
import com.welvator.customer.event.ReloadNotificationsEvent;
import com.welvator.customer.model.api.request.SendBonusRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ru qualifier selects Russian resources, the language the expected titles and texts are
 * written in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRun.Jobs.class, qualifiers = "ru")
public class NotificationsServiceTest {

    /**
     * Filled by onReload while this instance is registered on the event bus.
     */
    private final List<ReloadNotificationsEvent> reloads = new ArrayList<>();

    private static String newPhone() {
        return "79" + String.format("%09d", (long) (Math.random() * 1_000_000_000L));
    }

    private static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Builds a data payload with localisation keys derived from the type and a custom JSON naming
     * the type and user; type x and user c-1 give title_loc_key push_x_title and custom
     * {"type":"x","user_id":"c-1"}.
     */
    private static Map<String, String> push(String type, String userId, String title) {
        Map<String, String> data = new HashMap<>();
        data.put("title_loc_key", "push_" + type + "_title");
        data.put("title_loc_args", "[\"" + title + "\"]");
        data.put("body_loc_key", "push_" + type + "_body");
        data.put("custom", "{\"type\":\"" + type + "\",\"user_id\":\"" + userId + "\"}");
        return data;
    }

    /**
     * Reads the customer's stored pushes on a worker thread and keeps only those of the given
     * type.
     */
    private static List<Push> stored(String userId, Push.Type type) {
        PushDao dao = WelvatorCustomerApp.customerComponent().getCustomerDatabase().getPushDao();
        List<Push> out = new ArrayList<>();
        for (Push p : HostRun.onWorker(() -> dao.findByUserId(userId))) {
            if (p.type == type) out.add(p);
        }
        return out;
    }

    @Test
    public void pushesOfATypeWithACounterAreGroupedAndOtherTypesKeepOnlyTheLatest() {
        String phone = newPhone();
        Customer customer = SignedIn.as(phone);
        server.ApiServer.recordPurchase("v-coffee", phone, 500, 0);
        server.ApiServer.recordPurchase("v-tea", phone, 300, 0);
        HostRun.push(server.ApiServer.takePushes());

        assertEquals(1, notifications().size());
        // The group notification's id is the negated type ordinal minus one, so ordinal 3 gives
        // -4.
        Notification group = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(-(Push.Type.PURCHASE_CREATED.ordinal() + 1));
        // Two purchases yield one group notification whose title gives the count, in Russian
        // plural form.
        assertEquals("2 новые покупки", group.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Two pushes of a type without a counter; only the second should survive.
        HostRun.push(Arrays.asList(push("customer_not_full_filled", customer.id, "Заполните профиль"),
                push("customer_not_full_filled", customer.id, "Заполните профиль снова")));

        List<String> titles = new ArrayList<>();
        for (Notification n : notifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        // Two notifications are expected, the purchase group and one for the profile pushes; the
        // title list serves as the failure message.
        assertEquals(titles.toString(), 2, titles.size());
        // Likewise only one row of that type is kept in the database.
        assertEquals(1, stored(customer.id, Push.Type.CUSTOMER_NOT_FULLFILLED).size());
    }

    @Test
    public void aBonusPushShownAfterAPurchaseGroupLeavesTheGroupStanding() throws Throwable {
        String phone = newPhone();
        SignedIn.as(phone);
        server.ApiServer.recordPurchase("v-coffee", phone, 500, 0);
        server.ApiServer.recordPurchase("v-tea", phone, 300, 0);
        HostRun.push(server.ApiServer.takePushes());
        // BORIS sends 15 bonuses from the bakery venue to this phone, and the test expects the
        // server to queue a bonus push for it.
        SignedIn.api(SignedIn.BORIS).sendBonus(new SendBonusRequest(phone, 15, "v-bakery")).execute();
        HostRun.push(server.ApiServer.takePushes());

        List<String> titles = new ArrayList<>();
        for (Notification n : notifications()) {
            titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        assertEquals(titles.toString(), 2, titles.size());
        // The group text joins both purchase lines in either order, since their order is not
        // fixed.
        assertTrue(titles.toString(), titles.contains("2 новые покупки / Новая покупка: Кофейня «Зерно», Новая покупка: Чайная «Самовар»")
                || titles.contains("2 новые покупки / Новая покупка: Чайная «Самовар», Новая покупка: Кофейня «Зерно»"));
        assertTrue(titles.toString(), titles.contains("Борис дарит вам бонусы / Вам отправлено бонусов: 15 (Пекарня «Колосок»)."));
    }

    @Test
    public void anActionCentrePushIsNeitherShownNorStoredButReloadsTheCentre() {
        Customer customer = SignedIn.as(newPhone());
        EventBus.getDefault().register(this);
        try {
            HostRun.push(Arrays.asList(push("action_center_action_created", customer.id, "Пекарня")));
        } finally {
            // Unregistering in finally takes this test instance off the default bus even if
            // delivery throws.
            EventBus.getDefault().unregister(this);
        }

        assertTrue(notifications().isEmpty());
        assertTrue(stored(customer.id, Push.Type.ACTION_CENTER_ACTION_CREATED).isEmpty());
        // Exactly one reload event shows the push was handled, not ignored.
        assertEquals(1, reloads.size());
    }

    /**
     * EventBus calls this public method for each posted ReloadNotificationsEvent while the
     * instance is registered.
     */
    @Subscribe
    public void onReload(ReloadNotificationsEvent event) {
        reloads.add(event);
    }
}
