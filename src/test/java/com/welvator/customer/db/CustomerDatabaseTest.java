/*
 * Robolectric tests of the Room database the app's customer component provides, worked through its
 * push, purchase, news, vendor and notification DAOs. Each DAO call goes through background(),
 * which submits the work to a new single-thread executor and waits for it. The first test writes a
 * record of each kind and checks that the nested objects come back intact. The second fills each
 * table, plus a paged-list entry in the app database. It then logs out and polls until the vendor
 * row is gone, and only then checks that all five lookups are empty.
 */
package com.welvator.customer.db;

import com.welvator.common.AppComponent;
import com.welvator.common.db.paging.PagedListEntry;
import com.welvator.common.model.api.Post;
import com.welvator.common.model.api.Purchase;
import com.welvator.common.model.api.Rating;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.notification.NotificationActionPurchaseRated;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.news.PostEntity;
import com.welvator.customer.db.notification.NotificationRecord;
import com.welvator.customer.db.purchase.PurchaseRecord;
import com.welvator.customer.db.push.Push;
import com.welvator.customer.db.vendor.VendorRecord;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Room `customer_db` as the app's component builds it: each DAO gives back what was stored, the
 * JSON columns (vendor, rating, notification action, logo map) included, and logout empties the
 * cached tables. Room refuses the main thread, so the DAOs run on a background thread as in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDatabaseTest {

    private CustomerDatabase db;

    private static <T> T background(Callable<T> work) throws Exception {
        // get() blocks until the work ends and rethrows its failure wrapped in ExecutionException,
        // so a DAO error fails the test.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static Vendor vendor(String id, String name) {
        Vendor v = new Vendor();
        v.id = id;
        v.name = name;
        return v;
    }

    private static Purchase purchase(String id, Vendor vendor) {
        Purchase p = new Purchase();
        p.id = id;
        p.vendor = vendor;
        p.purchaseValue = 1800.0;
        // A fixed instant in milliseconds, compared after the round trip.
        p.creationTime = new DateTime(1_500_000_000_000L);
        return p;
    }

    private static Post post(String id) {
        Post p = new Post();
        p.id = id;
        p.text = "Привезли тюльпаны";
        p.isNew = true;
        p.vendor = vendor("v-flowers", "Ромашка");
        return p;
    }

    @Before
    public void setUp() {
        // Taken from the customer component, as the app takes it.
        db = WelvatorCustomerApp.customerComponent().getCustomerDatabase();
    }

    @Test
    public void daoQueriesReturnWhatWasStored() throws Exception {
        Push push = new Push();
        push.type = Push.Type.NEWS_CREATED;
        push.userId = "c-1";
        push.vendorLogos = new HashMap<>(Collections.singletonMap("small", "http://logo/s.png"));
        // insert returns the new row's id, which findByIds looks up below.
        long pushId = background(() -> db.getPushDao().insert(push));
        List<Push> pushes = background(() -> db.getPushDao().findByUserId("c-1"));
        assertEquals(Push.Type.NEWS_CREATED, pushes.get(0).type);
        assertEquals("http://logo/s.png", pushes.get(0).vendorLogos.get("small"));
        assertEquals(1, background(() -> db.getPushDao().findByIds(new long[]{pushId})).size());
        // Another user's id finds nothing, so the lookup filters by user.
        assertEquals(0, background(() -> db.getPushDao().findByUserId("c-2")).size());

        Purchase rated = purchase("pur-1", vendor("v-flowers", "Ромашка"));
        rated.rating = new Rating();
        rated.rating.rating = 5;
        // Two purchases in one insertAll; only pur-1 is read back.
        background(() -> { db.getPurchaseDao().insertAll(Arrays.asList(new PurchaseRecord(rated),
                new PurchaseRecord(purchase("pur-2", vendor("v-coffee", "Кофейня"))))); return null; });
        PurchaseRecord stored = background(() -> db.getPurchaseDao().loadByIds(Collections.singletonList("pur-1"))).get(0);
        // The vendor id column is filled from the nested vendor, so it must read v-flowers.
        assertEquals("v-flowers", stored.vendorId);
        assertEquals("Ромашка", stored.purchase.vendor.name);
        assertEquals(1800.0, stored.purchase.purchaseValue, 0);
        assertEquals(5, stored.purchase.rating.rating);
        // Compared as millis, because Joda's DateTime equality also compares the time zone, which
        // the round trip may not keep.
        assertEquals(rated.creationTime.getMillis(), stored.purchase.creationTime.getMillis());

        // post() sets isNew true, so reading it back false shows markAsRead changed the stored
        // row.
        background(() -> { db.getNewsDao().insert(new PostEntity(post("post-1"))); db.getNewsDao().markAsRead("post-1"); return null; });
        PostEntity news = background(() -> db.getNewsDao().getByIds(Collections.singletonList("post-1"))).get(0);
        assertFalse(news.isNew);
        assertEquals("Привезли тюльпаны", news.post.text);
        assertEquals("Ромашка", news.post.vendor.name);

        background(() -> { db.getVendorDao().insertAll(Collections.singletonList(new VendorRecord(vendor("v-tea", "Чай")))); return null; });
        // update replaces the record that has the same id, so the name read back is the second
        // one.
        background(() -> { db.getVendorDao().update(new VendorRecord(vendor("v-tea", "Чайная"))); return null; });
        assertEquals("Чайная", background(() -> db.getVendorDao().findByIds(Collections.singletonList("v-tea"))).get(0).vendor.name);

        NotificationActionPurchaseRated action = new NotificationActionPurchaseRated();
        action.id = "n-1";
        action.purchaseId = "pur-1";
        background(() -> { db.getNotificationDao().insertAll(Collections.singletonList(new NotificationRecord(action))); return null; });
        NotificationRecord note = background(() -> db.getNotificationDao().loadByIds(Collections.singletonList("n-1"))).get(0);
        // The action comes back as its own subtype, not only as the base type.
        assertTrue(note.action instanceof NotificationActionPurchaseRated);
        assertEquals("pur-1", ((NotificationActionPurchaseRated) note.action).purchaseId);
    }

    @Test
    public void logoutClearsTheCachedTables() throws Exception {
        Push push = new Push();
        push.userId = "c-1";
        background(() -> {
            db.getPushDao().insert(push);
            db.getPurchaseDao().insertAll(Collections.singletonList(new PurchaseRecord(purchase("pur-1", vendor("v-flowers", "Ромашка")))));
            db.getNewsDao().insert(new PostEntity(post("post-1")));
            db.getVendorDao().insertAll(Collections.singletonList(new VendorRecord(vendor("v-tea", "Чай"))));
            // The paged-list entry lives in the app database, not customer_db; logout must clear
            // it too.
            AppComponent.getInstance().getAppDatabase().getPagedListDao().insertAll(Collections.singletonList(new PagedListEntry("all_purchases", 0, "pur-1")));
            return null;
        });

        AppComponent.getInstance().getAuthSession().logout(true);
        // the tables are cleared on a thread of their own
        for (int i = 0; i < 50 && !background(() -> db.getVendorDao().findByIds(Collections.singletonList("v-tea"))).isEmpty(); i++) {
            Thread.sleep(100);
        }

        // Each table is checked by the key it was filled with above.
        assertEquals(0, background(() -> db.getPushDao().findByUserId("c-1")).size());
        assertEquals(0, background(() -> db.getPurchaseDao().loadByIds(Collections.singletonList("pur-1"))).size());
        assertEquals(0, background(() -> db.getNewsDao().getByIds(Collections.singletonList("post-1"))).size());
        assertEquals(0, background(() -> db.getVendorDao().findByIds(Collections.singletonList("v-tea"))).size());
        assertEquals(0, background(() -> AppComponent.getInstance().getAppDatabase().getPagedListDao().getByTag("all_purchases")).size());
    }
}
