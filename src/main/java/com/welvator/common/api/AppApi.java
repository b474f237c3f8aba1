/*
 * Service interface for reporting errors to the backend and fetching version information, both as
 * ApiCall.
 */
package com.welvator.common.api;

import com.welvator.common.model.api.request.SendErrorsRequest;
import com.welvator.common.utils.version.model.Version;

public interface AppApi {
    ApiCall<Void> sendErrors(final SendErrorsRequest request);

    ApiCall<Version> getVersion();

}
