/*
 * Lets a customer rate a purchase. The purchase id is required from the launching intent; an
 * optional vendor and creation time fill the header at once, and an optional starting rating
 * preselects stars. The purchase is then fetched from the customer API to refresh the header, with
 * a full loading and error state only when the intent lacked the vendor or the time. Sending posts
 * the star value and the trimmed comment. On success the activity finishes with RESULT_OK and the
 * rating under RESULT_RATING; otherwise it reports the problem by toast and may close.
 */
package com.welvator.customer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.Purchase;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.exception.BadRequestException;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.DateFormatUtils;
import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.ErrorView;
import com.welvator.common.view.WelvatorButton;
import com.welvator.common.view.SquareFrameLayout;
import com.welvator.common.view.drawable.BlurShadowDrawable;
import com.welvator.customer.R;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.model.api.request.RatePurchaseRequest;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Response;

public class RateVendorActivity extends AppCompatActivity {

    /**
     * Intent keys are prefixed with the fully qualified class name. Callers must supply
     * EXTRA_PURCHASE_ID; the other extras are optional.
     */
    public static final String EXTRA_PURCHASE_ID = RateVendorActivity.class.getName() + ".EXT_PURCHASE_ID";
    public static final String EXTRA_VENDOR = RateVendorActivity.class.getName() + ".EXT_VENDOR";
    public static final String EXTRA_PURCHASE_CREATE_TIME = RateVendorActivity.class.getName() + ".EXT_PURCHASE_CREATE_TIME";
    public static final String EXTRA_RATING = RateVendorActivity.class.getName() + ".EXT_RATING";
    /**
     * Key of the int rating placed in the result intent after a successful submit.
     */
    public static final String RESULT_RATING = RateVendorActivity.class.getName() + ".RESULT_RATING";

    private ImageView vendorLogo;
    private TextView shopName;
    private TextView purchaseDate;
    private ProgressBar progress;
    private View layoutPurchaseInfo;
    private View contentLayout;
    private ErrorView errorView;
    private WelvatorButton sendButton;
    private MaterialRatingBar ratingBar;
    private EditText commentEdit;
    /**
     * Purchase id from the intent, used by every API call here; onCreate finishes before any
     * request when it is missing.
     */
    private String purchaseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_vendor);
        // The default result is cancelled, so leaving via back, up or the early finish below
        // reports RESULT_CANCELED; only a successful submit replaces it.
        setResult(RESULT_CANCELED);
        Analytics.trackScreen("Service_rating_creating_screen");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        SquareFrameLayout vendorLogoLayout = findViewById(R.id.layout_vendor_logo);
        vendorLogoLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(vendorLogoLayout,
                new BlurShadowDrawable(this, Color.TRANSPARENT, 0xFFF7B219, 15.5f, 20f, 8f, 8f, 1.6f));
        layoutPurchaseInfo = findViewById(R.id.layout_purchase_info);
        vendorLogo = findViewById(R.id.image_vendor_logo);
        shopName = findViewById(R.id.text_shop_name);
        purchaseDate = findViewById(R.id.text_purchase_date);
        contentLayout = findViewById(R.id.layout_content);
        ratingBar = findViewById(R.id.rating_bar);
        commentEdit = findViewById(R.id.edit_comment);
        sendButton = findViewById(R.id.button_send_rate);
        progress = findViewById(R.id.progress);
        errorView = findViewById(R.id.layout_error);

        // Send taps go to submitRating, which checks the rating itself, so the button's enabled
        // state is not the only guard against an empty rating.
        DebouncedClicks.setOnDebouncedClickListener(sendButton, v -> submitRating());

        purchaseId = getIntent().getStringExtra(EXTRA_PURCHASE_ID);
        // Without a purchase id nothing can be loaded or rated, so the screen closes with the
        // cancelled result set above.
        if (purchaseId == null) {
            //invalid args
            finish();
            return;
        }

        // A caller can preselect stars; passing 4, for example, shows four stars. A missing extra
        // gives 0, which submitRating rejects with a toast.
        int defaultRating = getIntent().getIntExtra(EXTRA_RATING, 0);
        ratingBar.setRating(defaultRating);
        // The listener is set after the initial setRating, so the button's starting enabled state
        // comes from the layout. After that, any non-zero rating enables it and clearing to zero
        // disables it.
        ratingBar.setOnRatingChangeListener((ratingBar, rating) -> sendButton.setEnabled(rating > 0));

        Vendor vendor = getIntent().getParcelableExtra(EXTRA_VENDOR);
        DateTime createTime = (DateTime) getIntent().getSerializableExtra(EXTRA_PURCHASE_CREATE_TIME);
        // The header shows intent data immediately when a vendor is present. The fetch below shows
        // the full loading state only if either the vendor or the time was missing; otherwise it
        // refreshes quietly.
        showVendor(vendor, createTime);
        loadPurchase(vendor == null || createTime == null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * showLoading selects between two modes. A visible load shows the spinner, then the content or
     * an error with retry. A silent refresh only updates the header and leaves the views untouched
     * on failure. Retries always use the visible mode.
     */
    private void loadPurchase(boolean showLoading) {
        // The offline check applies only to visible loads; a silent refresh still sends the
        // request while offline.
        if (!HttpClientFactory.isNetworkAvailable() && showLoading) {
            errorView.setVisibility(View.VISIBLE);
            errorView.showError(
                    R.string.error_connection_label,
                    R.string.error_connection_text,
                    R.string.common_retry,
                    v -> loadPurchase(true)
            );
            progress.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            layoutPurchaseInfo.setVisibility(View.GONE);

            return;
        }
        if (showLoading) {
            errorView.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            layoutPurchaseInfo.setVisibility(View.GONE);
        }

        CustomerApiAccessor.getCustomerApi().getPurchase(purchaseId)
                .enqueue(new ApiCallback<Purchase>(this) {
                    @Override
                    public void onResponse(Call<Purchase> call, Response<Purchase> response, Purchase body) {
                        // Callbacks can arrive after the activity is destroyed, so each one
                        // returns early before touching any view.
                        if (ActivityUtils.isActivityDestroyed(RateVendorActivity.this)) return;
                        // Server data overwrites whatever header the intent supplied.
                        showVendor(body.vendor, body.creationTime);
                        if (showLoading) {
                            errorView.setVisibility(View.GONE);
                            progress.setVisibility(View.GONE);

                            contentLayout.setVisibility(View.VISIBLE);
                            layoutPurchaseInfo.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<Purchase> call, Throwable t) {
                        if (ActivityUtils.isActivityDestroyed(RateVendorActivity.this)) return;
                        if (showLoading) {
                            errorView.setVisibility(View.VISIBLE);
                            errorView.showError(R.string.error_get_data_label,
                                    R.string.error_get_data_text,
                                    R.string.common_retry,
                                    v -> loadPurchase(true));
                            progress.setVisibility(View.GONE);

                            contentLayout.setVisibility(View.GONE);
                            layoutPurchaseInfo.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    /**
     * Does nothing without a vendor, so the header keeps its previous content; the date text comes
     * from DateFormatUtils.formatRelative on createTime.
     */
    private void showVendor(Vendor vendor, DateTime createTime) {
        if (vendor == null) return;
        LogoLoader.load(Glide.with(this), vendorLogo, vendor, Photo.Size.SMALL);
        shopName.setText(vendor.name);
        purchaseDate.setText(DateFormatUtils.formatRelative(createTime));
    }

    private void submitRating() {
        // The bar's progress value is both what gets sent and what is returned as the result
        // rating. Zero means no stars were chosen and stops here with a toast.
        final int rating = ratingBar.getProgress();
        if (rating == 0) {
            Toast.makeText(RateVendorActivity.this, R.string.rating_submit_error_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The comment is trimmed, so whitespace-only input is sent as an empty string.
        final String comment = commentEdit.getText().toString().trim();

        // The button enters its loading state. Within this class only onFailure restores it;
        // success and the two handled bad-request codes close the screen instead.
        sendButton.showLoading();

        CustomerApiAccessor.getCustomerApi().ratePurchase(purchaseId, new RatePurchaseRequest(rating, comment))
                .enqueue(new ApiCallback<Void>(this) {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response, Void body) {
                        if (ActivityUtils.isActivityDestroyed(RateVendorActivity.this)) return;
                        Toast.makeText(RateVendorActivity.this, R.string.rating_submit_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // The caller receives the submitted value under RESULT_RATING together
                        // with RESULT_OK.
                        intent.putExtra(RESULT_RATING, rating);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onBadRequest(Call<Void> call, Response<Void> response, BadRequestException exception) {
                        if (ActivityUtils.isActivityDestroyed(RateVendorActivity.this)) return;
                        // Error code 4024 shows rating_submit_error_rated and 4025 shows
                        // action_log_object_removed. Each of them then closes the screen with the
                        // cancelled result. Any other code falls through to ApiCallback's default
                        // handling.
                        if (exception.internalErrorCode == 4024) {
                            Toast.makeText(RateVendorActivity.this, R.string.rating_submit_error_rated, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (exception.internalErrorCode == 4025) {
                            Toast.makeText(RateVendorActivity.this, R.string.action_log_object_removed, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            super.onBadRequest(call, response, exception);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (ActivityUtils.isActivityDestroyed(RateVendorActivity.this)) return;
                        sendButton.hideLoading();
                        Toast.makeText(RateVendorActivity.this, R.string.error_send_data_label, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
