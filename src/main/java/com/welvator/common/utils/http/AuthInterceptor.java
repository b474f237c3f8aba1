/*
 * Adds a token Authorization header to every request, taking the token from an AuthSession shared
 * across calls. If no token is stored, it refreshes one under a lock first. On a 403 it refreshes
 * the token, unless another thread has already done so, and retries once; a second 403 ends the
 * call. Checked errors from the session are wrapped in IOException, because an OkHttp interceptor
 * may only throw that.
 */
package com.welvator.common.utils.http;

import com.welvator.common.api.ApiException;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.model.api.exception.UserAgreementRequiredException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

    private final Object lock = new Object();

    private final AuthSession tokenStore;


    public AuthInterceptor(AuthSession tokenStore) {
        this.tokenStore = tokenStore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Becomes false when the token had to be refreshed for this very call. A 403 on a token
        // that fresh is not retried.
        boolean hasToken = true;
        try {
            // 1) Add authorization header
            String token = tokenStore.getAuthToken();
            if (token == null) {
                hasToken = false;
                // The token is checked again inside the lock, so concurrent calls that all found
                // no token only trigger one refresh.
                synchronized (lock) {
                    token = tokenStore.getAuthToken();
                    if (token == null)
                        token = tokenStore.refreshAuthToken();
                }
            }
            Request request = addAuthHeader(chain.request(), token);
            Response response = chain.proceed(request);

            // 2) If authorization failed, update auth token
            if (response.code() == 403) {
                // The rejected response is closed before retrying, so its connection is freed.
                response.close();
                if (!hasToken)
                    throw new UnathorizedException(403);
                String newAuthToken;
                synchronized (lock) {
                    newAuthToken = tokenStore.getAuthToken();
                    // If the stored token differs from the one just rejected, another thread has
                    // already refreshed it, and that token is reused without refreshing again.
                    if (token.equals(newAuthToken))
                        newAuthToken = tokenStore.refreshAuthToken();
                }
                request = addAuthHeader(chain.request(), newAuthToken);
                response = chain.proceed(request);
                // 3) Result
                if (response.code() == 403) {
                    response.close();
                    throw new UnathorizedException(403);
                }
            }
            return response;
        } catch (UnathorizedException | UpdateRequiredException | UserAgreementRequiredException | ApiException ex) {
            throw new IOException(ex);
        }
    }

    private static Request addAuthHeader(Request request, String authToken) {
        return request.newBuilder()
                .header("Authorization", "Token " + authToken)
                .build();
    }
}
