/*
 * Returns a CustomerApi obtained from ApiServiceFactory.createServiceDefault(true), cast to the
 * interface.
 */
package com.welvator.customer.api;

import com.welvator.common.api.ApiServiceFactory;

/**
 * Low-level customer API accessor
 */
public class CustomerApiAccessor {

    public static CustomerApi getCustomerApi() {
        return (CustomerApi) ApiServiceFactory.createServiceDefault(true);
    }
}
