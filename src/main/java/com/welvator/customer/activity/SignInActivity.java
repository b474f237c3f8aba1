/*
 * Customer sign-in and phone confirmation built on BaseSignInActivity: it supplies titles, the
 * phone-status check and SMS sending, and validates confirmation codes via either the
 * Facebook-code or the internal-SMS endpoints. The inherited mode chooses between signing in
 * (AUTHORIZATION) and adding or changing the phone number. Both validation paths share
 * AuthCallback, which stores the returned customer, extracts the X-SECURE-CODE header and passes
 * control back to the base class. It also turns phone-change errors into specific messages.
 */
package com.welvator.customer.activity;

import android.content.Context;
import android.os.Bundle;

import com.welvator.common.activity.BaseSignInActivity;
import com.welvator.common.api.ApiCall;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.exception.BadRequestException;
import com.welvator.common.model.api.request.InternalSmsSendRequest;
import com.welvator.common.model.api.request.ValidateFacebookSmsRequest;
import com.welvator.common.model.api.request.ValidateInternalSmsRequest;
import com.welvator.common.model.api.response.CheckPhoneResponse;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.AppUtils;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.api.CustomerApiAccessor;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The purpose of this activity is to allow customers to login to one's account
 * or confirm a phone number via facebook or sms confirmation codes
 */
public class SignInActivity extends BaseSignInActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usesAuthHeaders = true;
    }

    @Override
    public int getTitleResId() {
        return (mode == SignInMode.AUTHORIZATION)
                ? R.string.auth_log_in_helper_customer
                : R.string.customer_receive_confirmation_new_phone_number;
    }

    @Override
    public int getSubtitleResId() {
        return (mode == SignInMode.AUTHORIZATION)
                ? R.string.auth_sms_helper_customer
                : R.string.common_enter_code_to_confirm_new_phone_number;
    }

    @Override
    public ApiCall<CheckPhoneResponse> checkPhoneOccupied(String phoneNumber) {
        return CustomerApiAccessor.getCustomerApi().getPhoneNumberStatus(phoneNumber);
    }

    @Override
    public ApiCall<Void> sendSmsCode(String phoneNumber, InternalSmsSendRequest.Type type) {
        // The request carries the phone number, this device's id and the requested SMS type.
        return ApiServiceFactory.createService(CustomerApi.class).sendInternalSms(
                new InternalSmsSendRequest(phoneNumber, AppUtils.getDeviceId(), type));
    }

    @Override
    protected String getCurrentPhoneNumber() {
        return null;
    }

    /**
     * Sends the code with the device id; sign-in uses validateFacebookSms, and adding or changing
     * a phone uses updatePhoneNumber. Any other mode sends nothing. On error the message is shown
     * and the screen finishes.
     */
    @Override
    public void authorizeWithCode(String code) {
        ValidateFacebookSmsRequest req = new ValidateFacebookSmsRequest(AppUtils.getDeviceId(),
                code);
        ApiCall<Customer> call = null;

        if (mode == SignInMode.AUTHORIZATION) {
            call = ApiServiceFactory.createService(CustomerApi.class).validateFacebookSms(req);
        } else if (mode == SignInMode.ADD_PHONE || mode == SignInMode.CHANGE_PHONE) {
            call = CustomerApiAccessor.getCustomerApi().updatePhoneNumber(req);
        }

        if (call == null) {
            return;
        }
        call.enqueue(new AuthCallback(this) {
            @Override
            void onSuccess(Customer account, Headers headers, Map<String, String> bodyFields) {
                onFbAuthResult(account, headers, bodyFields);
            }

            @Override
            void showMessage(int messageId) {
                showErrorAndFinish(messageId);
            }
        });
    }


    @Override
    public void verifyCode(String code, String phoneNumber) {
        ValidateInternalSmsRequest req = new ValidateInternalSmsRequest(
                AppUtils.getDeviceId(), code, phoneNumber);
        ApiCall<Customer> call = null;

        if (mode == SignInMode.AUTHORIZATION) {
            call = ApiServiceFactory.createService(CustomerApi.class).validateInternalSms(req);
        } else if (mode == SignInMode.ADD_PHONE || mode == SignInMode.CHANGE_PHONE) {
            call = CustomerApiAccessor.getCustomerApi().updatePhoneNumberInternalSms(req);
        }

        if (call == null) {
            return;
        }
        call.enqueue(new AuthCallback(this) {
            @Override
            void onSuccess(Customer account, Headers headers, Map<String, String> bodyFields) {
                onSmsAuthResult(account, headers, bodyFields);
            }

            @Override
            void showMessage(int messageId) {
                showCodeIncorrect();
            }
        });
    }

    /**
     * Shared response handling for both code paths; subclasses decide what a success hands to the
     * base class and how an error message id is shown.
     */
    abstract class AuthCallback extends ApiCallback<Customer> {

        AuthCallback(Context context) {
            super(context);
        }

        abstract void showMessage(int messageId);

        abstract void onSuccess(Customer customer, Headers headers, Map<String, String> bodyFields);

        @Override
        public void onResponse(Call<Customer> call, Response<Customer> response, Customer body) {
            if (ActivityUtils.isActivityDestroyed(SignInActivity.this)) {
                return;
            }
            Headers headers = response.headers();
            // The secure code header is passed on under the secure_code key; if the header is
            // absent, the value stored is null.
            String secureCode = headers.get("X-SECURE-CODE");
            Map<String, String> bodyFields = new HashMap<>();
            bodyFields.put("secure_code", secureCode);

            // The customer is stored in the repository before onSuccess runs, so the base-class
            // handlers see the updated account.
            WelvatorCustomerApp.customerComponent()
                    .getCustomerRepository()
                    .setCustomer(body);

            onSuccess(body, headers, bodyFields);
        }

        @Override
        public void onBadRequest(Call<Customer> call, Response<Customer> response,
                                 BadRequestException e) {
            if (ActivityUtils.isActivityDestroyed(SignInActivity.this)) {
                return;
            }
            // During a phone change any 400 response is shown as the same-number error; during
            // sign-in the default handling applies.
            if (mode == SignInMode.ADD_PHONE || mode == SignInMode.CHANGE_PHONE) {
                showMessage(R.string.error_same_phone_number);
            } else {
                super.onBadRequest(call, response, e);
            }
        }

        @Override
        public void onHttpError(Call<Customer> call, Response<Customer> response, int code,
                                String errorBody) {
            if (ActivityUtils.isActivityDestroyed(SignInActivity.this)) {
                return;
            }
            // HTTP 450 during a phone change is shown as the number already being in use; every
            // other code goes to the default handling.
            if ((mode == SignInMode.ADD_PHONE || mode == SignInMode.CHANGE_PHONE) && code == 450) {
                showMessage(R.string.error_phone_number_in_use);
            } else {
                super.onHttpError(call, response, code, errorBody);
            }
        }

        @Override
        public void onFailure(Call<Customer> call, Throwable t) {
            if (ActivityUtils.isActivityDestroyed(SignInActivity.this)) {
                return;
            }
            if (t != null) {
                t.printStackTrace();
            }
            // Failures are shown as auth_error when signing in and as the generic send error
            // otherwise; the verifyCode path ignores this id and shows the incorrect-code state.
            showMessage(mode == SignInMode.AUTHORIZATION
                    ? R.string.auth_error
                    : R.string.error_send_data_label);
        }

    }
}
