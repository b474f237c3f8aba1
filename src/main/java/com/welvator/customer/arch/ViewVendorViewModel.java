package com.welvator.customer.arch;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.k;
import android.arch.lifecycle.s;

import com.welvator.common.model.api.Vendor;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.vendor.VendorRecord;

/**
 * Vendor shown on the vendor screen, given either directly or from the local database.
 */
public class ViewVendorViewModel extends s {

    private k<Vendor> vendor = new k<>();

    public void loadVendor(String vendorId) {
        LiveData<VendorRecord> vendorData = WelvatorCustomerApp.customerComponent().getDatabase().vendorDao().loadById(vendorId);
        vendor.a(vendorData, value -> {
            // Null records are skipped rather than passed on as a null vendor.
            if (value != null) {
                vendor.a(value.vendor);
            }
        });
    }

    public void setVendor(Vendor value) {
        vendor.b(value);
    }

    public LiveData<Vendor> getVendor() {
        return vendor;
    }
}
