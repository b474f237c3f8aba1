/*
 * Event carrying a location and a flag marking it as cached.
 */
package com.welvator.common.event;

import com.welvator.common.model.api.Location;

public class LocationEvent {
    public final Location location;
    public final boolean cached;

    public LocationEvent(Location location, boolean cached) {
        this.location = location;
        this.cached = cached;
    }
}
