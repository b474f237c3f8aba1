/*
 * Shows a dialog where the user types or scans a promo code and checks it against the customer
 * API. An accepted code closes the dialog and opens the invite-accept screen with the returned
 * code. A code passed to newInstance is filled in once the dialog exists and is checked
 * automatically after two seconds, while a recreated instance only gets its saved text back. The
 * scan button starts the code-receiving activity with request code 1, and onActivityResult writes
 * the scanned value into the field. submitCode validates the field and shows loading, then
 * lookupPromoCode sends the request, and each callback hides loading and maps the outcome to a
 * field error unless the activity is already destroyed.
 */
package com.welvator.customer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.welvator.common.activity.PreReceiveCodeActivity;
import com.welvator.common.activity.ReceiveCodeActivity;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.model.CodeType;
import com.welvator.common.model.api.exception.BadRequestException;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.WelvatorButton;
import com.welvator.common.view.WelvatorEditText;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.activity.InviteAcceptActivity;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.model.PromoCode;

import retrofit2.Call;
import retrofit2.Response;

public class EnterPromoCodeDialog extends DialogFragment {
    /**
     * Bundle key used both for the newInstance argument and for the text saved in
     * onSaveInstanceState. Prefixing it with the class name keeps it apart from other keys in the
     * same bundle.
     */
    private static final String ARG_CODE = EnterPromoCodeDialog.class.getSimpleName() + ".ARG_CODE";

    private WelvatorEditText promoCodeField;
    private WelvatorButton checkButton;

    /**
     * Stores the code in the arguments, and the code may be null. A null code leaves the field
     * empty and skips the automatic check in onCreateDialog.
     */
    public static DialogFragment newInstance(String code) {
        Bundle args = new Bundle();
        args.putString(ARG_CODE, code);
        DialogFragment dialog = new EnterPromoCodeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Analytics.trackScreen("Recommendation_add_screen");
        Context context = getContext();
        assert context != null;
        View content = View.inflate(context, R.layout.dialog_enter_promo_code, null);
        promoCodeField = content.findViewById(R.id.edit_promo_code);
        promoCodeField.setMaxLength(15);
        // Deferred with post so it runs on the UI thread after onCreateDialog has returned, rather
        // than while the content view is still being built.
        promoCodeField.post(() -> {
            promoCodeField.focusEditText();
            promoCodeField.setNumberFormat(null);
            // Saved state takes precedence over arguments. After recreation the typed text is
            // restored but not resubmitted, so a code given to newInstance is only checked
            // automatically on first creation.
            if (savedInstanceState != null) {
                promoCodeField.setText(savedInstanceState.getString(ARG_CODE));
            } else if (getArguments() != null && getArguments().getString(ARG_CODE) != null) {
                promoCodeField.setText(getArguments().getString(ARG_CODE));
                // Passing true starts the lookup two seconds later instead of at once.
                submitCode(true);
            }
        });
        checkButton = content.findViewById(R.id.button_check_promocode);
        DebouncedClicks.setOnDebouncedClickListener(checkButton, v -> {
            submitCode(false);
        });
        View cancelButton = content.findViewById(R.id.button_cancel);
        DebouncedClicks.setOnDebouncedClickListener(cancelButton, v -> getDialog().dismiss());
        View scanButton = content.findViewById(R.id.button_scan_promocode);
        DebouncedClicks.setOnDebouncedClickListener(scanButton, v -> openQrScanner());

        return new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom).setView(content).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the argument; onCreateDialog reads it back from
        // savedInstanceState.
        outState.putString(ARG_CODE, promoCodeField.getText());
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // clear the dismiss message so a retained dialog is not dismissed together with its view
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    private void openQrScanner() {
        Analytics.trackEvent("UX", "Click on QR",
                "Click on QR on add promo code window");
        Intent intent = new Intent(getContext(), PreReceiveCodeActivity.class);
        intent.putExtra(ReceiveCodeActivity.EXTRA_TITLE, getString(R.string.referral_program_promo_code_scanning));
        intent.putExtra(ReceiveCodeActivity.EXTRA_CODE_TYPE_PATH, CodeType.PROMO_CODE.path);
        // Request code 1 is the value onActivityResult matches, so the two must be changed
        // together.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // A cancelled scan or a missing code extra leaves the field untouched. A scanned
                // code is not submitted automatically; the user still presses check.
                if (resultCode == Activity.RESULT_OK) {
                    String promoCode = data.getStringExtra(ReceiveCodeActivity.RESULT_CODE_VALUE);
                    if (promoCode != null) {
                        promoCodeField.setText(promoCode);
                        promoCodeField.moveCursorToEnd();
                    }
                }
                break;
            default:
                // Other request codes go to the default DialogFragment handling.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Blank or whitespace-only text, such as "   ", only sets the empty-field error and sends
     * nothing. Otherwise it clears the error, puts the check button into loading, and starts the
     * lookup. The lookup runs at once, or after 2000 ms on a Handler tied to the calling thread's
     * looper when delayed is true.
     */
    private void submitCode(boolean delayed) {
        if (promoCodeField.getText() == null || promoCodeField.getText().trim().length() == 0) {
            promoCodeField.setError(R.string.common_empty_field_error);
            return;
        }

        checkButton.showLoading();
        promoCodeField.setError(null);
        if (delayed) {
            new Handler().postDelayed(this::lookupPromoCode, 2000);
        } else {
            lookupPromoCode();
        }
    }

    private void lookupPromoCode() {
        // Sends the field text as typed, untrimmed; the trim in submitCode is used only for the
        // emptiness check.
        CustomerApiAccessor.getCustomerApi().getPromoCode(promoCodeField.getText()).enqueue(new ApiCallback<PromoCode>(getActivity()) {
            @Override
            public void onResponse(Call<PromoCode> call, Response<PromoCode> response, PromoCode promoCode) {
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    //if activity was destroyed don't do anything
                    return;
                }
                checkButton.hideLoading();
                // Once the dialog is gone there is nothing left to update or cancel, so a late
                // response only hides loading.
                if (getDialog() != null) {
                    // A code whose owner id equals the signed-in customer's id is rejected here
                    // with the own-code error. Any other result, including one without customer
                    // data, cancels the dialog and hands the code to InviteAcceptActivity.
                    if (promoCode != null && promoCode.customer != null && promoCode.customer.id != null &&
                            promoCode.customer.id.equals(WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomerId())) {
                        checkButton.hideLoading();
                        promoCodeField.setError(R.string.promo_code_error_own_code);
                    } else {
                        getDialog().cancel();
                        InviteAcceptActivity.startWithPromoCode(getActivity(), promoCode);
                    }
                }
            }

            @Override
            public void onNotFound(Call<PromoCode> call, Response<PromoCode> response, String message) {
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    //if activity was destroyed don't do anything
                    return;
                }
                // A code that is not found is tracked as an add error and shown on the field
                // rather than as a general error.
                Analytics.trackEvent("Recommendation", "Add promo code",
                        "Add promo code error");
                checkButton.hideLoading();
                promoCodeField.setError(R.string.promo_code_error_not_found);
            }

            @Override
            public void onBadRequest(Call<PromoCode> call, Response<PromoCode> response, BadRequestException error) {
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    //if activity was destroyed don't do anything
                    return;
                }
                Analytics.trackEvent("Recommendation", "Add promo code",
                        "Add promo code error");
                // Codes 4014, 4015 and 4016 map to field errors. Any other bad request falls
                // through to the default ApiCallback handling, which ends in onFailure below.
                if (error.internalErrorCode == 4014) {
                    checkButton.hideLoading();
                    promoCodeField.setError(R.string.promo_code_error_violates_conditions);
                } else if (error.internalErrorCode == 4015) {
                    checkButton.hideLoading();
                    promoCodeField.setError(R.string.promo_code_error_activated);
                } else if (error.internalErrorCode == 4016) {
                    checkButton.hideLoading();
                    promoCodeField.setError(R.string.promo_code_error_own_code);
                } else {
                    super.onBadRequest(call, response, error);
                }
            }

            @Override
            public void onFailure(Call<PromoCode> call, Throwable t) {
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    //if activity was destroyed don't do anything
                    return;
                }
                checkButton.hideLoading();
                // Network failures and unmapped errors show the generic data error on the field
                // and keep the entered text, so the user can try again.
                promoCodeField.setError(R.string.error_get_data_label);
            }
        });
    }
}
