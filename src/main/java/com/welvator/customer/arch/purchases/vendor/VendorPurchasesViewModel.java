/*
 * Supplies cached purchases for one vendor by observing the purchase records that match the given
 * vendor id.
 */
package com.welvator.customer.arch.purchases.vendor;

import android.arch.lifecycle.LiveData;

import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.arch.purchases.PurchasesViewModel;
import com.welvator.customer.db.purchase.PurchaseRecord;

import java.util.List;

public class VendorPurchasesViewModel extends PurchasesViewModel {

    private final String vendorId;

    /**
     * Package-private, so it is built from within this package, as by the factory in
     * VendorPurchasesFragment.
     */
    VendorPurchasesViewModel(String vendorId) {
        super("vendor_purchases");
        this.vendorId = vendorId;
    }

    @Override
    protected LiveData<List<PurchaseRecord>> loadCachedItems() {
        return WelvatorCustomerApp.customerComponent().getCustomerDatabase().getPurchaseDao().observeByVendorId(vendorId);
    }
}
