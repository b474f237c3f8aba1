/*
 * Adapts a Storage to an RxJava Consumer. AbstractAuthSession subscribes it to the token subject,
 * and each emitted map is cast unchecked and written through saveTokens on the save scheduler.
 */
package com.welvator.common.auth.storage;

import com.welvator.common.auth.AuthSession;
import com.welvator.common.auth.AuthToken;

import java.util.Map;

final class TokensConsumer implements io.reactivex.functions.Consumer {

    private final AuthSession.Storage storage;

    private TokensConsumer(AuthSession.Storage storage) {
        this.storage = storage;
    }

    static io.reactivex.functions.Consumer create(AuthSession.Storage storage) {
        return new TokensConsumer(storage);
    }

    @Override
    public void accept(Object t) {
        Map<AuthToken.TokenType, AuthToken> tokens = (Map<AuthToken.TokenType, AuthToken>) t;
        storage.saveTokens(tokens);
    }
}
