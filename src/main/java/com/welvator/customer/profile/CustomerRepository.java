/*
 * Holds the current customer in a BehaviorSubject, so every subscriber first gets the latest
 * customer, and derives a country-code stream from it. The constructor seeds the subject from the
 * auth session's stored user, wires persistence and country-code tracking, then starts
 * loadCustomer, which calls loadReminders after both success and failure. setCustomer is the one
 * publishing path: code that edits the held customer in place must call it for observers and the
 * session to see the change.
 */
package com.welvator.customer.profile;

import android.annotation.SuppressLint;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.CustomerReminder;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.currency.MoneyFormat;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.model.api.response.CustomerReminderStatusResponse;

import retrofit2.Call;

public class CustomerRepository {

    /**
     * May hold no value until a session user or a loaded customer arrives; the getters then return
     * null.
     */
    private io.reactivex.subjects.BehaviorSubject<Customer> customerSubject;
    /**
     * Emits only when the country code actually changes.
     */
    private io.reactivex.subjects.BehaviorSubject<String> countryCodeSubject;

    @SuppressLint("CheckResult")
    public CustomerRepository() {
        customerSubject = io.reactivex.subjects.BehaviorSubject.create();
        countryCodeSubject = io.reactivex.subjects.BehaviorSubject.create();

        AuthSession authSession = AppComponent.getInstance().getAuthSession();
        Customer user = authSession.getUser(Customer.class);
        // Seeding happens before the subscriptions below, but the BehaviorSubject replays this
        // user to them, so it is also written back to the session and sets the country code.
        if (user != null) customerSubject.onNext(user);

        // Keep the session's stored user in sync with every emitted customer
        this.customerSubject
                .observeOn(io.reactivex.schedulers.Schedulers.single())
                .subscribe(CustomerUpdateConsumer.create(authSession));

        this.customerSubject.subscribe(customer -> {
            // Example: a held null followed by a customer with "US" emits "US"; a later customer
            // also with "US" emits nothing.
            if (!AppUtils.equalsNullSafe(countryCodeSubject.getValue(), customer.countryCode)) {
                countryCodeSubject.onNext(customer.countryCode);
            }
        });

        // Started only after both subscriptions exist, so the loaded customer is persisted and its
        // country code tracked.
        loadCustomer();
    }

    public io.reactivex.Observable<Customer> observeCustomer() {
        return customerSubject;
    }

    public io.reactivex.Observable<String> observeCountryCode() {
        return countryCodeSubject;
    }

    public boolean isProfileFilled() {
        Customer value = customerSubject.getValue();
        // With no customer yet, the profile counts as filled.
        return value == null || value.isFullFilled;
    }

    public String getCustomerId() {
        Customer customer = customerSubject.getValue();
        return customer != null ? customer.id : null;
    }

    public Customer getCustomer() {
        return customerSubject.getValue();
    }

    public void setCustomer(Customer customer) {
        customerSubject.onNext(customer);
    }

    /**
     * Changes the held customer in place, then republishes it so observers and the session get the
     * cleared flag.
     */
    public void resetFullFilledIfBlocked(Vendor vendor) {
        Customer customer = getCustomer();
        if (customer != null && vendor.isCustomerDiscountBlocked(customer.isFullFilled)) {
            customer.isFullFilled = false;
            setCustomer(customer);
        }
    }

    public void loadCustomer() {
        CustomerApiAccessor.getCustomerApi().getCustomer().enqueue(new ApiCallback<Customer>(null) {

            @Override
            public void onResponse(Call<Customer> call, retrofit2.Response<Customer> rawResponse, Customer customer) {
                setCustomer(customer);
                loadReminders();
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable error) {
                LoggerFacade.verbose(CustomerRepository.class.getSimpleName(), "Error loading customer", error);
                loadReminders();
            }
        });
    }

    public void loadReminders() {
        CustomerApiAccessor.getCustomerApi().getReminderStatus().enqueue(
                new ApiCallback<CustomerReminderStatusResponse>(null) {

                    @Override
                    public void onResponse(Call<CustomerReminderStatusResponse> call, retrofit2.Response<CustomerReminderStatusResponse> rawResponse, CustomerReminderStatusResponse response) {
                        Customer customer = getCustomer();
                        if (customer != null) {
                            CustomerReminder singleReminder = null;
                            // A single reminder is built only for exactly one reminder with both
                            // its program and vendor present; otherwise it stays null.
                            if (response.remindersCount == 1
                                    && response.customerProgram != null
                                    && response.vendor != null) {
                                singleReminder = new CustomerReminder();
                                singleReminder.programType = response.customerProgram.getType();
                                singleReminder.percent = MoneyFormat.CENTS.formatDouble(response.customerProgram.getFullfilledPercent());
                                singleReminder.vendorName = response.vendor.name;
                            }
                            // Republishes only on a change, e.g. count 2 to 2 with both single
                            // reminders null emits nothing and skips a session write.
                            if (customer.remindersCount != response.remindersCount
                                    || !AppUtils.equalsNullSafe(customer.singleReminder, singleReminder)) {
                                customer.remindersCount = response.remindersCount;
                                customer.singleReminder = singleReminder;
                                setCustomer(customer);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CustomerReminderStatusResponse> call, Throwable error) {
                    }
                });
    }
}
