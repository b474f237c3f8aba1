/*
 * Supplies the all-purchases list with cached rows by observing every purchase record in the
 * customer database.
 */
package com.welvator.customer.arch.purchases.all;

import android.arch.lifecycle.LiveData;

import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.arch.purchases.PurchasesViewModel;
import com.welvator.customer.db.purchase.PurchaseRecord;

import java.util.List;

public class AllPurchasesViewModel extends PurchasesViewModel {

    public AllPurchasesViewModel() {
        // The fixed id differs from the vendor_purchases id used by the per-vendor list.
        super("all_purchases");
    }

    @Override
    protected LiveData<List<PurchaseRecord>> loadCachedItems() {
        return WelvatorCustomerApp.customerComponent().getCustomerDatabase().getPurchaseDao().observeAll();
    }
}
