/*
 * Decides whether the customer app must prompt again for the user agreement or privacy policy, and
 * shows that prompt. The two overridden default-date getters read the customer currently held by
 * the app's customer repository on every call, so both return null until a customer is available.
 * isAgreementRequired compares those with the dates returned by the inherited getters.
 */
package com.welvator.customer.dialog;

import android.support.v7.app.AppCompatActivity;

import com.welvator.common.model.api.Customer;
import com.welvator.common.utils.AgreementManager;
import com.welvator.common.utils.Analytics;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.fragments.UserAgreementDialog;

import org.joda.time.DateTime;

public class UserAgreementChecker extends AgreementManager {

    public UserAgreementChecker() {
    }

    @Override
    public DateTime getDefaultUserAgreementDate() {
        Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        return (customer != null) ? customer.lastUserAgreement : null;
    }

    @Override
    public DateTime getDefaultPrivacyPolicyDate() {
        Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        return (customer != null) ? customer.lastPrivacyPolicy : null;
    }

    @Override
    public boolean isAgreementRequired() {
        DateTime agreementDate = getUserAgreementDate();
        DateTime newerAgreementDate = getDefaultUserAgreementDate();
        DateTime policyDate = getPrivacyPolicyDate();
        DateTime newerPolicyDate = getDefaultPrivacyPolicyDate();
        // Returns true only when a stored date is strictly later than the customer's matching
        // date; a null on either side makes that pair count as not required.
        return ((agreementDate != null && newerAgreementDate != null && agreementDate.compareTo(newerAgreementDate) > 0) ||
                policyDate != null && newerPolicyDate != null && policyDate.compareTo(newerPolicyDate) > 0);
    }

    @Override
    public void onAgreementShown(AppCompatActivity activity) {
        Analytics.trackEvent("User agreement update", "User agreement update request", "User agreement update request display");
        // The analytics event is recorded before the dialog is added with no fragment tag.
        new UserAgreementDialog().show(activity.getSupportFragmentManager(), null);
    }

}
