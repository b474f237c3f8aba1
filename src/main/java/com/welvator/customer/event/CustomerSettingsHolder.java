/*
 * Wraps one CustomerSettings value in a final public field, set once by the constructor.
 */
package com.welvator.customer.event;

import com.welvator.common.model.api.CustomerSettings;

public class CustomerSettingsHolder {
    
    public final CustomerSettings customerSettings;

    public CustomerSettingsHolder(CustomerSettings customerSettings) {
        this.customerSettings = customerSettings;
    }
}
