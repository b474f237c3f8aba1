/*
 * Shows the customer's purchases across all vendors in compact rows. It plugs into the shared
 * purchases screen with a view model backed by every cached purchase, and with pages fetched from
 * the customer API without a vendor filter. Tapping a purchase opens that vendor's screen for a
 * result. When the vendor screen reports an unsubscribe, a PurchaseHistoryActivity host is told
 * through markVendorUnsubscribed.
 */
package com.welvator.customer.arch.purchases.all;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.welvator.common.api.ApiCall;
import com.welvator.common.arch.PagedListViewModel;
import com.welvator.common.model.api.Purchase;
import com.welvator.customer.activity.PurchaseHistoryActivity;
import com.welvator.customer.activity.ViewVendorActivity;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.arch.purchases.PurchasesFragment;

import java.util.List;

public class AllPurchasesFragment extends PurchasesFragment {

    /**
     * Request code that ties the vendor screen's result back to onActivityResult; any other code
     * falls through to the superclass.
     */
    private static final int REQUEST_CODE_VIEW_VENDOR = 1;

    @Override
    protected PagedListViewModel<Purchase> createViewModel() {
        return ViewModelProviders.of(this).get(AllPurchasesViewModel.class);
    }

    @Override
    public boolean isCompact() {
        return true;
    }

    @Override
    public boolean shouldShowSimpleEmpty() {
        return false;
    }

    @Override
    public ApiCall<List<Purchase>> requestPurchases(Integer nextToken, Integer limit) {
        // Passes null where VendorPurchasesFragment passes its vendor id, with the paging token
        // and limit forwarded unchanged.
        return CustomerApiAccessor.getCustomerApi().getPurchases(null, nextToken, limit);
    }

    @Override
    public void onPurchaseClick(Purchase purchase) {
        Intent intent = new Intent(getContext(), ViewVendorActivity.class);
        intent.putExtra(ViewVendorActivity.EXTRA_VENDOR_ID, purchase.vendor.id);

        startActivityForResult(intent, REQUEST_CODE_VIEW_VENDOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_VIEW_VENDOR:
                if (resultCode == Activity.RESULT_OK) {
                    // Acts only on RESULT_OK with the unsubscribed extra set to true; a missing
                    // extra reads as false.
                    if (data.getBooleanExtra(ViewVendorActivity.RESULT_VENDOR_WAS_UNSUBSCRIBED, false)) {
                        FragmentActivity activity = getActivity();
                        // Other host activities are not told about the unsubscribe.
                        if (activity instanceof PurchaseHistoryActivity) {
                            ((PurchaseHistoryActivity) activity).markVendorUnsubscribed();
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
