/*
 * Base view model for vendor lists that keeps vendors in the local vendor table. Each page loaded
 * from the network is written there, lookups by id read from it, and the live list mirrors the
 * whole table. The subclasses shown add nothing but an id.
 */
package com.welvator.customer.arch.vendors;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import com.welvator.common.arch.PagedListViewModel;
import com.welvator.common.model.api.Vendor;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.vendor.VendorRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class VendorsViewModel extends PagedListViewModel<Vendor> {

    public VendorsViewModel(String id) {
        super(id);
    }

    @Override
    protected void onItemsLoaded(List<Vendor> items) {
        // Each vendor is wrapped in a VendorRecord, and the batch goes to the DAO in one insertAll
        // call.
        final List<VendorRecord> cachedItems = new ArrayList<>();
        for (Vendor item : items) {
            cachedItems.add(new VendorRecord(item));
        }
        WelvatorCustomerApp.customerComponent().getCustomerDatabase().getVendorDao().insertAll(cachedItems);
    }

    @Override
    protected List<Vendor> fetchItems(List<String> itemIds) {
        final List<VendorRecord> vendors = WelvatorCustomerApp.customerComponent().getCustomerDatabase().getVendorDao().findByIds(itemIds);
        final List<Vendor> result = new ArrayList<>();
        for (VendorRecord vendor : vendors) {
            // A null record becomes a null entry instead of being skipped, so the result has one
            // entry per record the DAO returned.
            result.add(vendor != null ? vendor.vendor : null);
        }
        return result;
    }

    @Override
    protected LiveData<List<Vendor>> createLiveData() {
        // Re-maps on every emission of observeAll, unwrapping each record; the list is not
        // filtered by the view model's id.
        return Transformations.map(WelvatorCustomerApp.customerComponent().getCustomerDatabase().getVendorDao().observeAll(), records -> {
            final List<Vendor> vendors = new ArrayList<>();
            for (VendorRecord record : records) {
                vendors.add(record != null ? record.vendor : null);
            }
            return vendors;
        });
    }

    @Override
    protected void onRefresh() {
        //NOP
    }
}
