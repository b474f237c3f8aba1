/*
 * Sends the signed-in customer's credentials, or an empty payload on logout, to a paired wearable
 * through the Wearable Data Layer. Both public entry points defer building the map until
 * subscription, so the repository and session reads run on the RxJava io scheduler. The private
 * sendToWear then blocks that io thread until the put completes. Every payload is nested under one
 * fixed data path, so each put replaces whatever the wearable last saw there.
 */
package com.welvator.customer.model;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.auth.AuthToken;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.Customer;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.session.CustomerSessionManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutionException;

/**
 * Helper class for wearable communication
 */
public class CustomerData {

    private static final String TAG = CustomerData.class.getSimpleName();

    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_SECURE_KEY = "secure_key";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_CUSTOMER = "customer";

    public static void sendToWear() {
        // The defer wrapper makes createCustomerDataMap run on the io thread at subscription, not
        // on the caller's thread. That matters because the send below blocks.
        Observable.defer(() -> Observable.just(createCustomerDataMap()))
                .subscribeOn(Schedulers.io())
                .subscribe(map -> {
                    sendToWear(map);
                });
    }

    public static void logout() {
        // An empty map goes through the same path, so the wearable's item at the shared path loses
        // every credential key.
        Observable.defer(() -> Observable.just(new DataMap()))
                .subscribeOn(Schedulers.io())
                .subscribe(map -> {
                    sendToWear(map);
                });
    }

    private static DataMap createCustomerDataMap() {
        DataMap map = new DataMap();
        Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        String secureCode = CustomerSessionManager.getSecureCode();
        AuthToken authToken = AppComponent.getInstance().getAuthSession()
                .getToken(AuthToken.TokenType.AUTH);
        AuthToken refreshToken = AppComponent.getInstance().getAuthSession()
                .getToken(AuthToken.TokenType.REFRESH);
        // Fields are written only when both the customer and the secure code exist. If either is
        // null, the returned map is empty and the send looks the same as a logout. The token
        // lookups above run in either case, and the tokens are written only inside this branch.
        if ((customer != null && secureCode != null)) {
            map.putString(KEY_PHONE_NUMBER, customer.phoneNumber);
            map.putString(KEY_SECURE_KEY, secureCode);
            map.putString(KEY_AUTH_TOKEN, ApiServiceFactory.gson.toJson(authToken));
            map.putString(KEY_REFRESH_TOKEN, ApiServiceFactory.gson.toJson(refreshToken));
            map.putString(KEY_CUSTOMER, ApiServiceFactory.gson.toJson(customer));
        }
        return map;
    }

    private static boolean sendToWear(DataMap dataMap) {
        Context context = AppComponent.getInstance().getContext();
        int googleServicesStatus = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);
        // If Play Services is missing or outdated, nothing is sent and the method returns false.
        // Neither public caller reads the result, so the failure only shows in the log.
        if (googleServicesStatus != ConnectionResult.SUCCESS) {
            Log.w(TAG, "Google Play Services not available (code=" + googleServicesStatus + ")");
            return false;
        }

        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/welvator/customer/data");
        // An urgent request asks the Data Layer to sync right away instead of batching the change.
        putDataMapRequest.setUrgent();
        putDataMapRequest.getDataMap().putDataMap("code_data", dataMap);

        LoggerFacade.verbose(TAG, "Putting CustomerData to wearable");
        try {
            // Tasks.await blocks until the put finishes. Google's docs say it must not be called
            // on the main thread, which is why both callers subscribe on Schedulers.io().
            DataItem putDataItem = Tasks.await(Wearable.getDataClient(context)
                    .putDataItem(putDataMapRequest.asPutDataRequest()));
            LoggerFacade.verbose(TAG, "CustomerData put to wearable" + (putDataItem != null ? putDataItem.getUri().toString() : "null"));
            return true;
        } catch (ExecutionException | InterruptedException e) {
            LoggerFacade.warn(TAG, "Error putting CustomerData to wearable: " + e.getMessage());
            return false;
        }
    }
}
