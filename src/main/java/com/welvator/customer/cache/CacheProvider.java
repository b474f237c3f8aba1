/*
 * Defines the customer app's cache content provider. A static SparseArray registers VendorsTable
 * under key 1; getTableDefinitions exposes that table list, and getAuthority names the provider.
 */
package com.welvator.customer.cache;

import android.util.SparseArray;

import com.welvator.common.AppComponent;
import com.welvator.common.cache.CacheSource;
import com.welvator.common.utils.AppUtils;
import com.welvator.customer.cache.vendors.VendorsTable;

import java.util.List;

public class CacheProvider extends com.welvator.common.cache.CacheProvider {

    /**
     * Filled once by the static block, then shared by every instance and by saveCaches.
     */
    private static SparseArray<CacheSource> caches = new SparseArray<>();
    static {
        caches.put(1, new VendorsTable());
    }

    @Override
    public List<CacheSource> getTableDefinitions() {
        return AppUtils.toList(caches);
    }

    @Override
    public String getAuthority() {
        return "com.welvator.customer.cache";
    }

    /**
     * Requests cache cleanup with the application context from AppComponent and the same table
     * list.
     */
    public static void saveCaches() {
        // Uses the same package string as getAuthority and the same table list.
        requestCacheCleanup(AppComponent.getInstance().getContext(),
                "com.welvator.customer.cache",
                AppUtils.toList(caches));
    }
}
