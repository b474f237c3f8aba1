/*
 * Vendor list view model registered under the id all_vendors.
 */
package com.welvator.customer.arch.vendors.all;

import com.welvator.customer.arch.vendors.VendorsViewModel;

public class AllVendorsViewModel extends VendorsViewModel {

    public AllVendorsViewModel() {
        super("all_vendors");
    }
}
