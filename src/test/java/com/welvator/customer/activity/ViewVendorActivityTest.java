/*
 * Robolectric tests of ViewVendorActivity reached as a customer reaches it. The page helper signs
 * a phone in, opens the main screen's vendors tab, runs the vendor sync so the list has rows, taps
 * a vendor's row and follows the activity that starts. Each test then works a menu item, dialog
 * item or button. It follows the next screen (vendor code, service points list and map, the
 * Zendesk contact form) or checks the vendor's state on the server through CustomerApi. The
 * unsubscribe test uses a fresh phone, so the shared customers' subscriptions stay as they are.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.view.View;

import com.welvator.common.activity.ServicePointsMapActivity;
import com.welvator.common.activity.ViewVendorCodeActivity;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.categories.Categories;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.fragments.MyVendorsFragment;
import com.welvator.customer.fragments.VendorsRun;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vendor page and what it opens: the page, the vendor's code, service points, report,
 * unsubscribe and join again. Each starts at the launcher and
 * reaches the page from the my-vendors list.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewVendorActivityTest {

    /** Signed in as phone, from the launcher to the vendors list, then to this vendor's page. */
    private static ViewVendorActivity page(String phone, String name) throws Throwable {
        // Sign-in comes first, since the sync below fetches the vendors of whoever is signed in.
        SignedIn.as(phone);
        MainActivity main = VendorsRun.vendorsTab();
        // The sync fills the cache the list reads, so the row can be found by name right after.
        VendorsRun.runSync();
        MyVendorsFragment list = VendorsRun.list(main);
        // The click goes to the row's info area; AppRun.follow then starts what the main screen
        // asked to start.
        VendorsRun.row(list, name).findViewById(R.id.layout_info).performClick();
        Activity page = AppRun.follow(main);
        AppRun.settle();
        // The cast throws if the row opened anything other than the vendor page.
        return (ViewVendorActivity) page;
    }

    private static List<String> texts(Activity activity) {
        // Texts from the whole decor view, so the toolbar title counts as well as the content.
        return AppRun.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void pageShowsTheVendor() throws Throwable {
        ViewVendorActivity page = page(SignedIn.ANNA, "Кофейня «Зерно»");

        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.contains("Кофейня «Зерно»"));
        assertTrue(texts.toString(), texts.contains(page.getString(R.string.common_news)));
        // A subscribed customer sees the programme buttons and no join button; the unsubscribe
        // test shows the join button appearing once the vendor is left.
        assertEquals(View.VISIBLE, page.findViewById(R.id.program_button_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.button_join).getVisibility());
    }

    @Test
    public void menuShowsTheVendorsCode() throws Throwable {
        ViewVendorActivity page = page(SignedIn.ANNA, "Кофейня «Зерно»");
        shadowOf(page).clickMenuItem(R.id.action_dots_vertical);
        // The item's label depends on whether the cafe category counts as a shop, so the test asks
        // Categories the same question to pick the label it taps.
        VendorsRun.tapDialogItem(page.getString(Categories.isShop("cafe") ? R.string.vendor_vendor_code_store : R.string.vendor_vendor_code_place));

        Activity code = AppRun.follow(page);
        assertTrue(code instanceof ViewVendorCodeActivity);
        assertTrue(texts(code).toString(), texts(code).contains(code.getString(R.string.vendor_code_belongs_to_place, "Кофейня «Зерно»")));
        // the code as digits (its dashes are the mask's)
        assertTrue(texts(code).toString(), texts(code).stream().anyMatch(t -> t.equals("100-102")));
    }

    @Test
    public void infoShowsServicePointsAndAddressOpensTheMap() throws Throwable {
        ViewVendorActivity page = page(SignedIn.ANNA, "Кофейня «Зерно»");
        shadowOf(page).clickMenuItem(R.id.action_service_points_info);
        Activity points = AppRun.follow(page);
        assertTrue(points instanceof ServicePointsListActivity);
        AppRun.settle();

        List<String> texts = texts(points);
        assertTrue(texts.toString(), texts.contains("Зерно на Покровке"));
        // The list header is followed by the number of points, which for this vendor must be 2.
        assertTrue(texts.toString(), texts.contains(points.getString(R.string.customer_filials_sorted_by_abc) + " 2"));
        // Tapping an address opens the map screen for that point.
        VendorsRun.tapText(points.getWindow().getDecorView(), "ул. Покровка, 4");
        Activity map = AppRun.follow(points);
        assertTrue(map instanceof ServicePointsMapActivity);
    }

    @Test
    public void reportOpensSupportWithTheVendorsId() throws Throwable {
        ViewVendorActivity page = page(SignedIn.ANNA, "Кофейня «Зерно»");
        shadowOf(page).clickMenuItem(R.id.action_dots_vertical);
        VendorsRun.tapDialogItem(page.getString(R.string.vendor_report));

        Activity support = AppRun.follow(page);
        assertTrue(support instanceof ContactZendeskActivity);
        // The form's pre-filled text must hold the vendor's id v-coffee.
        assertTrue(texts(support).toString(), texts(support).toString().contains("29958589: v-coffee"));
    }

    @Test
    public void unsubscribeFromThePageThenJoinAgain() throws Throwable {
        // A fresh phone that follows only the vendor with code 100106, so leaving it touches no
        // shared customer.
        String phone = SignedIn.as(SignedIn.newPhone()).phoneNumber;
        CustomerApiAccessor.getCustomerApi().addVendor("100106").execute();
        ViewVendorActivity page = page(phone, "Зоомагазин «Лапа»");

        shadowOf(page).clickMenuItem(R.id.action_dots_vertical);
        VendorsRun.tapDialogItem(page.getString(R.string.vendor_unsubscribe));
        // Unsubscribing asks for confirmation; the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();

        Vendor there = CustomerApiAccessor.getCustomerApi().getVendor("v-pets").execute().body();
        assertFalse(there.customerVendorRelation.isVendorSubscribed);
        // The page reports the unsubscribe as its result, so whatever started it can tell the
        // vendor was left.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra(ViewVendorActivity.RESULT_VENDOR_WAS_UNSUBSCRIBED, false));
        assertEquals(View.VISIBLE, page.findViewById(R.id.button_join).getVisibility());

        // The join view wraps a welvator_button, and the click must go to that inner button.
        page.findViewById(R.id.button_join).findViewById(R.id.welvator_button).performClick();
        AppRun.settle();
        there = CustomerApiAccessor.getCustomerApi().getVendor("v-pets").execute().body();
        assertTrue(there.customerVendorRelation.isVendorSubscribed);
        assertEquals(View.GONE, page.findViewById(R.id.button_join).getVisibility());
    }
}
