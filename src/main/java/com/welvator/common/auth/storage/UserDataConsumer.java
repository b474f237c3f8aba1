/*
 * Adapts a Storage to an RxJava Consumer for user data. Each map from AbstractAuthSession's
 * user-data subject is cast unchecked and written through saveUserData on the save scheduler.
 */
package com.welvator.common.auth.storage;

import com.welvator.common.auth.AuthSession;

import java.util.Map;

final class UserDataConsumer implements io.reactivex.functions.Consumer {

    private final AuthSession.Storage storage;

    private UserDataConsumer(AuthSession.Storage storage) {
        this.storage = storage;
    }

    static io.reactivex.functions.Consumer create(AuthSession.Storage storage) {
        return new UserDataConsumer(storage);
    }

    @Override
    public void accept(Object t) {
        Map<String, String> userData = (Map<String, String>) t;
        storage.saveUserData(userData);
    }
}
