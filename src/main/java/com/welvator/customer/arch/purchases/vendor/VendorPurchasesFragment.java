/*
 * Shows the purchases made at one vendor in full-size rows, with the vendor id arriving as a
 * fragment argument set by newInstance. createViewModel reads that id into a field and hands it to
 * a VendorPurchasesViewModel. requestPurchases sends the same id to the customer API, so the
 * cached and fetched lists share one filter. Purchase taps do nothing.
 */
package com.welvator.customer.arch.purchases.vendor;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welvator.common.api.ApiCall;
import com.welvator.common.arch.PagedListViewModel;
import com.welvator.common.model.api.Purchase;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.arch.purchases.PurchasesFragment;

import java.util.List;

public class VendorPurchasesFragment extends PurchasesFragment {

    public static final String VENDOR_ID_ARG_KEY = VendorPurchasesFragment.class.getName() + ".ARG_VENDOR_ID";

    public static Fragment newInstance(String vendorId) {
        Bundle args = new Bundle();
        args.putString(VENDOR_ID_ARG_KEY, vendorId);

        Fragment fragment = new VendorPurchasesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private String vendorId;

    @Override
    protected PagedListViewModel<Purchase> createViewModel() {
        Bundle arguments = getArguments();
        // vendorId is set only here, so requestPurchases sees null until createViewModel has run;
        // with no arguments the id stays null.
        vendorId = arguments != null ? arguments.getString(VENDOR_ID_ARG_KEY) : null;

        // A factory is needed because the view model takes the vendor id in its constructor;
        // ViewModelProviders calls it only when no instance is yet stored for this fragment.
        return ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                //noinspection unchecked
                return (T) new VendorPurchasesViewModel(vendorId);
            }
        }).get(VendorPurchasesViewModel.class);
    }

    @Override
    public boolean isCompact() {
        return false;
    }

    @Override
    public boolean shouldShowSimpleEmpty() {
        return true;
    }

    @Override
    public ApiCall<List<Purchase>> requestPurchases(Integer nextToken, Integer limit) {
        return CustomerApiAccessor.getCustomerApi().getPurchases(vendorId, nextToken, limit);
    }

    @Override
    public void onPurchaseClick(Purchase purchase) {
        //NOP
    }
}
