package com.welvator.customer.cache.vendors;

public class VendorsFlag {

    public final boolean enabled;

    /**
     * Package-private, so only this package creates flags; the value cannot change after
     * construction.
     */
    VendorsFlag(boolean enabled){
        this.enabled = enabled;
    }
}
