/*
 * Robolectric test of CacheProvider's vendors table through the application's ContentResolver. It
 * inserts two vendors, counts rows with the selection VendorsTable builds from a country Filter,
 * and reads one row back through fromCursor. It then upserts a third vendor through the sync URI.
 * Finally saveCaches must start CacheCleanupService, which the test runs itself; afterwards the
 * table must be empty and last_sync_time must be 0.
 */
package com.welvator.customer.cache;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import com.welvator.common.AppComponent;
import com.welvator.common.cache.CacheCleanupService;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.filter.Filter;
import com.welvator.common.utils.QuerySelection;
import com.welvator.customer.cache.vendors.VendorsTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vendors cache through a ContentResolver, as MyVendorsFragment and VendorSyncJob use it:
 * insert, filtered query, the sync URI's upsert, and the cleanup that logout requests.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under its authority, so VendorsTable.CONTENT_URI resolves to it
        // in the test.
        Robolectric.setupContentProvider(CacheProvider.class, "com.welvator.customer.cache");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * All test vendors are cafes with no programmes; only id, name and country differ.
     */
    private static Vendor vendor(String id, String name, String country) {
        Vendor v = new Vendor();
        v.id = id;
        v.name = name;
        v.countryCode = country;
        v.category = "cafe";
        v.customerPrograms = new ArrayList<>();
        return v;
    }

    /**
     * try-with-resources closes the cursor once it is counted; an empty QuerySelection counts
     * every row.
     */
    private int count(QuerySelection options) {
        try (Cursor c = resolver.query(VendorsTable.CONTENT_URI, null, options.selection, options.selectionArgs, null)) {
            return c.getCount();
        }
    }

    @Test
    public void insertQueryUpsertAndCleanup() {
        resolver.insert(VendorsTable.CONTENT_URI, VendorsTable.toContentValues(vendor("v1", "Ромашка", "RU")));
        resolver.insert(VendorsTable.CONTENT_URI, VendorsTable.toContentValues(vendor("v2", "Bean", "US")));

        Filter ru = new Filter();
        ru.countryCode = "RU";
        // Only v1 is RU, so 1 of the 2 rows matches.
        assertEquals(1, count(VendorsTable.buildSelection(ru)));
        try (Cursor c = resolver.query(VendorsTable.CONTENT_URI, null, "_id = ?", new String[]{"v1"}, null)) {
            c.moveToFirst();
            assertEquals("Ромашка", VendorsTable.fromCursor(c, new VendorsTable.ColumnIndexes(c)).name);
        }

        // the sync job's update inserts a row that is not there yet
        resolver.update(CacheProvider.buildSyncUri(VendorsTable.CONTENT_URI, true, true),
                VendorsTable.toContentValues(vendor("v3", "Лимон", "RU")), "_id = ?", new String[]{"v3"});
        // v3 is RU too, so the count goes from 1 to 2; an update alone matches no row for v3, so
        // the rise shows the sync URI inserted it.
        assertEquals(2, count(VendorsTable.buildSelection(ru)));

        // A non-zero sync time set first, so the cleanup's reset to 0 can be seen.
        AppComponent.getInstance().getSharedPreferences().edit().putLong("last_sync_time", 42).apply();
        CacheProvider.saveCaches();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the started service; the next lines check it and then run it
        // with the same intent.
        Intent cleanup = shadowOf(app).getNextStartedService();
        assertEquals(CacheCleanupService.class.getName(), cleanup.getComponent().getClassName());
        Robolectric.buildIntentService(CacheCleanupService.class, cleanup).create().handleIntent();

        // Nothing is left, not even the row inserted through the sync URI.
        assertEquals(0, count(new QuerySelection()));
        assertEquals(0, AppComponent.getInstance().getSharedPreferences().getLong("last_sync_time", -1));
    }
}
