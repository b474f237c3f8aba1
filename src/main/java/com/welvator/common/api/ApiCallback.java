/*
 * Base class for ApiCall listeners driven by DefaultApiCall. Each result arrives as onStart, then
 * an outcome method, then onFinish, and the Context is held weakly and cleared after delivery.
 * Default outcome methods log a warning and pass the case to the ApiErrorHandler taken from
 * AppComponent, and the HTTP-error methods chain down to onFailure with an HttpException, so a
 * subclass that implements only onResponse and onFailure still sees every error.
 */
package com.welvator.common.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welvator.common.AppComponent;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.exception.BadRequestException;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class ApiCallback<T> {

    private static final String TAG = "ApiCallback";

    /**
     * Looked up once in the constructor; the default handlers below call it with the possibly null
     * context.
     */
    @Nullable
    private ApiErrorHandler handler;

    /**
     * Weak so a pending request does not keep its Context alive; getContext returns null after
     * clearContext or collection.
     */
    private final WeakReference<Context> context;

    /**
     * Read only by DefaultApiCall, to decide whether 404 responses are logged.
     */
    private final boolean showErrors;

    public ApiCallback(Context context) {
        this(context, true);
    }

    public ApiCallback(Context context, boolean showErrors) {
        this.context = new WeakReference<>(context);
        this.showErrors = showErrors;
        this.handler = AppComponent.getInstance().getApiErrorHandler();
    }

    boolean shouldShowErrors() {
        return showErrors;
    }

    void clearContext() {
        context.clear();
    }

    public Context getContext() {
        return context.get();
    }

    public void onStart() {

    }

    /**
     * Runs after the other callback methods for each result, on the callback executor.
     */
    public void onFinish() {

    }

    public abstract void onResponse(final Call<T> call, final Response<T> response, final T body);

    public abstract void onFailure(final Call<T> call, final Throwable t);

    public void onUpdateRequired(final String requiredVersion) {
        LoggerFacade.warn(TAG, "onAppUpdateRequired(): version=" + requiredVersion);
        handler.handleUpdateRequired(context.get(), requiredVersion);
    }

    public void onUserAgreementRequired(final DateTime userAgreement, final DateTime privacyPolicy,
                                         final DateTime respUserAgreement, final DateTime respPrivacyPolicy) {
        LoggerFacade.warn(TAG,
                "onUserAgreementRequired():\n" +
                        " >> userAgreement: local=" + userAgreement + ", server=" + respUserAgreement +
                        "\n >> privacyPolicy: local=" + privacyPolicy + ", server=" + respPrivacyPolicy);
        handler.handleUserAgreement(context.get(), respUserAgreement, respPrivacyPolicy);
    }

    /**
     * response is null when the 403 arrived as a wrapped UnathorizedException in a failure rather
     * than as an HTTP response.
     */
    public void onForbidden(final Call<T> call, final Response<T> response) {
        LoggerFacade.warn(TAG, "Error: HTTP " +
                (response != null ? ": code=" + response.code() + " " + response.message() : "Unauthorized"));
        handler.handleUnauthorized(context.get());
    }

    public void onBadRequest(final Call<T> call, final Response<T> response, final BadRequestException badRequestException) {
        LoggerFacade.warn(TAG, "Error: HTTP 400 Bad Request: " +
                (badRequestException != null ? badRequestException.toString() : "null")
        );
        // Forwards the parsed message, or the text null, so a 400 ends in onFailure unless a
        // subclass overrides a step.
        onHttpError(call, response, 400, (badRequestException != null ? badRequestException.message : "null"));
    }

    public void onNotFound(final Call<T> call, final Response<T> response, final String message) {
        LoggerFacade.warn(TAG, "Error: HTTP 404 Not Found: " + message);
        onHttpError(call, response, 404, message);
    }

    public void onHttpError(final Call<T> call, final Response<T> response, final int code, final String message) {
        LoggerFacade.warn(TAG, "Error: HTTP " + code + " " + message);
        // An HttpException built from response ends every otherwise unhandled HTTP error in
        // onFailure.
        onFailure(call, new HttpException(response));
    }

}
