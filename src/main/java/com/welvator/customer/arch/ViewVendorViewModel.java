/*
 * Exposes one vendor as LiveData. The value comes either directly from setVendor or from the
 * database observation that loadVendor starts, which forwards the vendor of each non-null record
 * it receives.
 */
package com.welvator.customer.arch;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.ViewModel;

import com.welvator.common.model.api.Vendor;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.vendor.VendorRecord;

public class ViewVendorViewModel extends ViewModel {

    private MediatorLiveData<Vendor> vendor = new MediatorLiveData<>();

    public void loadVendor(String vendorId) {
        LiveData<VendorRecord> vendorData = WelvatorCustomerApp.customerComponent().getCustomerDatabase().getVendorDao().observeVendor(vendorId);
        vendor.addSource(vendorData, value -> {
            // A null emission leaves the previously published vendor in place.
            if (value != null) {
                vendor.postValue(value.vendor);
            }
        });
    }

    public void setVendor(Vendor value) {
        // Unlike the postValue in loadVendor, setValue must be called on the main thread.
        vendor.setValue(value);
    }

    public LiveData<Vendor> getVendor() {
        return vendor;
    }
}
