/*
 * Fetches one vendor by the id in the intent, turns its vendor program, customer program,
 * subscription flag and currency into a ProgramInfo, and hands that to the inherited viewModel. An
 * empty response takes the same path as a failed call: a toast, then the screen closes. The click
 * handlers open the personal info editor or the bonus transfer for the same vendor id.
 */
package com.welvator.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.welvator.common.AppComponent;
import com.welvator.common.activity.ProgramActivity;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.model.ProgramInfo;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApiAccessor;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The customer's loyalty program at one vendor. The vendor, with its program and the customer's
 * program, comes from getFullVendor.
 */
public class CustomerProgramActivity extends ProgramActivity {

    /**
     * Prefixed with the class name so it does not collide with other extras in the intent.
     */
    private static final String EXTRA_VENDOR_ID = CustomerProgramActivity.class.getName() + ".EXT_VENDOR_ID";

    public static void start(Context context, String vendorId) {
        Intent starter = new Intent(context, CustomerProgramActivity.class);
        starter.putExtra(EXTRA_VENDOR_ID, vendorId);
        // The profile-filled flag is read once, when the screen is started.
        starter.putExtra(EXTRA_CUSTOMER_FULFILLED, WelvatorCustomerApp.customerComponent().getCustomerRepository().isProfileFilled());
        context.startActivity(starter);
    }

    @Override
    protected void loadData() {
        String vendorId = getIntent().getStringExtra(EXTRA_VENDOR_ID);
        // A missing extra sends a null vendor id to the request.
        CustomerApiAccessor.getCustomerApi().getFullVendor(vendorId).enqueue(new ApiCallback<Vendor>(this) {
            @Override
            public void onResponse(Call<Vendor> call, Response<Vendor> response, Vendor vendor) {
                // The response can arrive after the activity is gone; stopping here avoids
                // touching a dead screen.
                if (ActivityUtils.isActivityDestroyed(CustomerProgramActivity.this)) {
                    return;
                }
                // Without any program there is nothing to show.
                if (vendor == null || (vendor.getVendorProgram() == null && vendor.getCustomerProgram() == null)) {
                    // A null throwable routes empty data through the same toast and finish as a
                    // network failure.
                    onFailure(call, null);
                    return;
                }
                // A missing relation counts as not subscribed.
                boolean subscribed = vendor.customerVendorRelation != null && vendor.customerVendorRelation.isVendorSubscribed;
                // The currency comes from the vendor's country code, not the device.
                viewModel.setProgramInfo(new ProgramInfo(vendor.getVendorProgram(), vendor.getCustomerProgram(), subscribed,
                        AppComponent.getInstance().getLocalization().getCurrencyForCountry(vendor.countryCode)));
            }

            @Override
            public void onFailure(Call<Vendor> call, Throwable t) {
                if (ActivityUtils.isActivityDestroyed(CustomerProgramActivity.this)) {
                    return;
                }
                Toast.makeText(CustomerProgramActivity.this, getString(R.string.error_get_data_label), Toast.LENGTH_SHORT).show();
                // With no data there is nothing to show, so the screen closes instead of staying
                // blank.
                finish();
            }
        });
    }

    @Override
    protected void onMotivationClick() {
        startActivity(new Intent(this, EditPersonalInfoActivity.class));
    }

    @Override
    protected void onTransferClick(@NonNull ProgramType programType) {
        // The program type is ignored; the transfer opens for the vendor from the launch intent.
        BonusesTransferActivity.start(this, getIntent().getStringExtra(EXTRA_VENDOR_ID));
    }
}
