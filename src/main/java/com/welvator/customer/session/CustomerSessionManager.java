/*
 * Customer-side auth session built on AbstractAuthSession. logout clears the stored secure code
 * and then runs the base logout. setLoggedOut resets local state: it requests cache cleanup,
 * zeroes last_sync_time, clears the database, search history and customer data, resets the rating
 * counters, and finally resets the agreement latch. requestRefresh sends the token refresh through
 * CustomerApi synchronously. getSecureCode reads the code from the app-wide auth session under the
 * same key that logout clears.
 */
package com.welvator.customer.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiException;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.auth.storage.AbstractAuthSession;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.model.api.exception.UserAgreementRequiredException;
import com.welvator.common.model.api.request.RefreshTokenRequest;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.cache.CacheProvider;
import com.welvator.customer.db.CustomerDatabase;
import com.welvator.customer.fragments.RateAppDialog;
import com.welvator.customer.model.CustomerData;

import retrofit2.Response;

/**
 * This class control customer session.
 */

public class CustomerSessionManager extends AbstractAuthSession {

    public CustomerSessionManager(Context context) {
        super(context);
    }

    @Override
    public void logout(boolean request) {
        // Storing null under the key clears the secure code before the base class logout runs.
        setUserData(SECURE_CODE_KEY, null);
        super.logout(request);
    }

    @Override
    public void setLoggedOut(boolean request) {
        // Every local trace of the user is reset here; the agreement latch is reset last, so the
        // next session handles agreement updates again.
        CacheProvider.saveCaches();
        SharedPreferences sp = AppComponent.getInstance().getSharedPreferences();
        // The preference is stored as the long 0 under last_sync_time; apply() writes it
        // asynchronously.
        sp.edit().putLong("last_sync_time", 0).apply();
        // The database clear starts asynchronously, so it may still be running when this method
        // returns.
        CustomerDatabase.clearAllDataAsync();
        AppComponent.getInstance().getSearchHistory().clearHistory();
        CustomerData.logout();
        RateAppDialog.resetRateCounters();
        AppComponent.getInstance().getAgreementManager().resetAccepted();
    }

    @Override
    public Response<Void> requestRefresh(RefreshTokenRequest request) throws UpdateRequiredException, UnathorizedException, ApiException, UserAgreementRequiredException {
        // execute() blocks the calling thread and returns the Response; the declared exceptions
        // pass straight to the caller.
        return ApiServiceFactory.createService(CustomerApi.class).refreshToken(request).execute();
    }

    public static String getSecureCode() {
        // Reads through AppComponent's auth session rather than through an instance, so static
        // callers can use it.
        return AppComponent.getInstance().getAuthSession().getUserData(SECURE_CODE_KEY);
    }

    /**
     * Shared key for the value that logout clears and getSecureCode reads.
     */
    private static final String SECURE_CODE_KEY = "secure_code";
}
