/*
 * Subscribed by CustomerRepository to its customer stream on a single background scheduler; each
 * item is cast to User before being stored, so the stream must carry only User instances.
 */
package com.welvator.customer.profile;

import com.welvator.common.auth.AuthSession;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.User;

import io.reactivex.functions.Consumer;

/**
 * Stores each received customer as the session's user.
 */
final class CustomerUpdateConsumer implements Consumer {

    private final AuthSession api;

    private CustomerUpdateConsumer(AuthSession api) {
        this.api = api;
    }

    /**
     * Hides the constructor and returns the raw Consumer type that the repository's subscribe call
     * accepts.
     */
    static Consumer create(AuthSession api) {
        return new CustomerUpdateConsumer(api);
    }

    @Override
    public void accept(Object customer) {
        api.setUser((User) customer);
    }
}
