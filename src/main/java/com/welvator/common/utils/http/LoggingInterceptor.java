/*
 * Logs HTTP traffic by delegating to OkHttp's logging interceptor, with each line going to the
 * app's debug logger under the tag "OkHttp". Detailed mode logs headers and bodies; otherwise only
 * request and response lines are logged.
 */
package com.welvator.common.utils.http;

import com.welvator.common.AppComponent;
import com.welvator.common.logging.LoggerFacade;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class LoggingInterceptor implements Interceptor {

    private static final HttpLoggingInterceptor.Level bodyLevel = HttpLoggingInterceptor.Level.BODY;
    private static final HttpLoggingInterceptor.Level basicLevel = HttpLoggingInterceptor.Level.BASIC;

    private final HttpLoggingInterceptor logger = new HttpLoggingInterceptor(s -> LoggerFacade.debug("OkHttp", s));


    LoggingInterceptor() {
        // The package-level constructor takes the detail level from the app's debug flag.
        this(AppComponent.getInstance().getDebugFlag());
    }

    public LoggingInterceptor(boolean detailed) {
        logger.setLevel(detailed ? bodyLevel : basicLevel);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return logger.intercept(chain);
    }

}
