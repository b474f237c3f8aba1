/*
 * Shows a vendor's referral offer and lets the customer share a personal promo code. The header is
 * first filled from the vendor in the intent. A code is then fetched for the referral program id,
 * and the header is redrawn from the vendor and programs attached to that code. The code can be
 * copied, shown as a QR dialog or shared as text; sharing before a code exists fetches one and
 * shares once it arrives. Not-found responses and bad request 4016 close the screen and schedule a
 * vendor sync.
 */
package com.welvator.customer.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.CodeType;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.Code;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.ReferralProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.exception.BadRequestException;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.bonus.ProgramSettingsBonus;
import com.welvator.common.model.categories.Categories;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.ShareUtils;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.WelvatorButton;
import com.welvator.common.view.SquareFrameLayout;
import com.welvator.common.view.drawable.BlurShadowDrawable;
import com.welvator.customer.R;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.cache.vendors.VendorSyncJob;
import com.welvator.customer.fragments.PromoCodeDialog;
import com.welvator.customer.model.PromoCode;

import retrofit2.Call;
import retrofit2.Response;

public class SendRecommendationActivity extends AppCompatActivity {

    /**
     * Both extras are passed by start. The referral program id is read again on every code fetch,
     * and the vendor fills the header and decides the how-it-works wording.
     */
    private static final String ARG_REFERRAL_PROGRAM_ID = SendRecommendationActivity.class.getName() + ".ARG_REFERRAL_PROGRAM_ID";
    private static final String ARG_VENDOR = SendRecommendationActivity.class.getName() + ".ARG_VENDOR";

    /**
     * Holds the invite bonus text from the last showVendor call whose referral program was
     * enabled. Otherwise it stays null or keeps an earlier value, and the dialog substitutes an
     * empty string for null.
     */
    private String bonusText;

    public static void start(Context context, String referralProgramId, Vendor vendor) {
        context.startActivity(new Intent(context, SendRecommendationActivity.class)
                .putExtra(ARG_REFERRAL_PROGRAM_ID, referralProgramId)
                .putExtra(ARG_VENDOR, vendor)
        );
    }

    private TextView codeText;
    private ImageView vendorLogo;
    private TextView shopName;
    private TextView bonusesCount;
    private WelvatorButton sendButton;
    private TextView recommendBody;

    /**
     * Last fetched promo code, null until a fetch succeeds. Copy, QR and share all check it first,
     * and a successful response with a null body resets it.
     */
    private PromoCode promoCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_recommendation);
        Analytics.trackScreen("Recommendation_send_screen");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        SquareFrameLayout vendorLogoLayout = findViewById(R.id.layout_vendor_logo);
        vendorLogoLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(vendorLogoLayout, new BlurShadowDrawable(this, Color.TRANSPARENT, 0xFFF7B219, 15.5f, 20f, 8f, 8f, 1.6f));

        vendorLogo = findViewById(R.id.image_vendor_logo);
        shopName = findViewById(R.id.text_shop_name);
        codeText = findViewById(R.id.text_code);
        bonusesCount = findViewById(R.id.text_bonuses_count);
        sendButton = findViewById(R.id.button_send_code);
        recommendBody = findViewById(R.id.text_recommend_body);

        DebouncedClicks.setOnDebouncedClickListenerById(this, R.id.card_code, v -> copyPromoCode());
        DebouncedClicks.setOnDebouncedClickListenerById(this, R.id.button_qrcode, v -> showQrCode());

        // Resets the send button before the initial fetch turns its loading state on.
        hideProgress();

        Vendor vendor = getIntent().getParcelableExtra(ARG_VENDOR);
        // The header is drawn from the intent vendor alone; program data arrives later with the
        // promo code.
        showVendor(vendor, null, null);

        DebouncedClicks.setOnDebouncedClickListener(sendButton, v -> sendRecommendation());

        DebouncedClicks.setOnDebouncedClickListenerById(this, R.id.text_how_does_it_work, v -> showHowItWorks(Categories.isShop(vendor.category)));

        // The initial fetch only displays the code; false means no automatic share.
        loadPromoCode(false);
    }

    private void copyPromoCode() {
        // Nothing is copied without a non-empty code, and nothing happens when the clipboard
        // service is unavailable.
        if (promoCode == null || TextUtils.isEmpty(promoCode.code)) return;

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        ClipData clip = ClipData.newPlainText("Welvator Promocode", promoCode.code);
        clipboard.setPrimaryClip(clip);
    }

    private void showQrCode() {
        if (promoCode == null || TextUtils.isEmpty(promoCode.code)) return;
        Analytics.trackEvent("UX", "Click on QR", "Click on QR on recommendation send screen");
        // The dialog receives the code's PROMO_CODE URI, the same link that is included in the
        // shared text.
        PromoCodeDialog.newInstance(getPromoUri())
                .show(getSupportFragmentManager(), null);
    }

    private void showPromoCode(PromoCode promoCode) {
        if (promoCode == null) return;
        // Redraws the header with the promo code's own vendor, referral program and program, which
        // take precedence over the intent vendor's. A null code text leaves the previous code on
        // screen.
        showVendor(promoCode.vendor, promoCode.referralProgram, promoCode.program);

        if (promoCode.code != null) codeText.setText(promoCode.code);
    }

    private void showVendor(Vendor vendor, ReferralProgram referralProgram, Program program) {
        if (vendor == null) return;
        LogoLoader.load(Glide.with(this), vendorLogo, vendor, Photo.Size.SMALL);
        shopName.setText(vendor.name);
        // An explicit program wins over the vendor's own. The bonus type is read only from a
        // BONUS_FIXED program with bonus settings; otherwise BonusType.BONUS is used. For example,
        // a vendor with no program gets BONUS and no referral program.
        Program vendorProgram = program == null ? vendor.getVendorProgram() : program;
        ProgramSettingsBonus bonusSettings = vendorProgram != null
                && vendorProgram.getType() == ProgramType.BONUS_FIXED
                && vendorProgram.settings instanceof ProgramSettingsBonus
                ? (ProgramSettingsBonus) vendorProgram.settings
                : null;
        BonusType bonusType = bonusSettings != null ? bonusSettings.getBonusType() : BonusType.BONUS;
        // The referral program likewise comes from the argument first, then from the chosen
        // program. A disabled or absent one leaves bonusText unchanged, yet that value is still
        // written to the view.
        ReferralProgram refProgram = referralProgram != null
                ? referralProgram
                : vendorProgram != null ? vendorProgram.referralProgram : null;
        if (refProgram != null && refProgram.isEnabled)
            bonusText = refProgram.getInviteBonuses(vendor.countryCode, bonusType);
        bonusesCount.setText(bonusText);
        // The body text depends on whether Categories.isShop treats the vendor's category as a
        // shop.
        if (Categories.isShop(vendor.category))
            recommendBody.setText(getString(R.string.referral_program_recommend_body_store));
        else
            recommendBody.setText(getString(R.string.referral_program_recommend_body_place));
    }

    private void showHowItWorks(boolean isShop) {

        Analytics.trackEvent("UX", "Click on How does it work", "Click on How does it work in recommendation send screen");

        // Each step starts with a bullet and a space, and the span from index 0 to 1 colours only
        // the bullet with app_red.
        String step1 = "• " + getString(R.string.referral_program_recommendation_how_step1);
        SpannableStringBuilder spannableStep1 = new SpannableStringBuilder(step1);
        spannableStep1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.app_red)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The bonus text is formatted into the second step's string resource, which differs for
        // shops and places.
        String step2 = "• " + getString(isShop ? R.string.referral_program_recommendation_how_step2_store : R.string.referral_program_recommendation_how_step2_place,
                bonusText != null ? bonusText : "");
        SpannableStringBuilder spannableStep2 = new SpannableStringBuilder(step2);
        spannableStep2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.app_red)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String step3 = "• " + getString(R.string.referral_program_recommendation_how_step3) + " " + (bonusText != null ? bonusText : "");
        // Step three must end with a period. With bonusText "50 points" it becomes "... 50
        // points."; with no bonus text it ends in the joining space, so a period is added after
        // that space.
        String lastChar = step3.substring(step3.length() - 1);
        if (!lastChar.equals(".")) {
            step3 += ".";
        }
        Spannable spannableStep3 = new SpannableString(step3);
        spannableStep3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.app_red)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // append works in place on spannableStep1, which becomes the full message with each step's
        // coloured bullet kept.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(R.string.referral_program_recommendation_how_title)
                .setMessage(spannableStep1.append("\n").append(spannableStep2).append("\n").append(spannableStep3))
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private String getPromoUri() {
        // promoCode must be non-null here; every caller in this class checks it first.
        Code code = new Code(promoCode.code);
        return code.getUri(CodeType.PROMO_CODE).toString();
    }

    private void showProgress() {
        sendButton.showLoading();
    }

    private void hideProgress() {
        sendButton.hideLoading();
    }

    private void sendRecommendation() {
        Analytics.trackEvent("Recommendation", "Send promo code", "Sending recommendation success");
        // Without a code yet, a fetch with sendAfterLoad true re-enters this method once a
        // non-null code arrives. A null body or null code ends the chain there, so it cannot loop.
        if (promoCode == null || promoCode.code == null) {
            loadPromoCode(true);
        } else {
            // Same bonus-type choice as in showVendor, but taken only from the promo code's
            // program.
            BonusType bonusType =
                    promoCode.program.getType() == ProgramType.BONUS_FIXED
                            && promoCode.program.settings instanceof ProgramSettingsBonus
                            ? ((ProgramSettingsBonus) promoCode.program.settings).getBonusType()
                            : BonusType.BONUS;
            // The message resource is filled with the invite bonuses, the vendor name, the code
            // and its URI, in that order.
            ShareUtils.shareText(SendRecommendationActivity.this,
                    getString(R.string.referral_program_recommendation_message,
                            promoCode.referralProgram.getInviteBonuses(promoCode.vendor.countryCode, bonusType),
                            promoCode.vendor.name, promoCode.code, getPromoUri()));
        }
    }

    /**
     * Puts the send button into loading, then asks for a code for the intent's referral program
     * id. Each outcome below either clears that state or closes the screen.
     */
    private void loadPromoCode(boolean sendAfterLoad) {
        showProgress();
        String referralProgramId = getIntent().getStringExtra(ARG_REFERRAL_PROGRAM_ID);
        CustomerApiAccessor.getCustomerApi().getReferralPromoCode(referralProgramId)
                .enqueue(new ApiCallback<PromoCode>(this) {
                    @Override
                    public void onResponse(Call<PromoCode> call, Response<PromoCode> response, PromoCode body) {
                        if (ActivityUtils.isActivityDestroyed(SendRecommendationActivity.this)) return;
                        // The body is stored before any null check, so a null body clears an
                        // earlier code.
                        promoCode = body;

                        hideProgress();
                        showPromoCode(body);
                        // Completes a share that sendRecommendation deferred.
                        if (sendAfterLoad && body != null && body.code != null) sendRecommendation();
                    }

                    @Override
                    public void onFailure(Call<PromoCode> call, Throwable t) {
                        // The error is logged before the destroyed check, so failures are recorded
                        // even after the screen is gone.
                        LoggerFacade.error(SendRecommendationActivity.class.getSimpleName(), "Error loading customer", t);

                        if (ActivityUtils.isActivityDestroyed(SendRecommendationActivity.this)) return;
                        hideProgress();

                        Toast.makeText(SendRecommendationActivity.this, R.string.error_send_data_label, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNotFound(Call<PromoCode> call, Response<PromoCode> response, String errorMessage) {
                        Toast.makeText(SendRecommendationActivity.this, R.string.referral_program_error_invalid_program, Toast.LENGTH_SHORT).show();
                        // A not-found response shows the invalid-program message, schedules
                        // VendorSyncJob and closes the screen.
                        VendorSyncJob.schedule();
                        finish();
                    }

                    @Override
                    public void onBadRequest(Call<PromoCode> call, Response<PromoCode> response, BadRequestException exception) {
                        if (ActivityUtils.isActivityDestroyed(SendRecommendationActivity.this)) return;
                        hideProgress();
                        LoggerFacade.warn(SendRecommendationActivity.class.getSimpleName(), "onBadRequest(): " + (exception != null ? exception.toString() : "null"));
                        // Error code 4016 is handled exactly like not found. Any other code goes
                        // to onFailure for logging and the send-error toast. A null exception is
                        // first replaced by a new BadRequestException, so a throwable is always
                        // passed.
                        if (exception != null && exception.internalErrorCode == 4016) {
                            Toast.makeText(SendRecommendationActivity.this, R.string.referral_program_error_invalid_program, Toast.LENGTH_SHORT).show();
                            VendorSyncJob.schedule();
                            finish();
                        } else {
                            // Any other bad request is handled as a plain failure
                            onFailure(call, exception == null ? new BadRequestException() : exception);
                        }
                    }
                });
    }

}
