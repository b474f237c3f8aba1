/*
 * Stamps each request with a User-Agent describing the app and the device, and with a header
 * carrying the numeric app version code. Both strings are computed once, when the interceptor is
 * constructed. For name "App", version "1.2" and code 12, the agent reads "App/v1.2(12); "
 * followed by the manufacturer, the model, "Android" with the release, and the API level in
 * parentheses.
 */
package com.welvator.common.utils.http;

import android.os.Build;

import com.welvator.common.AppComponent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private final String userAgent;
    private final String appVersion;


    UserAgentInterceptor() {
        String name = AppComponent.getInstance().getAppName();
        String version = AppComponent.getInstance().getVersionName();
        int code = AppComponent.getInstance().getVersionCode();

        userAgent = new StringBuilder()
                .append(name).append("/v")
                .append(version).append("(").append(code).append("); ")
                .append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
                .append("; Android ").append(Build.VERSION.RELEASE)
                .append(" (API").append(Build.VERSION.SDK_INT).append(")")
                .toString();

        // The header gets only the integer version code, not the version name.
        appVersion = String.valueOf(code);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request newRequest = chain.request()
                .newBuilder()
                .addHeader("User-Agent", userAgent)
                .addHeader("X-Android-App-Version", appVersion)
                .build();
        return chain.proceed(newRequest);
    }
}
