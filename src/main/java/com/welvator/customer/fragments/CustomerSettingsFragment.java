/*
 * Runs the customer settings screen: a push-notification switch, a switch that hides purchase
 * history, and an entry for changing the phone number. onCreate loads the preference XML, restores
 * the Customer from saved state or the customer repository, and wires the history and phone
 * preferences. The push switch gets its listener only in onResume, where its look is rebuilt from
 * the system notification setting. Hiding history goes through a confirm dialog and then
 * saveCustomer; a successful reply replaces the held Customer, writes it to the repository and,
 * when hiding, wipes the stored purchases. Changing the phone starts sign-in for a result and
 * re-reads the repository when it returns OK.
 */
package com.welvator.customer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.welvator.common.activity.BaseSignInActivity;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.CustomerSettings;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.PhoneUtils;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.activity.SettingsActivity;
import com.welvator.customer.activity.SignInActivity;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.model.api.request.SaveCustomerRequest;

import retrofit2.Call;
import retrofit2.Response;

public class CustomerSettingsFragment extends PreferenceFragmentCompat {
    private static final String TAG = "CustomerSettingsFragment";

    private SwitchPreferenceCompat pushPref;
    private SwitchPreferenceCompat hidePurchaseHistoryPref;
    private Preference phoneNumberPref;
    /**
     * Current customer shown by the screen; replaced by the server reply after a save and by the
     * repository after a phone change, and written into the saved state.
     */
    private Customer customer;

    private static final String STATE_CUSTOMER_KEY = CustomerSettingsFragment.class.getName() + ".STATE_CUSTOMER";

    /**
     * Left empty because the preferences are added in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come after super.onCreate, which sets up the preference manager that this call
        // fills from the XML.
        addPreferencesFromResource(R.xml.customer_settings);

        // Restore Customer object from saved instance state
        if (savedInstanceState != null) {
            // A saved copy wins over the repository, so a value accepted by the server survives
            // recreation even if the repository is read before it is updated.
            customer = savedInstanceState.getParcelable(STATE_CUSTOMER_KEY);
        }
        if (customer == null) {
            customer = WelvatorCustomerApp.customerComponent()
                    .getCustomerRepository()
                    .getCustomer();
        }
        assert customer != null;

        hidePurchaseHistoryPref = (SwitchPreferenceCompat) findPreference("is_hide_purchase_history");
        hidePurchaseHistoryPref.setChecked(customer.settings.isHidePurchaseHistory);
        // The listener's result is what onHidePurchaseHistoryToggled returns, which is true, so
        // the switch takes the new state at once and the dialog buttons revert it if needed.
        hidePurchaseHistoryPref.setOnPreferenceChangeListener((p, newValue) -> onHidePurchaseHistoryToggled((Boolean) newValue));

        phoneNumberPref = findPreference("edit_phone_number");
        phoneNumberPref.setTitle(String.format(
                getString(R.string.preferences_change_number),
                PhoneUtils.formatPhoneNumber(customer.phoneNumber)
        ));
        phoneNumberPref.setOnPreferenceClickListener(preference -> {
            // A '+' is prepended only when the extracted string is non-empty and does not already
            // start with one, so a result of 15551234 appears in the dialog as +15551234.
            String phoneNumber = PhoneUtils.extractDigits(customer.phoneNumber);
            if ((phoneNumber.length() > 0) && (phoneNumber.charAt(0) != '+')) {
                phoneNumber = "+" + phoneNumber;
            }
            new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                    .setTitle(R.string.alert_change_phone_header)
                    .setMessage(getString(R.string.alert_change_phone_body, phoneNumber))
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.common_change, (dialog, which) -> startChangePhone())
                    .create()
                    .show();
            // Returning false leaves the preference's default click handling in place; the dialog
            // is the only action taken here.
            return false;
        });

        // No change listener is attached here; onResume calls enablePushPreference or
        // disablePushPreference, which attach it.
        pushPref = (SwitchPreferenceCompat) findPreference("is_push_active");
    }

    private void enablePushPreference() {
        // The listener is detached while the checked state, summary and title are rewritten, and
        // reattached on the last line so later user toggles reach onPushToggled.
        pushPref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) null);
        pushPref.setChecked(true);
        pushPref.setSummary(getString(R.string.preferences_receive_notifications_label));
        pushPref.setTitle(getString(R.string.preferences_receive_notifications));
        pushPref.setOnPreferenceChangeListener((p, o) -> onPushToggled((Boolean) o));
    }

    private void disablePushPreference() {
        pushPref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) null);
        pushPref.setChecked(false);

        // A space and a filled circle are appended to the summary as a marker for the off state.
        String redDot = " \u25cf";

        String summary = getString(R.string.preferences_receive_notifications_label) + redDot;
        SpannableStringBuilder summaryBuilder = new SpannableStringBuilder(summary);
        // The span covers only the last character, the circle: for a label of 10 characters the
        // summary has 12, and the span runs from index 11 to 12.
        summaryBuilder.setSpan(
                new ForegroundColorSpan(AppUtils.getAppColor(R.color.app_red)),
                summary.length() - 1,
                summary.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        pushPref.setSummary(summaryBuilder);

        String title = getString(R.string.preferences_receive_notifications);
        SpannableStringBuilder subtitleBuilder = new SpannableStringBuilder(title);
        // Unlike the summary, the whole title is coloured red.
        subtitleBuilder.setSpan(
                new ForegroundColorSpan(AppUtils.getAppColor(R.color.app_red)),
                0,
                title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        pushPref.setTitle(subtitleBuilder);
        pushPref.setOnPreferenceChangeListener((p, o) -> onPushToggled((Boolean) o));
    }

    private boolean onPushToggled(boolean value) {
        // With system notifications allowed, the switch just follows the user's choice; otherwise
        // the new value is not applied here and the dialog decides.
        if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            if (value) {
                enablePushPreference();

            } else {
                disablePushPreference();
            }

        } else {
            new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                   .setMessage(R.string.push_customer_android_body)
                   .setCancelable(false)
                   .setOnCancelListener(dialog -> hidePurchaseHistoryPref.setChecked(false))
                   .setNegativeButton(R.string.common_cancel, (dialog, which) -> disablePushPreference())
                   .setPositiveButton(R.string.common_preferences, (dialog, which) -> {
                       Intent intent = new Intent();
                       // Opens the system's app details screen for this package, where the user
                       // can turn notifications on; the switch is re-evaluated in onResume on
                       // return.
                       intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                       Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
                       intent.setData(uri);
                       startActivity(intent);
                   })
                   .create()
                   .show();
        }
        // Returns true in both branches, so the switch first takes the toggled value; the Cancel
        // button then forces it off through disablePushPreference.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The system setting overrides the switch: while notifications are off the preference is
        // shown off, and only when they are on is the switch's own checked state kept.
        if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            disablePushPreference();

        } else {
            if (pushPref.isChecked()) {
                enablePushPreference();

            } else {
                disablePushPreference();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the latest customer, including any value accepted by the server in saveHidePurchaseHistory.
        outState.putParcelable(STATE_CUSTOMER_KEY, customer);
    }

    /**
     * Turning hiding on needs confirmation; cancelling the dialog or pressing Cancel unchecks the
     * switch again without any request. Turning it off saves at once.
     */
    private boolean onHidePurchaseHistoryToggled(boolean value) {
        if (value) {
            // Hide
            new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                    .setTitle(R.string.common_attention)
                    .setMessage(R.string.preferences_dont_save_purchase_history_label2)
                    .setCancelable(true)
                    .setOnCancelListener(dialog -> hidePurchaseHistoryPref.setChecked(false))
                    .setNegativeButton(R.string.common_cancel, (dialog, which) -> hidePurchaseHistoryPref.setChecked(false))
                    .setPositiveButton(R.string.common_confirm, (dialog, which) -> saveHidePurchaseHistory(true))
                    .create()
                    .show();

        } else {
            // Show non hidden
            saveHidePurchaseHistory(false);
        }
        return true;
    }

    private void saveHidePurchaseHistory(final boolean isHidePurchaseHistory) {
        // The switch stays disabled until a reply arrives, so no second save can start while one
        // is in flight.
        hidePurchaseHistoryPref.setEnabled(false);

        setSaving(true);
        SaveCustomerRequest data = new SaveCustomerRequest(customer);
        // The request carries a fresh CustomerSettings holding only the hide flag, not a copy of
        // the customer's current settings.
        data.settings = new CustomerSettings();
        data.settings.isHidePurchaseHistory = isHidePurchaseHistory;
        CustomerApiAccessor.getCustomerApi()
                .saveCustomer(data)
                .enqueue(new ApiCallback<Customer>(getActivity()) {
                    @Override
                    public void onResponse(Call<Customer> call, Response<Customer> response, Customer data) {
                        // The reply can arrive after the fragment left its activity or the
                        // activity was destroyed; in that case nothing is touched and the switch
                        // is left disabled.
                        if (!isAdded() || isDetached()
                                || ActivityUtils.isActivityDestroyed(CustomerSettingsFragment.this.getActivity())) {
                            return;
                        }

                        hidePurchaseHistoryPref.setEnabled(true);

                        // The purchase count is kept from the local customer and put back onto the
                        // server reply, so it survives the replacement.
                        int totalPurchases = customer.totalPurchases;
                        customer = data;
                        customer.totalPurchases = totalPurchases;

                        WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);

                        // clear if need
                        if (isHidePurchaseHistory) {
                            // Clear the stored customer purchase history
                            io.reactivex.Observable.defer(() -> io.reactivex.Observable.just(clearPurchaseHistory()))
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .subscribe();
                        }
                    }

                    @Override
                    public void onFailure(Call<Customer> call, Throwable t) {
                        if (!isAdded() || isDetached()
                                || ActivityUtils.isActivityDestroyed(CustomerSettingsFragment.this.getActivity())) {
                            return;
                        }

                        hidePurchaseHistoryPref.setEnabled(true);
                        //revert
                        hidePurchaseHistoryPref.setChecked(false);
                        LoggerFacade.verbose(TAG, "saveCustomer(): Error executing request", t);
                        Toast.makeText(CustomerSettingsFragment.this.getActivity().getApplicationContext(),
                                R.string.error_send_data_label, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // Hides the progress shown by setSaving(true) at the start of the save.
                        setSaving(false);
                    }
                });
    }

    /**
     * Deletes every stored purchase row and returns true only so the call can be wrapped in
     * Observable.just.
     */
    private boolean clearPurchaseHistory() {
        WelvatorCustomerApp.customerComponent()
                .getCustomerDatabase()
                .getPurchaseDao()
                .deleteAll();
        return true;
    }

    /**
     * Shows or hides progress only when the host is SettingsActivity; under any other activity, or
     * with none, it does nothing.
     */
    private void setSaving(boolean progressVisible) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SettingsActivity) {
            SettingsActivity settingsActivity = (SettingsActivity) activity;
            settingsActivity.setProgressVisible(progressVisible);
        }
    }

    /**
     * Request code matched in onActivityResult to recognise the return from the phone change flow.
     */
    private static final int REQUEST_CHANGE_PHONE = 1;

    private void startChangePhone() {
        Intent changePhoneIntent = new Intent(getContext(), SignInActivity.class);
        changePhoneIntent.putExtra(SignInActivity.EXTRA_MODE, BaseSignInActivity.SignInMode.CHANGE_PHONE);
        startActivityForResult(changePhoneIntent, REQUEST_CHANGE_PHONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHANGE_PHONE:
                if (resultCode == Activity.RESULT_OK) {
                    // The new number is read back from the customer repository, not from the
                    // returned intent; if the repository holds no customer, the title and field
                    // are left unchanged.
                    customer = WelvatorCustomerApp.customerComponent()
                            .getCustomerRepository()
                            .getCustomer();
                    if (customer != null) {
                        phoneNumberPref.setTitle(String.format(
                                getString(R.string.preferences_change_number),
                                PhoneUtils.formatPhoneNumber(customer.phoneNumber)
                        ));

                        // The Snackbar needs a view to attach to, so it is skipped when the
                        // fragment has none.
                        if (getView() != null) {
                            Snackbar.make(
                                    getView(),
                                    String.format(
                                            getString(R.string.common_phone_number_has_been_changed),
                                            PhoneUtils.formatPhoneNumber(customer.phoneNumber)
                                    ),
                                    Snackbar.LENGTH_LONG
                            ).show();
                        }
                    }
                }
                break;

            default:
                // Codes other than REQUEST_CHANGE_PHONE go to the base implementation.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
