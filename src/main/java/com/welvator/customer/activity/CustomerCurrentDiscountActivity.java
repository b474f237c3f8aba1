/*
 * Customer-app variant of CurrentDiscountActivity that adds the vendor id to the base screen's
 * intent. start builds the intent with the base createIntent, points it at this class and stores
 * the vendor id. openProgramSettings later reads that id to open CustomerProgramActivity for the
 * vendor, and onEditProfileRequested routes to the personal-info editor.
 */
package com.welvator.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvator.common.activity.CurrentDiscountActivity;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.PersonalDiscount;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.utils.Analytics;

public class CustomerCurrentDiscountActivity extends CurrentDiscountActivity {

    private static final String EXTRA_VENDOR_ID_KEY = CustomerCurrentDiscountActivity.class.getName() + ".EXT_VENDOR_ID";

    public static void start(Context context, String vendorId, Program vendorProgram, CustomerProgram customerProgram, PersonalDiscount personalDiscount, boolean customerFulfilled) {
        final Intent starter = createIntent(vendorProgram, customerProgram, personalDiscount, customerFulfilled);
        starter.setClass(context, CustomerCurrentDiscountActivity.class);
        starter.putExtra(EXTRA_VENDOR_ID_KEY, vendorId);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("Vendor_current_loyalty_program");
    }

    @Override
    protected void openProgramSettings(CustomerProgram customerProgram, boolean isCustomerFulfilled) {
        // The passed program and fulfilment flag are not used; the target screen gets only the
        // vendor id from the launching intent.
        CustomerProgramActivity.start(CustomerCurrentDiscountActivity.this,
                getIntent().getStringExtra(EXTRA_VENDOR_ID_KEY));
    }

    @Override
    protected void onEditProfileRequested() {
        startActivity(new Intent(CustomerCurrentDiscountActivity.this, EditPersonalInfoActivity.class));
    }
}
