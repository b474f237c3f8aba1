/*
 * Customer-app startup screen built on SplashActivity: it reports whether sign-in is needed,
 * supplies four intro pages, and opens SignInActivity in authorization mode. When sign-in returns
 * a token and secure code, setAuthToken loads the customer profile, stores it in the customer
 * repository and passes customer, token and a secure-code map to onLoggedIn. A forbidden reply
 * resets auth, and a network failure shows an error whose retry repeats the whole call. After the
 * splash ends, startMainActivity replaces this screen with MainActivity and forwards the launch
 * intent's data URI.
 */
package com.welvator.customer.activity;

import android.content.Intent;

import com.welvator.common.EventTracker;
import com.welvator.common.activity.BaseSignInActivity;
import com.welvator.common.activity.SplashActivity;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.auth.AuthToken;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.Customer;
import com.welvator.common.pager.TabPagerAdapter.TabItem;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.api.CustomerApiAccessor;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class StartActivity extends SplashActivity {

    private static final String TAG = "StartActivity";

    @Override
    public boolean needsSignIn() {
        // SplashActivity shows the intro and sign-in when this is true: the session holds no auth
        // token.
        return !this.session.isAuthorized();
    }

    /**
     * authToken may be null; then the shared customer API accessor is used instead of a service
     * built around the token's value.
     */
    @Override
    public void setAuthToken(final AuthToken authToken, final String secureCode) {
        LoggerFacade.verbose(TAG, "Secure code received");
        // The secure code goes only into this map, which reaches onLoggedIn after the profile
        // loads; it is not sent with the getCustomer request.
        final Map<String, String> params = new HashMap<>();
        params.put("secure_code", secureCode);
        final CustomerApi customerApi = authToken != null ?
                (CustomerApi) ApiServiceFactory.createServiceWithInterceptor(authToken.value) :
                CustomerApiAccessor.getCustomerApi();
        customerApi.getCustomer().enqueue(new ApiCallback<Customer>(StartActivity.this) {
            @Override
            public void onResponse(final Call<Customer> call,
                                   final Response<Customer> response,
                                   final Customer customer) {
                // Callbacks can arrive after the activity is destroyed, so each handler returns
                // early then and touches no UI or state.
                if (ActivityUtils.isActivityDestroyed(StartActivity.this)) return;

                // The profile is stored before onLoggedIn runs, so it is already in the repository
                // when login handling starts.
                WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);

                onLoggedIn(customer, authToken, params);
            }

            @Override
            public void onForbidden(final Call<Customer> call,
                                    final Response<Customer> response) {
                if (ActivityUtils.isActivityDestroyed(StartActivity.this)) return;
                // A forbidden reply to the profile request clears the current authorization
                // instead of showing an error.
                resetAuth();
            }

            @Override
            public void onFailure(final Call<Customer> call, final Throwable throwable) {
                if (ActivityUtils.isActivityDestroyed(StartActivity.this)) return;
                showLoadError("Error executing request: " + throwable.getMessage(),
                        v -> {
                            // Retry calls setAuthToken again with the same token and secure code,
                            // rebuilding the map and the API client.
                            setAuthToken(authToken, secureCode);
                        });
            }
        });
    }

    @Override
    public TabItem[] getIntroPages() {
        return new TabItem[]{
                new TabItem(R.string.customer_intro_1, R.drawable.customer_intro_1),
                new TabItem(R.string.customer_intro_2, R.drawable.customer_intro_2),
                new TabItem(R.string.customer_intro_3, R.drawable.customer_intro_3),
                new TabItem(R.string.customer_intro_4, R.drawable.customer_intro_4)
        };
    }

    @Override
    public void startMainActivity() {
        EventTracker.trace(TAG, "startMainActivity", "анимация завершена, запуск основного экрана");
        final Intent intent = new Intent(this, MainActivity.class);
        // The data URI from the launch intent is copied so MainActivity receives any link the app
        // was opened with.
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
        // Zero enter and exit animations after finish make the switch to MainActivity without a
        // visible transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void openPage(int requestCode) {
        final Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra(SignInActivity.EXTRA_MODE, BaseSignInActivity.SignInMode.AUTHORIZATION);
        // The caller's requestCode is kept so the sign-in result can be matched when it comes
        // back.
        startActivityForResult(intent, requestCode);
    }
}
