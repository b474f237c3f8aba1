// Stand-in for Google Play services base (not served here; Facebook Account Kit reads it from SMS broadcasts): the outcome of a call, as a status code.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
