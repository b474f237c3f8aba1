/*
 * Lets a customer give part of their bonus balance at one vendor to another phone number. onCreate
 * reads the vendor id from the launching intent, then either restores the vendor from saved state
 * or fetches it with getFullVendor, after which updateVendorInfo fills in the balance, the expiry
 * line and the amount field. Text watchers on the phone and amount fields keep the phone and
 * bonusCount fields current, and the Send handler checks both before sendBonuses posts a
 * SendBonusRequest. Server rejections become inline field errors or the profile compulsion dialog,
 * which onResume also raises while the stored customer profile is not fully filled.
 */
package com.welvator.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.auth.LastPhone;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.exception.BadRequestException;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.api.program.bonus.ProgramSettingsBonus;
import com.welvator.common.model.api.program.bonus.ProgramStateBonus;
import com.welvator.common.model.localization.Country;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.ContactPicker;
import com.welvator.common.utils.DateFormatUtils;
import com.welvator.common.utils.PhoneUtils;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.currency.CurrencyTextWatcher;
import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.ErrorView;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.cache.vendors.VendorSyncJob;
import com.welvator.customer.cache.vendors.VendorsTable;
import com.welvator.customer.cache.vendors.VendorsUpdateService;
import com.welvator.customer.model.api.request.SendBonusRequest;

import java.math.BigDecimal;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Response;

public class BonusesTransferActivity extends AppCompatActivity implements ContactPicker.Listener {

    private static final String TAG = BonusesTransferActivity.class.getSimpleName();

    /**
     * Intent extra key for the vendor id; start() writes it, and onCreate finishes the screen when
     * it is absent.
     */
    private static final String EXTRA_VENDOR_ID = BonusesTransferActivity.class.getSimpleName() + ".EXT_VENDOR_ID";
    /**
     * Bundle key under which onSaveInstanceState stores the loaded vendor, so a recreated activity
     * can skip the network fetch.
     */
    private static final String STATE_VENDOR_KEY = BonusesTransferActivity.class.getSimpleName() + ".STATE_VENDOR";

    private CustomerApi customerApi;
    private String vendorId;
    private Vendor vendor;
    private Currency currency;

    private AppBarLayout appBarLayout;
    private ErrorView errorView;
    private LinearLayout container;
    private LinearLayout bestDiscountLayout;
    private TextView sendText;
    private ProgressBar sendProgress;
    private TextView yourBonusesText;
    private TextView bonusesCountText;
    private TextView discountDecreaseTimeText;
    private EditText phoneEdit;
    private TextView phoneErrorText;
    private EditText grantedBonusesEdit;
    private TextView grantedBonusesErrorText;
    private ProgressBar programsProgress;

    private InputMethodManager inputMethodManager;

    private ContactPicker contactPicker;

    /**
     * Holds the value PhoneUtils.extractDigits returns for the phone field text; only
     * phoneTextWatcher sets it, so it stays null until that watcher first fires.
     */
    private String phone;
    /**
     * Amount to send. AmountTextWatcher parses it from the amount field, and updateVendorInfo
     * seeds it with the full balance; Send refuses 0.
     */
    private double bonusCount;
    /**
     * Built once on first need and then reused, so repeated triggers from onResume and bad-request
     * code 4008 only re-show the same dialog instead of stacking new ones.
     */
    private AlertDialog compulsionDialog;

    /**
     * Launches the screen for one vendor; vendorId must be non-null, or onCreate finishes
     * immediately.
     */
    public static void start(Context context, String vendorId) {
        Intent starter = new Intent(context, BonusesTransferActivity.class);
        starter.putExtra(EXTRA_VENDOR_ID, vendorId);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfer_of_bonuses);
        Analytics.trackScreen("Vendor_granting_bonuses");

        vendorId = getIntent().getStringExtra(EXTRA_VENDOR_ID);
        if (vendorId == null) {
            finish();
            return;
        }

        // A vendor saved before recreation is reused so the screen fills without a server round
        // trip; it can still be null if the first load never completed, in which case the fetch
        // below runs.
        if (savedInstanceState != null) {
            vendor = savedInstanceState.getParcelable(STATE_VENDOR_KEY);
        }

        contactPicker = new ContactPicker(this, this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        customerApi = CustomerApiAccessor.getCustomerApi();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.bonus_gift_title));

        yourBonusesText = findViewById(R.id.text_your_bonuses);
        bonusesCountText = findViewById(R.id.text_bonuses_count);
        discountDecreaseTimeText = findViewById(R.id.text_discount_decrease_time);

        phoneEdit = findViewById(R.id.edit_number);
        phoneErrorText = findViewById(R.id.text_phone_error);
        grantedBonusesEdit = findViewById(R.id.edit_granted_bonuses);
        grantedBonusesErrorText = findViewById(R.id.text_granted_bonuses_error);
        bestDiscountLayout = findViewById(R.id.layout_best_discount);
        programsProgress = findViewById(R.id.progress_programs);
        errorView = findViewById(R.id.layout_error_full);
        container = findViewById(R.id.container);
        appBarLayout = findViewById(R.id.app_bar_layout);


        sendText = findViewById(R.id.text_send);
        sendProgress = findViewById(R.id.text_send_progress);

        // Starts in the idle state, with the Send label visible and its progress spinner hidden.
        showSendButton();

        if (vendor == null) {
            loadVendorFromServer();
        } else {
            updateVendorInfo();
        }

        // Prefills the phone field with a plus sign and the calling code of the last used country,
        // falling back to the default country code; for calling code 7 the field reads +7 with the
        // cursor after it. The watcher is attached after this setText, so the prefix alone never
        // sets phone, and Send reports an empty phone until the user edits the field.
        final LastPhone lastPhone = LastPhone.loadLastPhone();
        final String lastCountry = lastPhone != null ? lastPhone.country : PhoneUtils.getDefaultCountryCode();
        final Country currentCountry = AppComponent.getInstance().getLocalization().getCountry(lastCountry);
        phoneEdit.setText(String.format("+%s", String.valueOf(currentCountry.callingCode)));
        phoneEdit.setSelection(phoneEdit.length());
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        phoneEdit.setOnFocusChangeListener(focusChangeListener);
        // The keyboard action on the phone field moves focus to the amount field, tints it as
        // focused and puts the cursor at its end; returning true consumes the action.
        phoneEdit.setOnEditorActionListener((v, actionId, event) -> {
            highlightFocused(grantedBonusesEdit);
            grantedBonusesEdit.requestFocus();
            grantedBonusesEdit.setSelection(grantedBonusesEdit.getText().length());
            return true;
        });

        DebouncedClicks.setOnDebouncedClickListenerById(this, R.id.layout_select_from_contacts, v -> contactPicker.pickContact());

        // Checks run in order and stop at the first failure: missing phone, then blank amount
        // text, then an amount that parsed to 0. Each failure shows its inline message and calls
        // highlightError, which tints and focuses the field and opens the keyboard, before any
        // request is made.
        DebouncedClicks.setOnDebouncedClickListenerById(this, R.id.layout_send, v -> {
            if (phone == null || phone.length() == 0) {
                phoneErrorText.setText(R.string.common_empty_field_error);
                phoneErrorText.setVisibility(View.VISIBLE);
                highlightError(phoneEdit);
                Analytics.trackEvent("Referral", "Granting bonuses", "Enter phone number error (other)");
                return;
            }
            if (grantedBonusesEdit.getText().toString().trim().length() == 0) {
                grantedBonusesErrorText.setText(R.string.common_empty_field_error);
                grantedBonusesErrorText.setVisibility(View.VISIBLE);
                highlightError(grantedBonusesEdit);
                Analytics.trackEvent("Referral", "Granting bonuses", "Enter number of bonuses error");
                return;
            }
            if (bonusCount == 0) {
                grantedBonusesErrorText.setText(R.string.bonus_gift_bonus_number_zero_error);
                grantedBonusesErrorText.setVisibility(View.VISIBLE);
                highlightError(grantedBonusesEdit);
                Analytics.trackEvent("Referral", "Granting bonuses", "Enter number of bonuses error");
                return;
            }
            sendBonuses();
        });
    }

    /**
     * Fetches the full vendor and shows the programs spinner meanwhile. The best-discount block is
     * hidden only when no vendor is held yet, so a retry over already loaded data keeps it
     * visible.
     */
    private void loadVendorFromServer() {

        programsProgress.setVisibility(View.VISIBLE);

        if (vendor == null) {
            bestDiscountLayout.setVisibility(View.GONE);
        }

        customerApi.getFullVendor(vendorId)
                .enqueue(new ApiCallback<Vendor>(BonusesTransferActivity.this) {
                    @Override
                    public void onResponse(Call<Vendor> call, Response<Vendor> response, final Vendor vendor) {

                        // Callbacks can arrive after the activity is destroyed; each handler
                        // returns early in that case so no view of a dead activity is touched.
                        if (ActivityUtils.isActivityDestroyed(BonusesTransferActivity.this)) {
                            return;
                        }

                        bestDiscountLayout.setVisibility(View.VISIBLE);
                        programsProgress.setVisibility(View.GONE);

                        // The callback parameter shadows the field, hence the qualified this. A
                        // null body keeps any previously loaded vendor, and the full-screen error
                        // appears only when both are null.
                        if (vendor != null) {
                            BonusesTransferActivity.this.vendor = vendor;
                        }

                        if (BonusesTransferActivity.this.vendor == null) {
                            showErrorState(true);
                            return;
                        }

                        showErrorState(false);
                        updateVendorInfo();
                    }

                    @Override
                    public void onNotFound(Call<Vendor> call, Response<Vendor> response, String resourceName) {

                        if (ActivityUtils.isActivityDestroyed(BonusesTransferActivity.this)) {
                            return;
                        }

                        // A vendor the server no longer finds is queued for deletion from the
                        // local vendors table and cleared here, before the base class handles the
                        // not-found response.
                        VendorsUpdateService.enqueueDeleteVendor(BonusesTransferActivity.this, VendorsTable.CONTENT_URI, vendorId);
                        vendor = null;
                        super.onNotFound(call, response, resourceName);
                    }

                    @Override
                    public void onFailure(Call<Vendor> call, Throwable t) {

                        if (ActivityUtils.isActivityDestroyed(BonusesTransferActivity.this)) {
                            return;
                        }

                        LoggerFacade.verbose(TAG, "loadVendorFromServer(): Error executing request", t);
                        programsProgress.setVisibility(View.GONE);
                        // The full-screen error replaces the content only when no vendor is held;
                        // when data is already shown, only the toast reports the failure.
                        if (vendor == null) {
                            showErrorState(true);
                        }
                        Toast.makeText(BonusesTransferActivity.this, R.string.error_get_data_label, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * showSending and showSendButton swap the Send label and its spinner; each failed-send handler
     * that gets past the destroyed check calls showSendButton so the user can try again.
     */
    private void showSending() {
        sendText.setVisibility(View.GONE);
        sendProgress.setVisibility(View.VISIBLE);
    }

    private void showSendButton() {
        sendText.setVisibility(View.VISIBLE);
        sendProgress.setVisibility(View.GONE);
    }

    /**
     * Requires vendor to be set. Finishes the screen when either the vendor program or the
     * customer program is missing, then casts their state and settings to the bonus-specific
     * types.
     */
    private void updateVendorInfo() {
        final Program vendorProgram = vendor.getVendorProgram();
        final CustomerProgram customerProgram = vendor.getCustomerProgram();
        if (vendorProgram == null || customerProgram == null) {
            finish();
            return;
        }
        final ProgramStateBonus programState = (ProgramStateBonus) customerProgram.state;
        final ProgramSettingsBonus programSettings = (ProgramSettingsBonus) vendorProgram.settings;

        // The currency follows the vendor's country and must be assigned before AmountTextWatcher
        // is constructed, because its constructor hands currency to the base watcher.
        currency = AppComponent.getInstance().getLocalization().getCurrencyForCountry(vendor.countryCode);
        grantedBonusesEdit.addTextChangedListener(new AmountTextWatcher(grantedBonusesEdit));
        grantedBonusesEdit.setOnFocusChangeListener(focusChangeListener);

        // For currency-type bonuses the label is followed by the currency name; any other bonus
        // type uses the generic bonuses label.
        final String bonusesText = programSettings.bonusType == BonusType.CURRENCY
                ? getString(R.string.bonus_gift_your_bonus_cur) + " " + getString(currency.nameResId)
                : getString(R.string.bonus_gift_your_bonuses);

        yourBonusesText.setText(bonusesText);

        // The same formatted balance fills both the counter and the amount field, so the default
        // gift is the whole balance. Setting the amount text fires AmountTextWatcher, which parses
        // that text into bonusCount; the line after then overwrites bonusCount with the raw
        // balance, so the sent value comes from the balance rather than from the reparsed text.
        final Spanned bonuses = currency.format(programState.bonuses, false, false);
        bonusesCountText.setText(bonuses);
        grantedBonusesEdit.setText(bonuses);
        bonusCount = programState.bonuses;

        // The expiry line is shown only when getBonusesExpireTime returns a time for the program's
        // bonus life interval; a null result hides it.
        final DateTime expireTime = programState.getBonusesExpireTime(programSettings.bonusLifeInterval);
        if (expireTime != null) {
            discountDecreaseTimeText.setVisibility(View.VISIBLE);
            discountDecreaseTimeText.setText(getString(
                    R.string.program_accumulation_expiration_date,
                    DateFormatUtils.formatFullDateTime(expireTime)));
        } else {
            discountDecreaseTimeText.setVisibility(View.GONE);
        }

        // The watcher fired by the setText above tints the amount field as focused, so the tint is
        // reset here to match the field's actual focus.
        if (grantedBonusesEdit.isFocused()) {
            highlightFocused(grantedBonusesEdit);
        } else {
            highlightUnfocused(grantedBonusesEdit);
        }
    }

    /**
     * Posts the gift for the current phone, bonusCount and vendor id while the spinner replaces
     * the Send label. On success it shows a toast naming the entered phone text, schedules a
     * vendor sync job and closes the screen.
     */
    private void sendBonuses() {
        showSending();
        customerApi.sendBonus(new SendBonusRequest(phone, bonusCount, vendor.id)).enqueue(new ApiCallback<Void>(this) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response, final Void vendor) {

                if (ActivityUtils.isActivityDestroyed(BonusesTransferActivity.this)) {
                    return;
                }

                Toast.makeText(BonusesTransferActivity.this, getString(R.string.bonus_gift_send_bonuses_success) + " " + phoneEdit.getText(), Toast.LENGTH_LONG).show();
                VendorSyncJob.schedule();
                Analytics.trackEvent("Referral", "Granting bonuses", "Granting bonuses data");
                finish();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Logging comes before the destroyed check, so a failure is recorded even when the
                // screen is already gone.
                LoggerFacade.error(BonusesTransferActivity.class.getSimpleName(), "Error loading customer", t);

                if (ActivityUtils.isActivityDestroyed(BonusesTransferActivity.this)) {
                    return;
                }

                showSendButton();
                Toast.makeText(BonusesTransferActivity.this, R.string.error_send_data_label, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBadRequest(Call<Void> call, Response<Void> response, BadRequestException e) {

                if (ActivityUtils.isActivityDestroyed(BonusesTransferActivity.this)) {
                    return;
                }

                showSendButton();
                LoggerFacade.warn(BonusesTransferActivity.class.getSimpleName(), "onBadRequest(): " + (e != null ? e.toString() : "null"));

                // Known internal error codes map to specific feedback: 4007 and 4009 mark the
                // phone field with different messages, 4008 opens the compulsion dialog, and 4201
                // marks the amount field. Each mapped case returns early.
                if (e != null) {
                    switch (e.internalErrorCode) {
                        case 4007:
                            phoneErrorText.setText(R.string.purchase_clients_phone_error);
                            phoneErrorText.setVisibility(View.VISIBLE);
                            highlightError(phoneEdit);
                            Analytics.trackEvent("Referral", "Granting bonuses", "Enter phone number error (not in database)");
                            return;
                        case 4008:
                            showCompulsionDialog();
                            return;
                        case 4009:
                            phoneErrorText.setText(R.string.bonus_gift_current_phone_entered_error);
                            phoneErrorText.setVisibility(View.VISIBLE);
                            highlightError(phoneEdit);
                            Analytics.trackEvent("Referral", "Granting bonuses", "Enter phone number error (other)");
                            return;
                        case 4201:
                            grantedBonusesErrorText.setText(R.string.purchase_bonus_payment_not_enough_error);
                            grantedBonusesErrorText.setVisibility(View.VISIBLE);
                            highlightError(grantedBonusesEdit);
                            Analytics.trackEvent("Referral", "Granting bonuses", "Enter number of bonuses error");
                            return;
                        default:
                            break;
                    }
                }

                // Unmapped codes and a missing exception fall through to onFailure, which logs and
                // shows the generic send error toast; a null exception is replaced by a new
                // BadRequestException so the log still gets a throwable.
                onFailure(call, e == null ? new BadRequestException() : e);
            }
        });
    }

    /**
     * Recomputes phone on every edit, including the setText from a picked contact. It also hides
     * any phone error and replaces an earlier red error tint with the tint for the current focus.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            phone = PhoneUtils.extractDigits(s.toString());
            phoneErrorText.setVisibility(View.GONE);
            if (phoneEdit.isFocused()) {
                highlightFocused(phoneEdit);
            } else {
                highlightUnfocused(phoneEdit);
            }
        }
    };

    /**
     * After the base currency watcher runs, this clears the amount error and re-derives bonusCount
     * from the field text on each edit. A null parse result counts as 0, which Send rejects with
     * the zero-amount message. The field is tinted as focused after every edit, whether or not it
     * has focus.
     */
    private class AmountTextWatcher extends CurrencyTextWatcher {
        private EditText amountEdit;

        AmountTextWatcher(EditText editText) {
            super(editText, currency);
            amountEdit = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);

            grantedBonusesErrorText.setVisibility(View.GONE);

            BigDecimal number = currency.numberFormat.parse(amountEdit.getText().toString());
            bonusCount = number == null ? 0D : number.doubleValue();
            highlightFocused(amountEdit);
        }
    }

    /**
     * Shared by both input fields. A non-null view tag takes precedence and applies
     * highlightError, which also requests focus and opens the keyboard; otherwise the tint follows
     * focus.
     */
    private View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
        if (v.getTag() != null) {
            highlightError((EditText) v);
        } else if (hasFocus) {
            highlightFocused((EditText) v);
        } else {
            highlightUnfocused((EditText) v);
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the vendor goes into the bundle; phone and bonusCount are not written to it.
        outState.putParcelable(STATE_VENDOR_KEY, vendor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to ContactPicker, which was created with this activity as its
        // listener.
        contactPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code to ContactPicker without inspecting the grant results.
        contactPicker.onPermissionGranted(requestCode);
    }

    @Override
    public void onNumberSelected(Uri contactUri, String phoneNumber) {
        // Replacing the text fires phoneTextWatcher, so phone is updated from the picked number
        // with no extra code here.
        phoneEdit.setText(phoneNumber);
        phoneEdit.setSelection(phoneEdit.length());
    }

    /**
     * Tints the field red, focuses it, moves the cursor to the end and opens the soft keyboard so
     * the value can be corrected at once.
     */
    private void highlightError(EditText editText) {
        AppUtils.tintBackground(editText, R.color.app_red);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        showKeyboard(editText);
    }

    private void highlightFocused(EditText editText) {
        AppUtils.tintBackground(editText, R.color.color_primary);
    }

    private void highlightUnfocused(EditText editText) {
        AppUtils.tintBackground(editText, R.color.text_tertiary);
    }

    private void showKeyboard(View view) {
        inputMethodManager.showSoftInput(view, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the profile editor with the profile still
        // incomplete shows the dialog again; a null customer skips the check.
        final Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        if (customer != null && !customer.isFullFilled) {
            showCompulsionDialog();
        }
    }

    /**
     * The dialog cannot be closed by back or by an outside touch; the positive button opens the
     * profile editor, and the negative button closes this screen.
     */
    private void showCompulsionDialog() {
        if (compulsionDialog == null) {
            compulsionDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setTitle(R.string.bonus_gift_compulsion_title)
                    .setMessage(getString(R.string.sms_customer_empty_fields) + "\n" + getString(R.string.bonus_gift_compulsion_fill_in_profile))
                    .setPositiveButton(R.string.customer_fill_profile, (dialog, which) -> {
                        startActivity(new Intent(BonusesTransferActivity.this, EditPersonalInfoActivity.class));
                        Analytics.trackEvent("UX", "Click on compulsion", "Click on compulsion in granting bonuses screen");
                    })
                    .setNegativeButton(R.string.common_cancel, (dialog, which) -> finish())
                    .setCancelable(false)
                    .create();
        }
        if (!compulsionDialog.isShowing()) {
            compulsionDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed first, so its window
        // is not leaked.
        if (compulsionDialog != null && compulsionDialog.isShowing()) {
            compulsionDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * true hides the form behind the full-screen error and collapses the app bar. It picks the
     * connection message when HttpClientFactory reports no network and the generic data message
     * otherwise, and both retry through loadVendorFromServer. false brings back the form and
     * expands the app bar.
     */
    private void showErrorState(boolean isNetworkError) {
        if (isNetworkError) {
            container.setVisibility(View.GONE);
            appBarLayout.setExpanded(false);
            errorView.setVisibility(View.VISIBLE);
            if (!HttpClientFactory.isNetworkAvailable()) {
                errorView.showError(R.string.error_connection_label, R.string.error_connection_text, R.string.common_retry,
                        v -> loadVendorFromServer());
            } else {
                errorView.showError(R.string.error_get_data_label, R.string.error_get_data_text, R.string.common_retry,
                        v -> loadVendorFromServer());
            }

        } else {
            container.setVisibility(View.VISIBLE);
            appBarLayout.setExpanded(true);
            errorView.setVisibility(View.GONE);
        }
    }
}
