/*
 * Event carrying one vendor in a final field.
 */
package com.welvator.common.event;

import com.welvator.common.model.api.Vendor;

public class VendorEvent {

    public final Vendor vendor;

    public VendorEvent(Vendor vendor) {
        this.vendor = vendor;
    }
}
