/*
 * Shows a congratulations screen for bonuses another customer sent and lets the user thank the
 * sender. Callers build the launch intent with createIntent from a server notification, or with
 * createIntentFromPush, which rebuilds the same notification object from a push's fields so
 * bindData can treat both alike. onCreate finds the views and fills them from the intent extra.
 * Tapping the thank layout calls sendThanks, which sends the transaction id to the server and
 * finishes, returning the vendor id on success. Both bindData and sendThanks read the notification
 * back from the intent rather than keeping it in a field.
 */
package com.welvator.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.notification.NotificationActionBonusesSent;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.api.program.bonus.ProgramSettingsBonus;
import com.welvator.common.model.categories.Categories;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.customer.R;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.db.push.Push;

import retrofit2.Call;
import retrofit2.Response;

public class BonusReceivedActivity extends AppCompatActivity {
    private static final String TAG = "BonusReceivedActivity";

    /**
     * Despite the name, this key holds the whole parcelable notification, not just the transaction
     * id.
     */
    private static final String EXTRA_TRANSACTION_ID = BonusReceivedActivity.class.getName() + ".EXT_TRANSACTION_ID";

    /**
     * Returned with RESULT_OK only after the thanks request succeeds.
     */
    public static final String RESULT_VENDOR_ID = BonusReceivedActivity.class.getName() + ".RESULT_VENDOR_ID";

    private TextView bonusesCountText;
    private ImageView vendorLogo;
    private TextView vendorNameText;
    private ImageView customerLogo;
    private TextView customerNameText;
    private TextView thankText;
    private TextView thankButton;
    private ProgressBar thankProgress;
    private TextView bonusGiftText;

    /**
     * Used directly for server notifications and as the last step of createIntentFromPush.
     */
    public static Intent createIntent(Context context, NotificationActionBonusesSent notificationActionBonusesSent) {
        Intent intent = new Intent(context, BonusReceivedActivity.class);
        intent.putExtra(EXTRA_TRANSACTION_ID, notificationActionBonusesSent);
        return intent;
    }

    public static Intent createIntentFromPush(Context context, Push push) {

        // Each of these stays null when its push field is empty, malformed, or too short.
        Double bonuses = null;
        String customerName = null;
        String vendorName = null;

        if (!TextUtils.isEmpty(push.bodyLocArgs)) {
            try {
                // bodyLocArgs is a JSON array of strings, with the bonus amount at index 0 and the
                // vendor name at index 1; for ["150", "X"], bonuses becomes 150.0 and vendorName
                // "X".
                String[] jsonArgs = ApiServiceFactory.gson.fromJson(push.bodyLocArgs, new TypeToken<String[]>() {
                }.getType());
                if (jsonArgs.length > 0) {
                    try {
                        // An amount that is not a number leaves bonuses null without dropping the
                        // vendor name read below.
                        bonuses = Double.valueOf(jsonArgs[0]);
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (jsonArgs.length > 1) {
                    vendorName = jsonArgs[1];
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON is only logged; the screen still opens with whatever else the
                // push carries.
                LoggerFacade.warn(TAG, "Can't parseAndTrim push bodyLocArgs json: " + push.bodyLocArgs);
            }
        }

        if (!TextUtils.isEmpty(push.titleLocArgs)) {
            try {
                // titleLocArgs holds the sender's first name at index 0; any further entries are
                // ignored.
                String[] jsonArgs = ApiServiceFactory.gson.fromJson(push.titleLocArgs, new TypeToken<String[]>() {
                }.getType());
                if (jsonArgs.length > 0) {
                    customerName = jsonArgs[0];
                }
            } catch (JsonSyntaxException e) {
                LoggerFacade.warn(TAG, "Can't parseAndTrim push titleLocArgs json: " + push.titleLocArgs);
            }
        }

        // Wrapping the push's bonus type in bonus settings lets bindData's instanceof check find
        // it as it would for a server program.
        ProgramSettingsBonus programSettingsBonus = new ProgramSettingsBonus();
        programSettingsBonus.bonusType = push.bonusType;

        NotificationActionBonusesSent notificationActionBonusesSent = new NotificationActionBonusesSent();

        notificationActionBonusesSent.transactionId = push.transactionId;
        notificationActionBonusesSent.bonuses = bonuses;
        notificationActionBonusesSent.program = new Program(programSettingsBonus);
        notificationActionBonusesSent.vendor = new Vendor();
        notificationActionBonusesSent.vendor.id = push.vendorId;
        notificationActionBonusesSent.vendor.name = vendorName;
        notificationActionBonusesSent.vendor.category = push.vendorCategory;
        notificationActionBonusesSent.vendor.logoUrls = push.vendorLogos;
        // The push carries no country, so the vendor's countryCode takes the push's vendorCurrency;
        // bindData looks the currency up by that code when no country matches it.
        notificationActionBonusesSent.vendor.countryCode = push.vendorCurrency;
        // A push gives only the sender's first name and avatars, so the rest of the sender stays
        // unset.
        notificationActionBonusesSent.customerFrom = new Customer();
        notificationActionBonusesSent.customerFrom.firstName = customerName;
        notificationActionBonusesSent.customerFrom.avatarUrls = push.avatarUrls;
        return createIntent(context, notificationActionBonusesSent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_received);
        Analytics.trackScreen("Granted_bonuses");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.bonus_gift_modal_congratulations);

        bonusesCountText = findViewById(R.id.text_bonuses_count);
        vendorLogo = findViewById(R.id.image_vendor_logo);
        vendorNameText = findViewById(R.id.text_vendor_name);
        customerLogo = findViewById(R.id.image_customer_logo);
        customerNameText = findViewById(R.id.text_customer_name);
        thankText = findViewById(R.id.text_thank);
        thankButton = findViewById(R.id.button_thank);
        thankProgress = findViewById(R.id.button_thank_progress);
        bonusGiftText = findViewById(R.id.text_bonus_gift);

        // The tap target is the whole thank layout, not the button view, which sendThanks hides
        // while the request runs.
        DebouncedClicks.setOnDebouncedClickListenerById(this, R.id.layout_thank, v -> sendThanks());

        bindData();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void bindData() {
        NotificationActionBonusesSent notificationActionBonusesSent = getIntent().getParcelableExtra(EXTRA_TRANSACTION_ID);
        // With no notification or no vendor, nothing is bound and the layout keeps its default
        // contents.
        if (notificationActionBonusesSent != null && notificationActionBonusesSent.vendor != null) {
            // The server's vendor holds its country; one built from a push holds the currency code.
            Currency currency = AppComponent.getInstance().getLocalization().getCurrencyForCountry(notificationActionBonusesSent.vendor.countryCode);
            if (currency == null) {
                // Fallback lookup that treats the same value as a currency code.
                currency = AppComponent.getInstance().getLocalization().getCurrency(notificationActionBonusesSent.vendor.countryCode);
            }
            ProgramSettingsBonus programSettingsBonus = notificationActionBonusesSent.program != null && notificationActionBonusesSent.program.settings instanceof ProgramSettingsBonus
                    ? (ProgramSettingsBonus) notificationActionBonusesSent.program.settings
                    : null;
            // A missing program, or settings of another type, falls back to plain bonuses.
            BonusType bonusType = programSettingsBonus != null ? programSettingsBonus.bonusType : BonusType.BONUS;
            // The amount passed here is null when a push's amount failed to parse.
            final String bonusesString = bonusType.format(notificationActionBonusesSent.bonuses, currency, true);
            bonusesCountText.setText(bonusesString);
            vendorNameText.setText(notificationActionBonusesSent.vendor.name);
            LogoLoader.load(Glide.with(this), vendorLogo, notificationActionBonusesSent.vendor, Photo.Size.SMALL);
            if (notificationActionBonusesSent.customerFrom != null) {
                customerNameText.setText(notificationActionBonusesSent.customerFrom.firstName);
                LogoLoader.load(Glide.with(this), customerLogo, notificationActionBonusesSent.customerFrom, Photo.Size.SMALL);
            }
            // Plain bonuses put the lower-case bonuses word in the thank text; other types put the
            // currency's name there instead.
            final String thankSenderString = bonusType == BonusType.BONUS
                    ? getString(R.string.bonus_gift_modal_thank_sender, getString(R.string.common_program_bonuses_type_bonuses_lower))
                    : getString(R.string.bonus_gift_modal_thank_sender, getString(R.string.bonus_program_current_bonuses_cur_lower, getString(currency.nameResId)));
            thankText.setText(thankSenderString);

            // Shops and other places get different wording for where the gift can be used.
            if (Categories.isShop(notificationActionBonusesSent.vendor.category)) {
                bonusGiftText.setText(R.string.bonus_gift_in_store);
            } else {
                bonusGiftText.setText(R.string.bonus_gift_in_place);
            }

        }
    }

    private void sendThanks() {
        // Swaps the button for a spinner until the request ends; both callbacks swap them back.
        thankProgress.setVisibility(View.VISIBLE);
        thankButton.setVisibility(View.GONE);

        Analytics.trackEvent("Referral", "Granting bonuses", "Click on Thank");

        // The transaction id sent is the one from the server notification or push the screen was
        // opened with.
        NotificationActionBonusesSent notificationActionBonusesSent = getIntent().getParcelableExtra(EXTRA_TRANSACTION_ID);

        CustomerApiAccessor.getCustomerApi()
                .sendGratitude(notificationActionBonusesSent.transactionId)
                .enqueue(new ApiCallback<Void>(this) {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response, Void body) {
                        // Responses that arrive after the screen is destroyed are dropped, as in
                        // onFailure.
                        if (ActivityUtils.isActivityDestroyed(BonusReceivedActivity.this)) {
                            return;
                        }
                        thankProgress.setVisibility(View.GONE);
                        thankButton.setVisibility(View.VISIBLE);
                        // The caller opens the vendor's page from this result.
                        setResult(RESULT_OK, new Intent().putExtra(RESULT_VENDOR_ID, notificationActionBonusesSent.vendor.id));
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (ActivityUtils.isActivityDestroyed(BonusReceivedActivity.this)) {
                            return;
                        }
                        // A failed request still closes the screen but sets no result, so the
                        // caller gets Android's default cancelled result.
                        thankProgress.setVisibility(View.GONE);
                        thankButton.setVisibility(View.VISIBLE);
                        finish();
                    }
                });
    }
}
