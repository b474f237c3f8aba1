/*
 * Vendor list view model for search results, registered under the id search_vendors.
 */
package com.welvator.customer.arch.vendors.search;

import com.welvator.customer.arch.vendors.VendorsViewModel;

public class SearchVendorsViewModel extends VendorsViewModel {

    public SearchVendorsViewModel() {
        super("search_vendors");
    }
}
