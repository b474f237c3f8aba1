// Stand-in for Google Play services Maps (not served here): camera moves in Web Mercator terms (256 dp world tile at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * These factories work here before any map exists, whereas the library throws until Maps is
     * initialized, for example by getMapAsync or MapsInitializer.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(c.target, c.zoom - 1f, c.tilt, c.bearing);
        });
    }

    /**
     * Centres the bounds and picks the largest zoom at which they fit inside the map less the
     * padding on each side. Like the library, throws IllegalStateException while the map has no size.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            int width = map.getViewWidth() - map.paddingLeft - map.paddingRight - 2 * padding;
            int height = map.getViewHeight() - map.paddingTop - map.paddingBottom - 2 * padding;
            if (map.getViewWidth() <= 0 || map.getViewHeight() <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            float density = map.getDensity();
            double widthDp = Math.max(1, width) / density;
            double heightDp = Math.max(1, height) / density;

            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) {
                lngSpan += 360.0;
            }
            double lngFraction = lngSpan / 360.0;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);

            double zoomX = lngFraction > 0 ? log2(widthDp / 256.0 / lngFraction) : GoogleMap.MAX_ZOOM;
            double zoomY = latFraction > 0 ? log2(heightDp / 256.0 / latFraction) : GoogleMap.MAX_ZOOM;
            float zoom = (float) Math.min(Math.min(zoomX, zoomY), GoogleMap.MAX_ZOOM);
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(bounds.getCenter(), zoom, c.tilt, c.bearing);
        });
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
