/*
 * Holds the outcome of one vendor subscribe step and is built only through the four static
 * factories, each of which fixes the status and decides which fields are filled. The message field
 * holds the vendor QR text for queued and failed results, the vendor id for success, and null when
 * connected. The vendor is set only on success, and the error only on failure.
 */
package com.welvator.customer.event;

import com.welvator.common.model.api.Vendor;

public class SubscribeResult {
    
    public final SubscribeStatus status;
    public final String message;
    public final Vendor vendor;
    public final Throwable error;

    private SubscribeResult(SubscribeStatus status, Vendor vendor, String message, Throwable error) {
        this.status = status;
        this.vendor = vendor;
        this.message = message;
        this.error = error;
    }

    public static SubscribeResult connected() {
        return new SubscribeResult(SubscribeStatus.CONNECTED_TO_SUBSCRIBE_SERVICE, null, null, null);
    }

    public static SubscribeResult queued(String vendorQr) {
        return new SubscribeResult(SubscribeStatus.ADDED_TO_SUBSCRIBE_QUEUE, null, vendorQr, null);
    }

    public static SubscribeResult success(Vendor vendor) {
        // The vendor must be non-null, because its id is read to fill the message.
        return new SubscribeResult(SubscribeStatus.SUBSCRIBE_SUCCESS, vendor, vendor.id, null);
    }

    public static SubscribeResult failed(String vendorQr, Throwable error) {
        return new SubscribeResult(SubscribeStatus.SUBSCRIBE_ERROR, null, vendorQr, error);
    }

    public enum SubscribeStatus {
        CONNECTED_TO_SUBSCRIBE_SERVICE,
        /** Added to subscribe request queue. */
        ADDED_TO_SUBSCRIBE_QUEUE,
        SUBSCRIBE_SUCCESS,
        SUBSCRIBE_ERROR
    }
}
