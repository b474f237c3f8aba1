/*
 * Robolectric test of VendorSyncJob, run three times for a new customer. Between runs it reads the
 * cached vendor ids in order and the stored last_sync_time. The first run, with no stored time,
 * caches the two subscribed vendors. A stray row is then inserted and the subscriptions change;
 * the second, incremental run drops v-flowers and adds v-tea but keeps the stray. Resetting the
 * time to 0 makes the third run a full one, which drops the stray.
 */
package com.welvator.customer.cache.vendors;

import android.content.ContentResolver;
import android.database.Cursor;

import com.evernote.android.job.Job;
import com.welvator.common.AppComponent;
import com.welvator.common.model.api.Vendor;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.fragments.VendorsRun;

import com.welvator.customer.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sync job's two branches. With no stored sync time it rebuilds the table from all pages;
 * with one it applies only what the server reports changed since then (removed and modified ids).
 */
@RunWith(RobolectricTestRunner.class)
public class VendorSyncJobTest {

    private static List<String> cachedIds() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> ids = new ArrayList<>();
        // Sorted by _id, so the string comparisons below do not depend on insert order.
        try (Cursor c = resolver.query(VendorsTable.CONTENT_URI, new String[]{"_id"}, null, null, "_id")) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }

    private static long lastSyncTime() {
        // A missing key reads as 0, the same value the third run sets to force a full sync.
        return AppComponent.getInstance().getSharedPreferences().getLong("last_sync_time", 0);
    }

    @Test
    public void fullThenIncrementalThenFullAgain() throws Throwable {
        SignedIn.as(SignedIn.newPhone());
        CustomerApi api = CustomerApiAccessor.getCustomerApi();
        api.addVendor("100101").execute();
        api.addVendor("100102").execute();

        VendorSyncJob.schedule();
        assertEquals(Job.Result.SUCCESS, VendorsRun.runSync());
        // The vendors with codes 100101 and 100102 are expected to be cached as v-coffee and
        // v-flowers.
        assertEquals("[v-coffee, v-flowers]", cachedIds().toString());
        long firstSync = lastSyncTime();
        assertTrue(firstSync > 0);

        // a row the server never listed: only a full sync drops it
        Vendor stray = new Vendor();
        stray.id = "v-stray";
        RuntimeEnvironment.getApplication().getContentResolver().insert(VendorsTable.CONTENT_URI, VendorsTable.toContentValues(stray));
        // A few milliseconds' gap, so the changes fall after the stored sync time.
        Thread.sleep(5);
        api.unsubscribeVendor("v-flowers").execute();
        api.addVendor("100105").execute();

        VendorSyncJob.schedule();
        assertEquals(Job.Result.SUCCESS, VendorsRun.runSync());
        // v-flowers is removed and v-tea comes in from code 100105; the stray row survives because
        // the server never reports it as changed.
        assertEquals("[v-coffee, v-stray, v-tea]", cachedIds().toString());
        assertTrue(lastSyncTime() > firstSync);

        // A zero time sends the job back to the full branch.
        AppComponent.getInstance().getSharedPreferences().edit().putLong("last_sync_time", 0).apply();
        VendorSyncJob.schedule();
        assertEquals(Job.Result.SUCCESS, VendorsRun.runSync());
        // The full rebuild leaves only the vendors the server lists.
        assertEquals("[v-coffee, v-tea]", cachedIds().toString());
    }
}
