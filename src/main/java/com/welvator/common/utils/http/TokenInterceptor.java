/*
 * Adds a fixed token as an Authorization header. Any 403 reply is turned into an IOException that
 * wraps an unauthorized error, and nothing is retried. A null token sends requests unchanged.
 */
package com.welvator.common.utils.http;

import com.welvator.common.model.api.exception.UnathorizedException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    private final String token;


    public TokenInterceptor(String token) {
        this.token = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (token != null) {
            Request request = addAuthHeader(chain.request(), token);
            Response response = chain.proceed(request);
            if (response.code() == 403) {
                response.close();
                throw new IOException(new UnathorizedException(403));
            }
            return response;
        }
        else
            return chain.proceed(chain.request());
    }

    private static Request addAuthHeader(Request request, String authToken) {
        // header replaces any Authorization value already on the request rather than adding a
        // second one.
        return request.newBuilder()
                .header("Authorization", "Token " + authToken)
                .build();
    }
}
