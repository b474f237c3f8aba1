package com.welvator.customer;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.auth.AuthToken;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.request.ValidateFacebookSmsRequest;
import com.welvator.common.utils.AppUtils;
import com.welvator.customer.api.CustomerApi;

import java.util.Collections;

import retrofit2.Response;

/**
 * Signs a customer of stubs/server/data.json in as the sign-in screen's answer does (tokens, user,
 * secure code, stored customer), so that the launcher goes on to the main screen. The server
 * takes the phone itself as the Account Kit code, so no SMS is spent.
 */
public final class SignedIn {
    public static final String ANNA = "79001112233";
    public static final String BORIS = "79004445566";
    public static final String VERA = "79007778899";

    private SignedIn() {
    }

    /** The server's API as this customer, leaving the app's own session alone. */
    public static CustomerApi api(String phone) {
        server.ApiServer.ensureRunning();
        try {
            Response<Customer> answer = ApiServiceFactory.createService(CustomerApi.class)
                    .validateFacebookSms(new ValidateFacebookSmsRequest(AppUtils.getDeviceId(), phone)).execute();
            return ApiServiceFactory.createServiceWithInterceptor(new AuthToken(AuthToken.TokenType.AUTH, answer.headers()).value);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new phone, unknown to the server until it signs in. */
    public static String newPhone() {
        return "7900" + (1_000_000 + new java.util.Random().nextInt(9_000_000));
    }

    public static Customer as(String phone) {
        server.ApiServer.ensureRunning();
        try {
            Response<Customer> answer = ApiServiceFactory.createService(CustomerApi.class)
                    .validateFacebookSms(new ValidateFacebookSmsRequest(AppUtils.getDeviceId(), phone)).execute();
            AuthSession session = AppComponent.getInstance().getAuthSession();
            session.setToken(AuthToken.TokenType.AUTH, new AuthToken(AuthToken.TokenType.AUTH, answer.headers()));
            session.setToken(AuthToken.TokenType.REFRESH, new AuthToken(AuthToken.TokenType.REFRESH, answer.headers()));
            session.setUser(answer.body());
            session.putUserData(Collections.singletonMap("secure_code", answer.headers().get("X-SECURE-CODE")));
            WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(answer.body());
            return answer.body();
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }
}
