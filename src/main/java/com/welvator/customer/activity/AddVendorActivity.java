/*
 * Adds a vendor to the customer's list from a code. The code comes from the launch URI or, failing
 * that, the EXT_CODE extra. onCreate normalizes the code and calls loadVendor, which sends it to
 * the server. On success the vendor is cached, returned as RESULT_VENDOR, and the screen finishes.
 * On errors the progress view gives way to an error view whose button either retries or hands the
 * code back. Success and the hand-back both finish with RESULT_OK, so callers tell them apart by
 * which extra is present.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvator.common.api.ApiCallback;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.CodeType;
import com.welvator.common.model.api.Code;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.categories.Categories;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.customer.R;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.cache.vendors.VendorsTable;
import com.welvator.customer.cache.vendors.VendorsUpdateService;

import retrofit2.Call;
import retrofit2.Response;

public class AddVendorActivity extends AppCompatActivity {
    private static final String TAG = "AddVendorActivity";

    /**
     * Intent and state keys are prefixed with the class name so they don't clash with other
     * screens' extras.
     */
    public static final String EXT_CODE = AddVendorActivity.class.getName() + ".EXT_CODE";
    public static final String EXT_IS_MANUAL = AddVendorActivity.class.getName() + ".EXT_IS_MANUAL";
    private static final String STATE_VENDOR = AddVendorActivity.class.getName() + ".STATE_VENDOR";

    public static final String RESULT_VENDOR = AddVendorActivity.class.getName() + ".RESULT_VENDOR";

    /**
     * Set with RESULT_OK, not an error code, when the user chooses to re-enter a code the server
     * did not find.
     */
    public static final String RESULT_REENTER_CODE = AddVendorActivity.class.getName() + ".RESULT_REENTER_CODE";

    /**
     * Null until the server returns the vendor or a saved state restores it.
     */
    private Vendor vendor;

    private CustomerApi api;

    private View progressLayout;
    private View errorLayout;
    private TextView errorText;
    private Button retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vendor);
        // Set first so every exit before success, including the early finish below and back
        // navigation, reports a cancelled result.
        setResult(Activity.RESULT_CANCELED);

        // A code in the URI wins; the extra is read only when the URI gives none or an empty one.
        Code code = Code.fromUri(getIntent().getData(), CodeType.VENDOR);
        String code1 = code != null ? code.code : null;
        if (TextUtils.isEmpty(code1)) {
            code1 = getIntent().getStringExtra(EXT_CODE);
        }

        if (TextUtils.isEmpty(code1)) {
            finish();
            return;
        }

        // Hyphens are stripped before sending, so "123-456" goes out as "123456".
        if (code1.contains("-")) {
            code1 = code1.replaceAll("-", "");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        progressLayout = findViewById(R.id.layout_progress);
        errorLayout = findViewById(R.id.layout_error);
        errorText = findViewById(R.id.text_error);
        retryButton = findViewById(R.id.button_retry);

        api = CustomerApiAccessor.getCustomerApi();

        // The restored vendor is kept, but loadVendor below still runs the request again after
        // recreation.
        if (savedInstanceState != null) {
            vendor = savedInstanceState.getParcelable(STATE_VENDOR);
        }

        loadVendor(code1);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes through back handling so the result stays as already set: cancelled unless a
        // request succeeded.
        onBackPressed();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_VENDOR, vendor);
    }

    private void loadVendor(String code) {
        // Offline, no request is made; the retry button calls loadVendor again with the same code,
        // which checks the network again.
        if (!HttpClientFactory.isNetworkAvailable()) {
            showError(R.string.error_connection_label, R.string.common_retry, v -> loadVendor(code));
            return;
        }
        showProgress();
        api.addVendor(code).enqueue(new ApiCallback<Vendor>(this) {
            @Override
            public void onResponse(Call<Vendor> call, Response<Vendor> response, Vendor body) {
                // The response can arrive after the screen is gone; the work that touches its
                // views and result is then skipped, as in each callback below.
                if (ActivityUtils.isActivityDestroyed(AddVendorActivity.this)) {
                    return;
                }
                // Hands the new vendor to the update service for the local vendors table before
                // the result is returned.
                VendorsUpdateService.enqueueAddVendor(AddVendorActivity.this, VendorsTable.CONTENT_URI, body);
                // EXT_IS_MANUAL defaults to false, so a launch without it is logged as a QR scan.
                Analytics.trackEvent("Other actions", "Add vendor",
                        getIntent().getBooleanExtra(EXT_IS_MANUAL, false) ? "Enter vendor code data" : "Scan vendor QR data");
                vendor = body;
                // The toast wording depends on whether the vendor's category is a shop or another
                // kind of place.
                final boolean isShop = Categories.isShop(vendor.category);
                Toast.makeText(AddVendorActivity.this, isShop ? R.string.vendor_subsribed_store : R.string.vendor_subsribed_place, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra(RESULT_VENDOR, vendor);
                setResult(Activity.RESULT_OK, intent);
                // Opened from a link, no caller gets the result, so the vendor's page opens here.
                if (getCallingActivity() == null) {
                    startActivity(new Intent(AddVendorActivity.this, ViewVendorActivity.class).putExtra(ViewVendorActivity.EXTRA_VENDOR, vendor));
                }
                finish();
            }

            @Override
            public void onNotFound(Call<Vendor> call, Response<Vendor> response, String rawBody) {
                if (ActivityUtils.isActivityDestroyed(AddVendorActivity.this)) {
                    return;
                }
                Analytics.trackEvent("Other actions", "Add vendor", "Enter vendor code error");
                // This error's button does not retry; through showHttpError it returns the code to
                // the caller for re-entry.
                showHttpError(response, R.string.common_digit_code_incorrect, code);
            }

            @Override
            public void onFailure(Call<Vendor> call, Throwable t) {
                if (ActivityUtils.isActivityDestroyed(AddVendorActivity.this)) {
                    return;
                }
                // Other failures keep the user here with a retry of the same code.
                showRequestError(t, v -> loadVendor(code));
            }
        });
    }

    //region Errors

    private void showHttpError(Response response, int errorStringId, final String code) {
        // Logs the HTTP status and message before showing the error view.
        LoggerFacade.verbose(TAG, "Error: HTTP " + response.code() + " " + response.message());
        showError(errorStringId, R.string.common_retry, v -> {
            // Return the code to the caller so it can be entered again
            Intent data = new Intent();
            data.putExtra(RESULT_REENTER_CODE, code);
            setResult(Activity.RESULT_OK, data);
            AddVendorActivity.this.finish();
        });
    }

    private void showRequestError(Throwable t, DebouncedClicks.ClickCallback callback) {
        // A null throwable just skips the stack trace; the generic send-data error is shown either
        // way.
        if (t != null) {
            t.printStackTrace();
        }
        showError(R.string.error_send_data_label, R.string.common_retry,
                callback);
    }
    //endregion

    //region Display
    private void showProgress() {
        // One of the progress and error layouts is visible at a time; showProgress and showError
        // switch between them.
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showError(@StringRes int text, @StringRes int retryButtonTextId, DebouncedClicks.ClickCallback callback) {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(text);
        retryButton.setText(retryButtonTextId);
        // The callback decides what the button does: retry the request or return the code for
        // re-entry.
        DebouncedClicks.setOnDebouncedClickListener(retryButton, callback);
    }
    //endregion
}
