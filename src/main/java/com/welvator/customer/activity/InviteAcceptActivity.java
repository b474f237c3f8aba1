/*
 * Shows a referral offer that one customer passed on for a vendor, and lets the user accept it.
 * The screen opens with either a PromoCode or a ReferralInvite extra. onCreate binds whichever one
 * is present into plain fields: vendor, customer, bonus text, expiry, activation flag, code and
 * shop flag. updateViews then renders those fields, so they are the state shared between binding
 * and drawing. Accepting only sends a request when a promo code was bound. After a successful
 * accept, fetchVendorProgram and loadInvite fetch the resulting invite, rebind it through
 * bindInvite and redraw. Each network callback returns early once the activity is destroyed.
 */
package com.welvator.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.ReferralInvite;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.exception.BadRequestException;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.bonus.ProgramSettingsBonus;
import com.welvator.common.model.categories.Categories;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.customer.R;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.cache.vendors.VendorSyncJob;
import com.welvator.customer.model.PromoCode;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class InviteAcceptActivity extends AppCompatActivity {

    /**
     * Extra keys are prefixed with the class name so they cannot collide with extras meant for
     * other screens. onCreate checks the promo code key first, so if both were set the invite
     * would be ignored.
     */
    private static final String promoCodeInfoExtra = InviteAcceptActivity.class.getName() + ".EXT_PROMO_CODE_INFO";
    private static final String referralInviteExtra = InviteAcceptActivity.class.getName() + ".EXT_REFERRAL_INVITE";

    /**
     * The invite must be Parcelable, because onCreate reads it back with getParcelableExtra.
     */
    public static void startWithInvite(Context context, ReferralInvite invite) {
        Intent intent = new Intent(context, InviteAcceptActivity.class);
        intent.putExtra(referralInviteExtra, invite);
        context.startActivity(intent);
    }

    public static void startWithPromoCode(Context context, PromoCode promoCode) {
        Intent intent = new Intent(context, InviteAcceptActivity.class);
        intent.putExtra(promoCodeInfoExtra, promoCode);
        context.startActivity(intent);
    }

    private TextView bonusesCountView;
    private ImageView customerLogoView;
    private TextView customerNameView;
    private ImageView vendorLogoView;
    private TextView vendorNameView;
    private TextView acceptRecommendationText;
    private FrameLayout acceptRecommendationLayout;
    private TextView acceptButton;
    private ProgressBar acceptProgress;
    private TextView expirationTimeView;
    private TextView bonusGiftView;

    private Vendor vendor;
    private Customer customer;
    private String bonuses;
    private String expirationText;
    private boolean activated;
    private String promoCode;
    /**
     * Starts true, so when binding returns early because data is missing, the gift label falls
     * back to the in-store text.
     */
    private boolean isShop = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_accept);

        Analytics.trackScreen("Recommendation_screen");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        bonusesCountView = findViewById(R.id.text_bonuses_count);
        customerLogoView = findViewById(R.id.image_customer_logo);
        customerNameView = findViewById(R.id.text_customer_name);
        vendorLogoView = findViewById(R.id.image_vendor_logo);
        vendorNameView = findViewById(R.id.text_vendor_name);
        acceptRecommendationText = findViewById(R.id.text_accept_recommendation);
        acceptRecommendationLayout = findViewById(R.id.layout_accept_recommendation);
        acceptButton = findViewById(R.id.button_accept_recommendation);
        acceptProgress = findViewById(R.id.button_accept_recommendation_progress);
        expirationTimeView = findViewById(R.id.text_expiration_time);
        bonusGiftView = findViewById(R.id.text_bonus_gift);

        // A promo code takes priority over an invite. With neither extra there is nothing to show,
        // so the activity finishes before updateViews runs. If an extra lacks its vendor or
        // customer, the bind method returns early and updateViews renders whatever fields are
        // still unset.
        PromoCode promoCode = getIntent().getParcelableExtra(promoCodeInfoExtra);
        if (promoCode != null) {
            bindPromoCode(promoCode);
        } else {
            ReferralInvite invite = getIntent().getParcelableExtra(referralInviteExtra);
            if (invite == null) {
                finish();
                return;
            }
            bindInvite(invite);
        }

        updateViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void bindInvite(ReferralInvite invite) {
        // All three parts are required, because the program decides the bonus type. Returning here
        // keeps the previous field values, which matters when loadInvite rebinds after acceptance.
        if (invite.customer == null || invite.vendor == null || invite.program == null) {
            return;
        }
        this.vendor = invite.vendor;
        this.customer = invite.customer;

        BonusType bonusType = BonusType.BONUS;
        // Only fixed-bonus programs supply a bonus type, and the cast expects their settings to be
        // ProgramSettingsBonus. Every other program type keeps the default BONUS.
        if (invite.program.getType() == ProgramType.BONUS_FIXED) {
            ProgramSettingsBonus settings = (ProgramSettingsBonus) invite.program.settings;
            bonusType = settings.getBonusType();
        }
        // The vendor's country code is passed with the type to build the bonus text. That text is
        // later inserted into two labels by updateViews.
        this.bonuses = invite.getInviteBonuses(vendor.countryCode, bonusType);

        if (invite.expireTime != null) {
            // The time is converted to the device's default zone so the user sees local time. For
            // example, day 5, month 3, hour 9 and minute 7 format as "05.03.", then the four-digit
            // year, then ", 09:07".
            DateTime expireTime = invite.expireTime.withZone(DateTimeZone.getDefault());
            expirationText = String.format(Locale.getDefault(), "%02d.%02d.%04d, %02d:%02d",
                    expireTime.getDayOfMonth(),
                    expireTime.getMonthOfYear(),
                    expireTime.getYear(),
                    expireTime.getHourOfDay(),
                    expireTime.getMinuteOfHour());
        } else {
            expirationText = "";
        }

        // The server's activation flag decides which button state updateViews shows. Clearing the
        // code means activatePromoCode does nothing for an invite, even one that is not yet
        // activated.
        this.activated = invite.isActivated;
        this.promoCode = null;
        this.isShop = Categories.isShop(invite.vendor.category);
    }

    private void bindPromoCode(PromoCode promoCode) {
        if (promoCode.customer == null || promoCode.vendor == null) {
            return;
        }
        this.vendor = promoCode.vendor;
        this.customer = promoCode.customer;

        BonusType bonusType = BonusType.BONUS;
        // Unlike bindInvite, this checks the settings type before casting. A fixed-bonus program
        // with other settings therefore keeps the default BONUS.
        if (promoCode.program.getType() == ProgramType.BONUS_FIXED && promoCode.program.settings instanceof ProgramSettingsBonus) {
            ProgramSettingsBonus settings = (ProgramSettingsBonus) promoCode.program.settings;
            bonusType = settings.getBonusType();
        }
        // Here the bonus text comes from the attached referral program, not from an invite. This
        // path does not set the expiry text.
        this.bonuses = promoCode.referralProgram.getInviteBonuses(vendor.countryCode, bonusType);

        // A promo code always starts unaccepted, so the accept button is shown. The code is kept
        // for activatePromoCode to send.
        this.activated = false;
        this.promoCode = promoCode.code;
        this.isShop = Categories.isShop(promoCode.vendor.category);
    }

    private void updateViews() {
        if (vendor != null) {
            vendorNameView.setText(vendor.name);
            LogoLoader.load(Glide.with(this), vendorLogoView, vendor, Photo.Size.SMALL);
        }

        String customerName = "";
        if (customer != null) {
            // A non-blank first name is preferred; a null or whitespace-only one falls back to the
            // full name. The chosen name is also inserted into the recommendation text below.
            if (customer.firstName != null && customer.firstName.trim().length() > 0) {
                customerName = customer.firstName;
            } else {
                customerName = customer.getFullName();
            }
            customerNameView.setText(customerName);

            LogoLoader.load(Glide.with(this), customerLogoView, customer, Photo.Size.SMALL);
        }

        if (bonuses != null) {
            // The prefix string and the bonus text are joined with a single space.
            bonusesCountView.setText(String.format("%s %s", getString(R.string.referral_program_recommendation_get1), bonuses));

            if (customer != null) {
                // we want to color bonus count part in text
                String text = getString(R.string.referral_program_get_on_recommendation, bonuses, customerName, bonuses);
                SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
                // Only the first occurrence of the bonus text is colored, although the format
                // receives it twice. For example, with bonuses "500" and text "Get 500 ...",
                // startSpan is 4 and endSpan is 7.
                int startSpan = text.indexOf(bonuses);
                int endSpan = startSpan + bonuses.length();
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.app_red)), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                acceptRecommendationText.setText(spannableString);
            }
        }

        // updating accept button
        if (activated) {
            // The button state depends only on the activated flag. A rebind after acceptance
            // therefore draws the accepted state with the server's data.
            showAcceptedState();
        } else {
            showAcceptState();
        }

        if (isShop) {
            bonusGiftView.setText(getString(R.string.bonus_gift_in_store));
        } else {
            bonusGiftView.setText(getString(R.string.bonus_gift_in_place));
        }
    }

    /**
     * The accepted look is a flat gray background, green text and a check icon, with the click
     * listener removed so the layout cannot start another activation. It is also shown right after
     * a successful activation, before the refreshed invite arrives.
     */
    private void showAcceptedState() {
        acceptButton.setVisibility(View.VISIBLE);
        acceptProgress.setVisibility(View.GONE);
        acceptRecommendationLayout.setBackgroundResource(R.drawable.bg_gray);
        ViewCompat.setElevation(acceptRecommendationLayout, 0);
        acceptButton.setTextColor(ContextCompat.getColor(this, R.color.text_green));
        acceptButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_accept, 0, 0, 0);
        acceptButton.setText(R.string.referral_program_recommendation_accepted);
        DebouncedClicks.setOnDebouncedClickListener(acceptRecommendationLayout, null);

        // This stays null when only a promo code has been bound. Right after a code is accepted,
        // the validity line therefore stays hidden until loadInvite binds an invite with its
        // expiry.
        if (expirationText != null) {
            expirationTimeView.setVisibility(View.VISIBLE);
            expirationTimeView.setText(String.format("%s %s", getString(R.string.referral_program_recommendation_validity_date), expirationText));
        }
    }

    /**
     * Resets everything showAcceptedState changes, including background, icon, color and listener.
     * That lets it restore the button after a failed request.
     */
    private void showAcceptState() {
        acceptButton.setVisibility(View.VISIBLE);
        acceptProgress.setVisibility(View.GONE);
        acceptRecommendationLayout.setBackgroundResource(R.drawable.btn_primary);
        acceptButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        acceptButton.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        acceptButton.setText(R.string.referral_program_recommendation_accept);
        DebouncedClicks.setOnDebouncedClickListener(acceptRecommendationLayout, view -> activatePromoCode());

        // INVISIBLE rather than GONE keeps the view's space in the layout.
        expirationTimeView.setVisibility(View.INVISIBLE);
    }

    private void activatePromoCode() {
        // Does nothing when the screen shows an invite, since only bindPromoCode sets a code.
        if (promoCode == null) {
            return;
        }
        // The button is swapped for the progress bar while the request runs. The result handlers
        // below put a button state back.
        acceptButton.setVisibility(View.GONE);
        acceptProgress.setVisibility(View.VISIBLE);
        CustomerApiAccessor.getCustomerApi().acceptReferralInvite(promoCode).enqueue(new ApiCallback<Void>(this) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response, Void body) {
                // The request can finish after the user has left the screen. Returning here avoids
                // touching the views of a destroyed activity, and the same check opens the other
                // callbacks too.
                if (ActivityUtils.isActivityDestroyed(InviteAcceptActivity.this)) {
                    return;
                }
                    Analytics.trackEvent("Recommendation", "Activate promo code",
                            "Activate promo code success");
                // On success the accepted state is shown at once. The invite is then refreshed
                // from the server, and a vendor sync is scheduled.
                showAcceptedState();
                fetchVendorProgram();
                VendorSyncJob.schedule();
            }

            @Override
            public void onNotFound(Call<Void> call, Response<Void> response, String message) {
                if (ActivityUtils.isActivityDestroyed(InviteAcceptActivity.this)) {
                    return;
                }
                    Analytics.trackEvent("Recommendation", "Activate promo code",
                            "Activate promo code error");
                showAcceptState();
                Toast.makeText(InviteAcceptActivity.this, R.string.referral_program_error_invalid_offer, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBadRequest(Call<Void> call, Response<Void> response, BadRequestException exception) {
                if (ActivityUtils.isActivityDestroyed(InviteAcceptActivity.this)) {
                    return;
                }
                Analytics.trackEvent("Recommendation", "Activate promo code",
                        "Activate promo code error");
                // These three server error codes are handled like a not-found offer: the accept
                // button is restored and the invalid-offer message is shown. Any other bad request
                // goes to ApiCallback's own handling.
                if (exception.internalErrorCode == 4014) {
                    showAcceptState();
                    Toast.makeText(InviteAcceptActivity.this, R.string.referral_program_error_invalid_offer, Toast.LENGTH_SHORT).show();
                } else if (exception.internalErrorCode == 4015) {
                    showAcceptState();
                    Toast.makeText(InviteAcceptActivity.this, R.string.referral_program_error_invalid_offer, Toast.LENGTH_SHORT).show();
                } else if (exception.internalErrorCode == 4016) {
                    showAcceptState();
                    Toast.makeText(InviteAcceptActivity.this, R.string.referral_program_error_invalid_offer, Toast.LENGTH_SHORT).show();
                } else {
                    super.onBadRequest(call, response, exception);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (ActivityUtils.isActivityDestroyed(InviteAcceptActivity.this)) {
                    return;
                }
                Analytics.trackEvent("Recommendation", "Activate promo code",
                        "Activate promo code error");
                // On any other failure the accept button comes back so the user can retry, and a
                // generic send-error message is shown.
                showAcceptState();
                Toast.makeText(InviteAcceptActivity.this, R.string.error_send_data_label, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second step after acceptance: fetch the vendor to learn its referral program id. It uses the
     * vendor field, which bindPromoCode set before any code could be sent.
     */
    private void fetchVendorProgram() {
        CustomerApiAccessor.getCustomerApi().getVendor(vendor.id).enqueue(new ApiCallback<Vendor>(this) {
            @Override
            public void onResponse(Call<Vendor> call, Response<Vendor> response, Vendor vendor) {
                if (ActivityUtils.isActivityDestroyed(InviteAcceptActivity.this)) {
                    return;
                }
                Program program = vendor.getVendorProgram();
                // Without a referral program there is no invite to reload, so the accepted state
                // from the success handler stays as it is. Request failures are ignored the same
                // way.
                if (program != null && program.referralProgram != null) {
                    loadInvite(program.referralProgram.id);
                }
            }

            @Override
            public void onFailure(Call<Vendor> call, Throwable t) {
            }
        });
    }

    /**
     * Third step: fetch the invite for the referral program, rebind it and redraw. bindInvite
     * clears the code and takes activation and expiry from the server, so the accepted state can
     * now show the validity date.
     */
    private void loadInvite(String referralId) {
        CustomerApiAccessor.getCustomerApi().getReferralInvite(referralId).enqueue(new ApiCallback<ReferralInvite>(this, false) {
            @Override
            public void onResponse(Call<ReferralInvite> call, Response<ReferralInvite> response, ReferralInvite body) {
                if (ActivityUtils.isActivityDestroyed(InviteAcceptActivity.this)) {
                    return;
                }
                bindInvite(body);
                updateViews();
            }

            @Override
            public void onFailure(Call<ReferralInvite> call, Throwable t) {
            }
        });
    }
}
