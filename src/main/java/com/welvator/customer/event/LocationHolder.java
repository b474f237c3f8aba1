/*
 * Wraps one LatLng location in a public, mutable field set at construction.
 */
package com.welvator.customer.event;

import com.google.android.gms.maps.model.LatLng;

public class LocationHolder {
    public LatLng location;

    public LocationHolder(LatLng location) {
        this.location = location;
    }
}
