/*
 * Retrofit return type handled by ApiCallAdapterFactory: cancel aborts the underlying call,
 * enqueue reports results through ApiCallback, and execute runs synchronously and throws instead.
 */
package com.welvator.common.api;

import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.model.api.exception.UserAgreementRequiredException;

import retrofit2.Response;

public interface ApiCall<T> {
    void cancel();

    void enqueue(ApiCallback<T> callback);

    Response<T> execute() throws ApiException, UpdateRequiredException, UnathorizedException, UserAgreementRequiredException;

}
