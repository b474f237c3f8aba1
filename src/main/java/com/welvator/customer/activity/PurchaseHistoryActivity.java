/*
 * Shows the customer's purchase history in an AllPurchasesFragment, or a placeholder when the
 * customer's settings hide it. The customer comes from the repository on first start and from the
 * saved state after recreation, so edits made through SettingsActivity survive a rotation.
 * Settings changes and vendor unsubscribes are collected in two flags. In finish, a changed
 * customer is written back to the repository and RESULT_OK is returned, with an extra if a vendor
 * was unsubscribed; otherwise the result stays RESULT_CANCELED.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welvator.common.model.api.Customer;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.arch.purchases.all.AllPurchasesFragment;
import com.welvator.customer.event.CustomerSettingsHolder;

public class PurchaseHistoryActivity extends AppCompatActivity {

    private static final String stateCustomer = PurchaseHistoryActivity.class.getName() + ".STATE_CUSTOMER";
    private static final String stateCustomerChanged = PurchaseHistoryActivity.class.getName() + ".STATE_CUSTOMER_CHANGED";
    private static final String stateVendorUnsubscribed = PurchaseHistoryActivity.class.getName() + ".STATE_VENDOR_UNSUBSCRIBED";

    /**
     * Boolean result extra, set to true when markVendorUnsubscribed was called during this visit.
     */
    public static final String resultVendorUnsubscribed = PurchaseHistoryActivity.class.getName() + ".RESULT_VENDOR_WAS_UNSUBSCRIBED";

    public static void start(Context context) {
        context.startActivity(new Intent(context, PurchaseHistoryActivity.class));
    }

    private Customer customer;
    private boolean customerChanged;
    private boolean vendorUnsubscribed;

    private View historyLayout;
    private View disabledLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        Analytics.trackScreen("Purchase_history");
        // This is the default result; finish replaces it only when a flag is set.
        setResult(Activity.RESULT_CANCELED);

        if (savedInstanceState != null) {
            customer = savedInstanceState.getParcelable(stateCustomer);
            customerChanged = savedInstanceState.getBoolean(stateCustomerChanged);
            vendorUnsubscribed = savedInstanceState.getBoolean(stateVendorUnsubscribed);
        } else {
            customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        }
        // The settings check below needs a customer, so without one the screen closes at once.
        // With both flags false, finish leaves the result canceled.
        if (customer == null) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        historyLayout = findViewById(R.id.layout_history_fragment);
        disabledLayout = findViewById(R.id.layout_history_disabled);

        View settingsButton = findViewById(R.id.button_settings);
        assert settingsButton != null;
        DebouncedClicks.setOnDebouncedClickListener(settingsButton, view -> openSettings());

        if (customer.settings.isHidePurchaseHistory) {
            historyLayout.setVisibility(View.GONE);
            disabledLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            disabledLayout.setVisibility(View.GONE);
        }

        updateHistoryVisibility();

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it into the same container, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            AllPurchasesFragment fragment = new AllPurchasesFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_history_fragment, fragment)
                    .commit();
        }
    }

    /**
     * Public so other code can report an unsubscribe. The flag is kept across recreation and
     * reported in finish.
     */
    public void markVendorUnsubscribed() {
        vendorUnsubscribed = true;
    }

    @Override
    public void finish() {
        // The repository is written only when settings changed. The result data gets the
        // unsubscribe extra only when that flag is set.
        if (customerChanged || vendorUnsubscribed) {
            Intent resultData = new Intent();
            if (customerChanged) {
                WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);
            }
            if (vendorUnsubscribed) {
                resultData.putExtra(resultVendorUnsubscribed, true);
            }
            setResult(RESULT_OK, resultData);
        }
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The customer is saved as well as the flags, so a settings change read in
        // onActivityResult is not lost on recreation.
        outState.putParcelable(stateCustomer, customer);
        outState.putBoolean(stateCustomerChanged, customerChanged);
        outState.putBoolean(stateVendorUnsubscribed, vendorUnsubscribed);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    //######################################## Settings ########################################

    private void openSettings() {
        // The current customer is put into the repository first. After a RESULT_OK,
        // onActivityResult reads it back from there under request code 1, the only code this
        // activity handles.
        WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // customer settings were changed
                customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
                customerChanged = true;

                // The new settings are posted on the default EventBus for its subscribers.
                // Visibility is then recomputed, since the hide-history flag may have changed.
                org.greenrobot.eventbus.EventBus.getDefault().post(new CustomerSettingsHolder(customer.settings));
                updateHistoryVisibility();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Switches between the fragment container and the placeholder using the hide-history setting.
     * It expects a non-null customer, which onCreate checks before any call.
     */
    private void updateHistoryVisibility() {
        if (customer.settings.isHidePurchaseHistory) {
            historyLayout.setVisibility(View.GONE);
            disabledLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            disabledLayout.setVisibility(View.GONE);
        }
    }
}
