/*
 * Plugs ApiCall into Retrofit: get recognises service methods that return ApiCall<X> and wraps
 * each Retrofit Call in a DefaultApiCall. Every response first passes the same gates in order: a
 * forced-update check on lock-version headers, then a user-agreement and privacy-policy date check
 * against the AgreementManager, and only then the success or HTTP-error branch. enqueue turns the
 * outcome into ApiCallback methods, moving to Retrofit's callback executor when one is set, while
 * execute turns the same outcomes into thrown exceptions. Failed responses are optionally sent to
 * ErrorLog with request and response details.
 */
package com.welvator.common.api;

import android.support.annotation.Nullable;

import com.welvator.common.AppComponent;
import com.welvator.common.db.log.ErrorLog;
import com.welvator.common.model.api.LogType;
import com.welvator.common.model.api.SeverityType;
import com.welvator.common.model.api.User;
import com.welvator.common.model.api.exception.BadRequestException;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.model.api.exception.UserAgreementRequiredException;
import com.welvator.common.utils.JodaTimeHelper;
import com.welvator.common.utils.version.VersionChecker;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

class ApiCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Copied into each DefaultApiCall; when false, failed responses are not sent to ErrorLog.
     */
    private boolean logErrors;

    ApiCallAdapterFactory(boolean logErrors) {
        this.logErrors = logErrors;
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the return type, so other
        // factories are tried.
        if (getRawType(type) != ApiCall.class) {
            return null;
        }

        // A raw ApiCall gives the converter no body type, so it is rejected when the service
        // method is set up.
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("ApiCall must have generic type");
        }

        // The single type argument, with wildcards resolved to their upper bound, becomes the type
        // Gson converts the body into.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) type);
        // May be null; DefaultApiCall then runs callbacks on the thread that delivered the
        // Retrofit result.
        final Executor executor = retrofit.callbackExecutor();

        return new CallAdapter<Object, ApiCall<Object>>() {

            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public ApiCall<Object> adapt(Call<Object> call) {
                return createCall(call);
            }

            public ApiCall<Object> createCall(Call<Object> call) {
                return new DefaultApiCall<>(call, executor, logErrors);
            }

        };
    }

    /**
     * Wraps one Retrofit Call; cancel and the one-time use of enqueue or execute follow the
     * wrapped Call's own rules.
     */
    private static class DefaultApiCall<T> implements ApiCall<T> {

        private final Call<T> call;
        private final Executor callbackExecutor;
        private final boolean logErrors;

        DefaultApiCall(Call<T> call, Executor callbackExecutor, boolean logErrors) {
            this.call = call;
            this.callbackExecutor = callbackExecutor;
            this.logErrors = logErrors;
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public void enqueue(final ApiCallback<T> callback) {
            call.enqueue(new Callback<T>() {

                @Override
                public void onResponse(final Call<T> call, final Response<T> response) {
                    // The response handling and onFinish run inside one executor task, so they
                    // share one thread and onFinish cannot overtake them.
                    if (callbackExecutor != null) {
                        callbackExecutor.execute(() -> {
                            handleResponse(call, response);
                            callback.onFinish();
                        });
                        return;
                    }
                    handleResponse(call, response);
                    callback.onFinish();
                }

                @Override
                public void onFailure(final Call<T> call, final Throwable throwable) {
                    if (callbackExecutor != null) {
                        callbackExecutor.execute(() -> {
                            handleFailure(call, throwable);
                            callback.onFinish();
                        });
                        return;
                    }
                    handleFailure(call, throwable);
                    callback.onFinish();
                }

                // Gates run in a fixed order and each early return skips the rest: a required
                // update wins over an agreement prompt, which wins over body or error handling.
                // onStart fires before any of them.
                private void handleResponse(final Call<T> call, final Response<T> response) {
                    callback.onStart();

                    // check version
                    final String requiredVersion = getRequiredVersion(response.headers());
                    // getRequiredVersion returns a value only when the header is set and
                    // VersionChecker accepts the current version against it, so a non-empty result
                    // blocks this response.
                    if (requiredVersion != null && requiredVersion.length() > 0) {
                        callback.onUpdateRequired(requiredVersion);
                        return;
                    }

                    final DateTime clientUserAgreement = AppComponent.getInstance().getAgreementManager().getUserAgreementDate();
                    final DateTime clientPrivacyPolicy = AppComponent.getInstance().getAgreementManager().getPrivacyPolicyDate();
                    // A null parse result makes the matching date check below be skipped.
                    final DateTime respUserAgreement = JodaTimeHelper.parse(response.headers().get("X-Customer-User-Agreement"));
                    final DateTime respPrivacyPolicy = JodaTimeHelper.parse(response.headers().get("X-Customer-Privacy-Policy"));
                    boolean shouldRequest = false;
                    // A prompt is needed only when both sides have a date and the server's is
                    // strictly later; for example, equal dates compare to 0 and leave
                    // shouldRequest false.
                    if (respUserAgreement != null && clientUserAgreement != null) {
                        final int compExpire = respUserAgreement.compareTo(clientUserAgreement);
                        shouldRequest = (compExpire > 0);
                    }
                    // The privacy-policy dates are compared only if the user agreement did not
                    // already require a prompt.
                    if (!shouldRequest && respPrivacyPolicy != null && clientPrivacyPolicy != null) {
                        final int compExpire = respPrivacyPolicy.compareTo(clientPrivacyPolicy);
                        shouldRequest = (compExpire > 0);
                    }

                    if (shouldRequest) {
                        callback.onUserAgreementRequired(clientUserAgreement, clientPrivacyPolicy,
                                respUserAgreement, respPrivacyPolicy);
                        return;
                    }

                    // isSuccessful covers 2xx only, so 304 is let through explicitly; Retrofit
                    // builds no body for it, so body is null then.
                    if (response.isSuccessful() || response.code() == 304) {
                        callback.onResponse(call, response, response.body());

                    } else {
                        String errorMsg = null;
                        // The error body can be read only once, so it is read here and reused for
                        // both logging and the 400 parser; on a read failure errorMsg stays null.
                        try {
                            final ResponseBody errorBody = response.errorBody();
                            if (errorBody != null) {
                                errorMsg = errorBody.string();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        final int code = response.code();
                        // A 404 is logged only for callbacks built with showErrors true; every
                        // other error code is logged whenever logErrors is set.
                        if (code != 404 || callback.shouldShowErrors()) {
                            final Class<? extends ApiCallback> callbackClass = callback.getClass();
                            // For an anonymous or inner callback the enclosing class's simple name
                            // is used, so a callback declared inside an activity is logged under
                            // the activity's name.
                            final Class<?> outerClass = callbackClass.getEnclosingClass(); // handle inner class case
                            final String className = (outerClass != null ? outerClass.getSimpleName() : callbackClass.getSimpleName());
                            if (logErrors) {
                                logError(call, response, errorMsg, className);
                            }
                        }

                        if (code == 403) {
                            callback.onForbidden(call, response);

                        } else if (code == 400) {
                            // The error body text, possibly null, is parsed as JSON into the
                            // exception handed to onBadRequest.
                            final BadRequestException exception = BadRequestException.fromJsonString(errorMsg);
                            callback.onBadRequest(call, response, exception);

                        } else if (code == 404) {
                            callback.onNotFound(call, response, response.message());

                        } else {
                            // HTTP errors are handled via onFailure on Retrofit2
                            callback.onHttpError(call, response, code, response.message());
                        }
                    }

                    // Drops the weak Context once this result has been delivered.
                    callback.clearContext();
                }

                // Used when no HTTP response arrived. A wrapped UpdateRequiredException or
                // UnathorizedException goes to the same callbacks as the header and 403 cases,
                // with onForbidden getting a null response.
                private void handleFailure(final Call<T> call, final Throwable throwable) {
                    callback.onStart();

                    final Throwable cause = throwable.getCause();
                    if (cause instanceof UpdateRequiredException) {
                        callback.onUpdateRequired(((UpdateRequiredException) cause).lockVersion);
                    } else if (cause instanceof UnathorizedException) {
                        callback.onForbidden(call, null);
                    } else {
                        // Otherwise the wrapped cause, when present, is reported instead of the
                        // outer throwable.
                        callback.onFailure(call, cause != null ? cause : throwable);
                    }

                    callback.clearContext();
                }

            });
        }

        /**
         * Synchronous twin of enqueue: the same update and agreement gates apply but surface as
         * thrown exceptions, while HTTP errors come wrapped in ApiException.
         */
        @Override
        public Response<T> execute() throws ApiException, UpdateRequiredException, UnathorizedException, UserAgreementRequiredException {
            try {
                final Response<T> response = call.execute();

                final String requiredVersion = getRequiredVersion(response.headers());
                if (requiredVersion != null && requiredVersion.length() > 0) {
                    throw new UpdateRequiredException(requiredVersion);
                }

                final DateTime clientUserAgreement = AppComponent.getInstance().getAgreementManager().getUserAgreementDate();
                final DateTime clientPrivacyPolicy = AppComponent.getInstance().getAgreementManager().getPrivacyPolicyDate();
                final DateTime respUserAgreement = JodaTimeHelper.parse(response.headers().get("X-Customer-User-Agreement"));
                final DateTime respPrivacyPolicy = JodaTimeHelper.parse(response.headers().get("X-Customer-Privacy-Policy"));
                boolean shouldRequest = false;
                if (respUserAgreement != null && clientUserAgreement != null) {
                    final int compExpire = respUserAgreement.compareTo(clientUserAgreement);
                    shouldRequest = (compExpire > 0);
                }
                if (!shouldRequest && respPrivacyPolicy != null && clientPrivacyPolicy != null) {
                    final int compExpire = respPrivacyPolicy.compareTo(clientPrivacyPolicy);
                    shouldRequest = (compExpire > 0);
                }

                if (shouldRequest) {
                    throw new UserAgreementRequiredException(respUserAgreement, respPrivacyPolicy);
                }

                // Any non-2xx code ends here, 304 and 404 included, since execute has no special
                // case for them.
                if (!response.isSuccessful()) {
                    String errorMsg = null;
                    try {
                        final ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            errorMsg = errorBody.string();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // With no callback class to name, the caller is taken from the stack frame at
                    // index 3 when the stack has more than three frames; otherwise the logged
                    // class name is null.
                    final StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
                    final String className = (traceElements != null && traceElements.length > 3 ? traceElements[3].getClassName() : null);
                    if (logErrors) {
                        logError(call, response, errorMsg, className);
                    }

                    final int code = response.code();
                    if (code == 403) {
                        // A 403 is wrapped in ApiException here rather than thrown as
                        // UnathorizedException.
                        throw new ApiException(new UnathorizedException(code, response.message()));

                    } else if (code == 400) {
                        throw new ApiException(BadRequestException.fromJsonString(errorMsg));

                    } else {
                        throw new ApiException(new HttpException(response));
                    }
                }

                return response;

            } catch (IOException | RuntimeException e) {
                // ApiException extends Exception directly, so those thrown above pass this catch;
                // it sees transport and runtime failures, rethrowing a wrapped
                // UpdateRequiredException or UnathorizedException as is and wrapping anything
                // else, or its cause, in ApiException.
                final Throwable cause = e.getCause();

                if (cause instanceof UpdateRequiredException) {
                    throw (UpdateRequiredException) cause;
                } else if (cause instanceof UnathorizedException) {
                    throw (UnathorizedException) cause;
                }

                throw new ApiException(cause != null ? cause : e);
            }
        }

        /**
         * Returns the lock-version header for the current user type, or null when headers are
         * absent, the header is empty, or VersionChecker.isVersionLessOrEqual(currentVersion,
         * version) is false.
         */
        @Nullable
        private static String getRequiredVersion(@Nullable final Headers headers) {
            if (headers != null) {
                final User.Type userType = AppComponent.getInstance().getUserType();
                final String currentVersion = AppComponent.getInstance().getAppVersion();
                final String version;
                // Customers and vendor users read separate headers; any other user type never
                // requires an update.
                if (userType == User.Type.CUSTOMER) {
                    version = headers.get("X-Customer-Android-Lock-Version");
                } else if (userType == User.Type.VENDOR_USER) {
                    version = headers.get("X-Vendor-Android-Lock-Version");
                } else {
                    version = null;
                }

                if (version != null
                        && version.length() > 0
                        && VersionChecker.isVersionLessOrEqual(currentVersion, version)) {
                    return version;
                }
            }

            return null;
        }

        /**
         * Collects request and response details into a NETWORK entry of ERROR severity and sends
         * it through ErrorLog.
         */
        private static void logError(final Call call, final Response response, final String responseBody, final String className) {
            final String headerRequestId;
            final String headerAutorization;
            if (response.headers() != null) {
                // Request ID and Authorization are read from the response headers, not from the
                // request.
                headerRequestId = response.headers().get("X-Request-ID");
                headerAutorization = response.headers().get("Authorization");
            } else {
                headerRequestId = null;
                headerAutorization = null;
            }

            String requestBody = null;
            final Request request = call.request();
            // The request body is written into an okio Buffer and decoded as UTF-8; on IOException
            // it stays null.
            try {
                final RequestBody body = request.body();
                if (body != null) {
                    final Buffer buffer = new Buffer();
                    body.writeTo(buffer);
                    requestBody = buffer.readUtf8();
                }
            } catch (IOException e) {
                // ignore
            }

            // The capped request entry keeps at most 2000 characters, so a 5000-character body is
            // cut to its first 2000; class_name may be null.
            ErrorLog.builder()
                    .setType(LogType.NETWORK)
                    .setSeverity(SeverityType.ERROR)
                    .setRequestId(headerRequestId)
                    .putData("method", request.method())
                    .putData("url", request.url().toString())
                    .putData("auth", headerAutorization)
                    .putData("request", requestBody)
                    .putData("code", String.valueOf(response.code()))
                    .putData("message", response.message())
                    .putData("response", responseBody)
                    .putData("request", requestBody != null ? (requestBody.length() > 2000 ? requestBody.substring(0, 2000) : requestBody) : null)
                    .putData("class_name", className)
                    .send();
        }

    }

}
