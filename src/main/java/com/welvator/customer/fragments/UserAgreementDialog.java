/*
 * Asks the customer to accept an updated user agreement and then, if needed, an updated privacy
 * policy. getRequiredAgreementType compares the latest and accepted dates from the agreement
 * manager and yields 0 for nothing pending, 1 for the user agreement or 2 for the privacy policy.
 * The click handlers and updateTexts branch on that state. Confirming saves the new date on the
 * local customer record and sends it to the server; success either moves to the privacy step or
 * marks everything accepted and opens the main activity, while failure restores the earlier date.
 * Cancelling the dialog finishes the activity.
 */
package com.welvator.customer.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.model.api.Customer;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.AgreementManager;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.LinkUtils;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.model.api.request.AcceptPrivacyPolicyRequest;
import com.welvator.customer.model.api.request.AcceptUserAgreementRequest;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Response;

public class UserAgreementDialog extends DialogFragment {

    /**
     * The handlers and updateTexts treat any value other than 1 as the privacy policy.
     */
    private int agreementState;
    private TextView messageView;
    private TextView showAgreementButton;
    private CheckBox acceptCheckBox;
    private Button confirmButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.agreementState = getRequiredAgreementType();
        // A dialog must still be returned when nothing is pending, so an empty one is built that
        // dismisses itself as soon as it is shown.
        if (agreementState == 0) {
            dismiss();
            AlertDialog dialog = new AlertDialog.Builder(requireContext()).create();
            dialog.setOnShowListener(di -> dismiss());
            return dialog;
        }

        View layout = View.inflate(getContext(), R.layout.dialog_user_agreement, null);

        messageView = layout.findViewById(R.id.text_message);
        showAgreementButton = layout.findViewById(R.id.button_show_agreement);
        showAgreementButton.setOnClickListener(v -> {
            if (agreementState == 1) {
                openUserAgreement();
            } else {
                openPrivacyPolicy();
            }
        });
        acceptCheckBox = layout.findViewById(R.id.check_accept);
        acceptCheckBox.setOnCheckedChangeListener((v, checked) -> {
            // Confirm is usable only while the acceptance box is ticked.
            confirmButton.setEnabled(checked);
        });
        confirmButton = layout.findViewById(R.id.button_confirm);
        // The branch is read when the click happens, so after the state moves from 1 to 2 the same
        // button sends the privacy policy acceptance.
        confirmButton.setOnClickListener(v -> {
            if (agreementState == 1) {
                acceptUserAgreement();
            } else {
                acceptPrivacyPolicy();
            }
        });

        updateTexts();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(layout);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // Back still cancels the dialog and reaches onCancel, but a touch outside does not.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Declining closes this activity and the ones below it in the task that share its
            // affinity, so the user does not stay in the app with the agreement pending.
            android.support.v4.app.ActivityCompat.finishAffinity(activity);
        }
        super.onCancel(dialog);
    }

    private void updateTexts() {
        messageView.setText(agreementState == 1
                ? R.string.customer_user_agreement_updated
                : R.string.customer_privacy_policy_updated);
        showAgreementButton.setText(agreementState == 1
                ? R.string.customer_user_agreement_link
                : R.string.customer_privacy_policy_link);
        acceptCheckBox.setText(agreementState == 1
                ? R.string.customer_user_agreement_acceept
                : R.string.customer_privacy_policy_accept);
    }

    /**
     * The user agreement is checked first, so when both are pending the result is 1 and the
     * privacy policy follows later. A document is pending when a latest date exists and either
     * none was accepted or the latest is strictly later. Equal dates give compareTo 0 and count as
     * accepted, and a null latest date means there is nothing to accept.
     */
    private int getRequiredAgreementType() {
        AgreementManager agreementManager = AppComponent.getInstance().getAgreementManager();

        DateTime previouslyAcceptedUserAgreement = agreementManager.getAcceptedUserAgreement();
        DateTime lastUserAgreement = agreementManager.getLatestUserAgreement();
        if (lastUserAgreement != null
                && (previouslyAcceptedUserAgreement == null || lastUserAgreement.compareTo(previouslyAcceptedUserAgreement) > 0)) {
            return 1;
        }

        DateTime previouslyAcceptedPrivacyPolicy = agreementManager.getAcceptedPrivacyPolicy();
        DateTime lastPrivacyPolicy = agreementManager.getLatestPrivacyPolicy();
        if (lastPrivacyPolicy != null
                && (previouslyAcceptedPrivacyPolicy == null || lastPrivacyPolicy.compareTo(previouslyAcceptedPrivacyPolicy) > 0)) {
            return 2;
        }
        return 0;
    }

    private void openUserAgreement() {
        LinkUtils.openCustomTab(getContext(), "https://company.example/about/customer-user-agreement/");
    }

    private void openPrivacyPolicy() {
        LinkUtils.openCustomTab(getContext(), "https://company.example/about/privacy-policy/");
    }

    private void acceptUserAgreement() {
        AgreementManager agreementManager = AppComponent.getInstance().getAgreementManager();

        DateTime previouslyAcceptedUserAgreement = agreementManager.getAcceptedUserAgreement();
        DateTime latestUserAgreement = agreementManager.getLatestUserAgreement();
        // The latest date is sent, and the accepted one (possibly none) restores the local
        // record on failure. If the latest is missing, the dialog closes without a request.
        if (latestUserAgreement == null) {
            dismiss();
            return;
        }

        // The controls stay disabled while the request runs so that it cannot be sent twice; the
        // local record is updated before the response arrives.
        acceptCheckBox.setEnabled(false);
        confirmButton.setEnabled(false);
        saveLastUserAgreement(latestUserAgreement);
        CustomerApiAccessor
                .getCustomerApi()
                .acceptUserAgreement(new AcceptUserAgreementRequest(latestUserAgreement))
                .enqueue(new ApiCallback<Void>(getContext()) {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response, Void data) {
                        if (!isAdded() || isDetached()) {
                            return;
                        }
                        Analytics.trackEvent("User agreement update", "User agreement update request", "Confirm user agreement update request success");
                        // The state is recomputed instead of assumed, so a pending privacy policy
                        // still gets its own step, with its box unticked and confirm disabled
                        // until the box is ticked again.
                        agreementState = getRequiredAgreementType();

                        if (agreementState == 2) {
                            updateTexts();
                            acceptCheckBox.setChecked(false);
                            acceptCheckBox.setEnabled(true);
                            confirmButton.setEnabled(false);
                        } else {
                            // Any other result means nothing more is pending, so the flow ends
                            // here and the main activity starts.
                            AppComponent.getInstance().getAgreementManager().markAgreementsAccepted();
                            dismiss();
                            ActivityUtils.startMainActivity(getActivity());
                        }
                    }

                    @Override
                    public void onUserAgreementRequired(DateTime localUserAgreement, DateTime localPrivacyPolicy, DateTime serverUserAgreeement, DateTime serverPrivacyPolicy) {
                        LoggerFacade.debug("ABC", "onUserAgreementRequired():\n" +
                                " >> userAgreement: local=" + localUserAgreement + ", server=" + serverUserAgreeement + "\n" +
                                " >> privacyPolicy: local=" + localPrivacyPolicy + ", server=" + serverPrivacyPolicy);
                        // When the callback reports that agreements are still required, the dialog
                        // switches to the privacy policy step whatever getRequiredAgreementType
                        // would return. The four dates are only logged.
                        agreementState = 2;
                        updateTexts();
                        acceptCheckBox.setChecked(false);
                        acceptCheckBox.setEnabled(true);
                        confirmButton.setEnabled(false);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (!isAdded() || isDetached()) {
                            return;
                        }
                        // Restores the date accepted before this attempt, which may be null, and
                        // lets the user retry with the box kept as it was.
                        saveLastUserAgreement(previouslyAcceptedUserAgreement);
                        acceptCheckBox.setEnabled(true);
                        confirmButton.setEnabled(acceptCheckBox.isChecked());
                        // Resolves to the callback's own context
                        Toast.makeText(getContext(), R.string.error_get_data_label, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void acceptPrivacyPolicy() {
        AgreementManager agreementManager = AppComponent.getInstance().getAgreementManager();

        DateTime previouslyAcceptedPrivacyPolicy = agreementManager.getAcceptedPrivacyPolicy();
        DateTime latestPrivacyPolicy = agreementManager.getLatestPrivacyPolicy();
        // The same precondition as for the user agreement. With no latest date, the dialog closes
        // without a request.
        if (latestPrivacyPolicy == null) {
            dismiss();
            return;
        }

        acceptCheckBox.setEnabled(false);
        confirmButton.setEnabled(false);
        saveLastPrivacyPolicy(latestPrivacyPolicy);
        CustomerApiAccessor
                .getCustomerApi()
                .acceptPrivacyPolicy(new AcceptPrivacyPolicyRequest(latestPrivacyPolicy))
                .enqueue(new ApiCallback<Void>(getContext()) {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response, Void data) {
                        if (!isAdded() || isDetached()) {
                            return;
                        }
                        // The privacy policy is the last step, so success always ends the flow.
                        Analytics.trackEvent("Privacy policy update", "Privacy policy update request", "Confirm privacy policy update request success");
                        AppComponent.getInstance().getAgreementManager().markAgreementsAccepted();
                        dismiss();
                        ActivityUtils.startMainActivity(getActivity());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (!isAdded() || isDetached()) {
                            return;
                        }
                        // Restores the earlier privacy policy date, which may be null, and
                        // re-enables both controls for a retry.
                        saveLastPrivacyPolicy(previouslyAcceptedPrivacyPolicy);
                        acceptCheckBox.setEnabled(true);
                        confirmButton.setEnabled(true);
                        // Resolves to the callback's own context
                        Toast.makeText(getContext(), R.string.error_get_data_label, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads the customer, sets the date and writes the customer back through setCustomer. With no
     * customer nothing is saved, and a null date clears the field.
     */
    private void saveLastUserAgreement(DateTime lastUserAgreementTime) {
        Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        if (customer != null) {
            customer.lastUserAgreement = lastUserAgreementTime;
            WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);
        }
    }

    /**
     * Works like saveLastUserAgreement but for the privacy policy field, and is used the same way
     * both before the request and when restoring after a failure.
     */
    private void saveLastPrivacyPolicy(DateTime lastPrivacyPolicyTime) {
        Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        if (customer != null) {
            customer.lastPrivacyPolicy = lastPrivacyPolicyTime;
            WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);
        }
    }
}
