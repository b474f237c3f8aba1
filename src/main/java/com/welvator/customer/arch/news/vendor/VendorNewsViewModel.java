/*
 * Vendor news view model: it passes "vendor_news" to NewsViewModel and serves cached posts from
 * the local news table filtered by the vendor id given at construction.
 */
package com.welvator.customer.arch.news.vendor;

import android.arch.lifecycle.LiveData;

import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.arch.news.NewsViewModel;
import com.welvator.customer.db.news.PostEntity;

import java.util.List;

public class VendorNewsViewModel extends NewsViewModel {
    private final String vendorId;

    VendorNewsViewModel(String vendorId) {
        super("vendor_news");

        this.vendorId = vendorId;
    }

    @Override
    protected LiveData<List<PostEntity>> loadCachedItems() {
        return WelvatorCustomerApp.customerComponent().getCustomerDatabase()
                .getNewsDao()
                .getByVendor(vendorId);
    }
}
