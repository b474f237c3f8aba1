/*
 * Checked wrapper that ApiCall.execute throws around request failures and HTTP errors.
 */
package com.welvator.common.api;

public class ApiException extends Exception {

    public ApiException(Throwable throwable) {
        super(throwable);
    }

}
