/*
 * Signs SignedIn.ANNA in, joins the pet shop through the API, and opens that vendor's page. The
 * program button must open CustomerCurrentDiscountActivity showing the personal 12 % rather than
 * the program's 7 %. The vendor is unsubscribed in finally, so the customer's vendors are restored
 * even when an assertion fails.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.content.Intent;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.api.CustomerApiAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** With a personal discount at a vendor, the program button shows my current discount. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCurrentDiscountActivityTest {

    @Test
    public void personalDiscountAboveTheProgramIsShownAsCurrent() throws Throwable {
        SignedIn.as(SignedIn.ANNA);
        Activity main = AppRun.follow(AppRun.launch());
        // joins the pet shop (7 % program, 12 % personal for Anna) as its join button does
        CustomerApiAccessor.getCustomerApi().addVendor("100-106").execute();
        try {
            Activity vendorPage = AppRun.start(new Intent(main, ViewVendorActivity.class)
                    .putExtra(ViewVendorActivity.EXTRA_VENDOR_ID, "v-pets"));
            AppRun.settle();

            // view_clickable is the program button. With the personal discount it must open the
            // current-discount screen.
            vendorPage.findViewById(R.id.view_clickable).performClick();
            Activity current = AppRun.follow(vendorPage);

            assertTrue(current instanceof CustomerCurrentDiscountActivity);
            List<String> texts = AppRun.texts(current.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Скидка 12 %"));
        } finally {
            CustomerApiAccessor.getCustomerApi().unsubscribeVendor("v-pets").execute();
        }
    }
}
