/*
 * A value object handed to ServicePointAddressViewHolder.bind(). It holds the address text, an
 * optional click callback, a divider flag and an optional location that serves as the origin for
 * the distance shown. Every field is assigned only in the constructor and read through getters.
 */
package com.welvator.common.adapter.holder;

import com.welvator.common.model.api.Location;
import com.welvator.common.utils.view.DebouncedClicks;

public class ServicePointAddressItem {
    private Location location;
    private String address;
    private DebouncedClicks.ClickCallback addressClickListener;
    private boolean dividerVisible;

    /**
     * The location comes last here, unlike the field order.
     */
    public ServicePointAddressItem(String address, DebouncedClicks.ClickCallback addressClickListener, boolean dividerVisible, Location location) {
        this.address = address;
        this.addressClickListener = addressClickListener;
        this.dividerVisible = dividerVisible;
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public  DebouncedClicks.ClickCallback getAddressClickListener() {
        return addressClickListener;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public Location getLocation() {
        return location;
    }
}
