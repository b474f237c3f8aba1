/*
 * Sends the Firebase registration token to the customer API whenever Firebase refreshes it.
 * onTokenRefresh reads the current token and hands it to the static sendDeviceToken.
 * sendDeviceToken pairs the token with the device id in a PushDeviceTokenRequest and enqueues it
 * asynchronously. The request is dropped when there is no network or the session is not
 * authorized, and nothing in this class retries it. Because sendDeviceToken is public and static,
 * other code can resend the token outside the refresh callback.
 */
package com.welvator.customer.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.model.api.request.PushDeviceTokenRequest;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Instance ID Service, that serves to refresh token and transfer it to server.
 */
public class PushInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = PushInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // The callback has no parameter, so the new token is read from FirebaseInstanceId instead.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LoggerFacade.verbose(TAG, "onTokenRefresh(): " + refreshedToken);
        sendDeviceToken(refreshedToken);
    }

    public static void sendDeviceToken(String token) {
        LoggerFacade.info(TAG, "Sending device token to server: " + token);

        String tag = AppUtils.getDeviceId();
        LoggerFacade.info(TAG, "Device tag: " + tag);

        PushDeviceTokenRequest request = new PushDeviceTokenRequest(token, tag);

        // Returning here loses the token for this refresh, since it is not stored anywhere for a
        // later attempt.
        if (!HttpClientFactory.isNetworkAvailable()) {
            LoggerFacade.warn(TAG, "Can't send device token to server: No network connection");
            return;
        }

        AuthSession authSession = AppComponent.getInstance().getAuthSession();

        // An unauthorized session falls through silently, with no log entry.
        if (authSession.isAuthorized()) {
            // enqueue runs the call asynchronously, so this method returns before either callback
            // runs, and the outcome is only logged.
            CustomerApiAccessor.getCustomerApi().pushDeviceToken(request).enqueue(new ApiCallback<Void>(null) {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response, Void body) {
                    LoggerFacade.info(TAG, "Device token was sent to server");
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    LoggerFacade.debug(TAG, "Error sending device token to server: " + t);
                }
            });
        }
    }
}
