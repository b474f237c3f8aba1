/*
 * Supplies the customer app's AppApi version check and error reporting through CustomerApi; the
 * version call builds its service with createService(CustomerApi.class).
 */
package com.welvator.customer.api;

import com.welvator.common.api.ApiCall;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.api.AppApi;
import com.welvator.common.model.api.request.SendErrorsRequest;
import com.welvator.common.utils.version.model.Version;

public class CustomerApiClient implements AppApi {

    public CustomerApiClient() {
    }

    @Override
    public ApiCall<Version> getVersion() {
        return ApiServiceFactory.createService(CustomerApi.class).getMobileApplicationVersions();
    }

    @Override
    public ApiCall<Void> sendErrors(SendErrorsRequest src) {
        // Error reports use createServiceDefault(false), while CustomerApiAccessor passes true to
        // the same factory method.
        CustomerApi api = (CustomerApi) ApiServiceFactory.createServiceDefault(false);
        return api.sendErrors(src);
    }
}
