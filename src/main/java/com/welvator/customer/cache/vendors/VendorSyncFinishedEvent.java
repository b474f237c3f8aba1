package com.welvator.customer.cache.vendors;

public class VendorSyncFinishedEvent {

    public final boolean success;

    /**
     * Package-private, so only this package creates these events; the value cannot change after
     * construction.
     */
    VendorSyncFinishedEvent(boolean success){
        this.success = success;
    }
}
