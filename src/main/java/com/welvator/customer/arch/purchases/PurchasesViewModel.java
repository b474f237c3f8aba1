/*
 * Paged purchase view model backed by the local purchase table. Each loaded page is written into
 * it as PurchaseRecord rows, and list data and id lookups are read back from it and unwrapped into
 * Purchase objects. Subclasses choose which cached rows feed the list through loadCachedItems, and
 * the filter string is passed to the base class.
 */
package com.welvator.customer.arch.purchases;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import com.welvator.common.arch.PagedListViewModel;
import com.welvator.common.model.api.Purchase;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.purchase.PurchaseRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class PurchasesViewModel extends PagedListViewModel<Purchase> {

    public PurchasesViewModel(final String filter) {
        super(filter);
    }

    @NonNull
    @Override
    protected LiveData<List<Purchase>> createLiveData() {
        // Re-maps on every emission from the cached rows. A null record becomes a null entry, so
        // positions match the record list one for one.
        return Transformations.map(loadCachedItems(), records -> {
            List<Purchase> purchases = new ArrayList<>();
            for (PurchaseRecord record : records) {
                purchases.add(record != null ? record.purchase : null);
            }
            return purchases;
        });
    }

    @Override
    protected List<Purchase> fetchItems(@NonNull final List<String> ids) {
        // Looks the ids up in the purchase DAO, using the same null-for-null mapping so the result
        // lines up with the returned records.
        List<PurchaseRecord> records = WelvatorCustomerApp.customerComponent().getCustomerDatabase().getPurchaseDao().loadByIds(ids);
        List<Purchase> purchases = new ArrayList<>();
        for (PurchaseRecord record : records) {
            purchases.add(record != null ? record.purchase : null);
        }
        return purchases;
    }

    @Override
    protected void onItemsLoaded(@NonNull final List<Purchase> items) {
        // Wraps each loaded purchase in a PurchaseRecord and writes the batch in one insertAll
        // call.
        List<PurchaseRecord> records = new ArrayList<>();
        for (Purchase purchase : items) {
            records.add(new PurchaseRecord(purchase));
        }
        WelvatorCustomerApp.customerComponent().getCustomerDatabase().getPurchaseDao().insertAll(records);
    }

    @Override
    protected void onRefresh() {
    }

    /**
     * Supplies the cached rows observed by createLiveData. Must not return null.
     */
    @NonNull
    protected abstract LiveData<List<PurchaseRecord>> loadCachedItems();
}
