/*
 * Holds one token string with its expiry in epoch milliseconds. It is built either from stored
 * values or from the response headers named by its TokenType. An expiry of zero or less means the
 * token never expires.
 */
package com.welvator.common.auth;

import com.welvator.common.utils.JodaTimeHelper;

import okhttp3.Headers;

import org.joda.time.DateTime;

public class AuthToken {

    public final String value;
    public final long expireTime; // time in millis
    public final boolean fromStorage;

    public AuthToken(String value, long expireTime, boolean fromStorage) {
        this.value = value;
        this.expireTime = expireTime;
        this.fromStorage = fromStorage;
    }

    /**
     * Null headers or a missing header leave value null. An expiry header that parses to null
     * gives expireTime 0, so such a token never reports expired.
     */
    public AuthToken(TokenType tokenType, Headers headers) {
        final String value = headers != null ? headers.get(tokenType.headerName) : null;
        DateTime expireTime = JodaTimeHelper.parse(headers != null ? headers.get(tokenType.expireHeaderName) : null);

        this.value = value;
        this.expireTime = expireTime != null ? expireTime.getMillis() : 0;
        this.fromStorage = false;
    }

    @SuppressWarnings("RedundantIfStatement")
    public boolean isExpired() {
        if (expireTime <= 0) {
            return false;
        }

        final long current = System.currentTimeMillis();

        // Example: with the current time at 2000, expireTime 1000 gives true and expireTime 3000
        // gives false.
        if (expireTime > 0 && expireTime <= current) {
            return true;
        } else {
            return false;
        }
    }

    public enum TokenType {
        AUTH("X-AUTH-TOKEN", "X-AUTH-TOKEN-EXPIRE"),
        REFRESH("X-REFRESH-TOKEN", "X-REFRESH-TOKEN-EXPIRE");

        public final String headerName;
        public final String expireHeaderName;

        TokenType(String headerName, String expireHeaderName) {
            this.headerName = headerName;
            this.expireHeaderName = expireHeaderName;
        }
    }
}
