/*
 * Builds the shared OkHttp client with fixed timeouts and two application interceptors. It also
 * offers a check for whether an active network is connected.
 */
package com.welvator.common.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvator.common.AppComponent;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static OkHttpClient create() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10_000, TimeUnit.MILLISECONDS)
                .readTimeout(20_000, TimeUnit.MILLISECONDS)
                .writeTimeout(10_000, TimeUnit.MILLISECONDS);
        // Interceptors run in the order added, so the User-Agent headers are already on the
        // request when it is logged.
        builder.addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new LoggingInterceptor());
        return builder.build();
    }

    public static boolean isNetworkAvailable() {
        Context context = AppComponent.getInstance().getContext();
        // When the context or the connectivity service is unavailable, the network is assumed to
        // be available rather than blocking callers.
        if (context == null)
            return true;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return true;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
