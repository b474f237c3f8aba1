/*
 * A Throwable carrying an HTTP code, an optional message and a logoutRequired flag that stays
 * false unless a caller sets it.
 */
package com.welvator.common.model.api.exception;

public class UnathorizedException extends Throwable {

    public int code;

    public String message;

    public boolean logoutRequired;

    public UnathorizedException(int code) {
        this.code = code;
    }

    public UnathorizedException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // A code of 0 is left out: (0, null) prints "UnathorizedException: ".
        return UnathorizedException.class.getSimpleName() + (code != 0 ? ": HTTP " + code : ": ") + (message != null ? " " + message : "");
    }
}
