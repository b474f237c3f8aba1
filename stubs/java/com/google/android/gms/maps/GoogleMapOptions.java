// Stand-in for Google Play services Maps (not served here): the starting settings of a SupportMapFragment's map.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    boolean liteMode;
    Boolean mapToolbarEnabled;
    Boolean compassEnabled;
    Boolean rotateGesturesEnabled;
    Boolean scrollGesturesEnabled;
    Boolean tiltGesturesEnabled;
    Boolean zoomGesturesEnabled;
    Boolean zoomControlsEnabled;

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions liteMode(boolean enabled) {
        // Lite mode is stored but never read, so the map stays interactive; in the library it
        // shows a static image without gestures.
        this.liteMode = enabled;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        this.rotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        this.scrollGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        this.tiltGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        this.zoomGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }

    void applyTo(UiSettings settings) {
        if (mapToolbarEnabled != null) settings.mapToolbarEnabled = mapToolbarEnabled;
        if (compassEnabled != null) settings.compassEnabled = compassEnabled;
        if (rotateGesturesEnabled != null) settings.rotateGesturesEnabled = rotateGesturesEnabled;
        if (scrollGesturesEnabled != null) settings.scrollGesturesEnabled = scrollGesturesEnabled;
        if (tiltGesturesEnabled != null) settings.tiltGesturesEnabled = tiltGesturesEnabled;
        if (zoomGesturesEnabled != null) settings.zoomGesturesEnabled = zoomGesturesEnabled;
        if (zoomControlsEnabled != null) settings.zoomControlsEnabled = zoomControlsEnabled;
    }
}
