/*
 * Plain public-field holders: one group nests results, address components and geometry in the
 * shape of a geocoding JSON reply, using snake_case names so reflective binding expects keys
 * spelled the same way. Geo describes a resolved place with Maps LatLng and LatLngBounds values.
 */
package com.welvator.common.utils.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class Geocoding {

    public static class GeocodingResult {
        public List<Result> results;
        public String status;
    }


    public static class Geo {
        public LatLng location;
        public LatLngBounds bounds;
        public String address;
        public String country;
        public String city;

        public Geo() {
        }

        /**
         * Leaves country and city null; they are set separately.
         */
        public Geo(LatLng location, LatLngBounds bounds, String address) {
            this.location = location;
            this.bounds = bounds;
            this.address = address;
        }
    }


    public static class Result {
        public List<AddressComponent> address_components;
        public String formatted_address;
        public Geometry geometry;
    }

    public static class AddressComponent {
        public String long_name;
        public List<String> types;
    }

    public static class Location {
        public double lat;
        public double lng;
    }

    /**
     * The northeast and southwest corners together fix a rectangle, as LatLngBounds does.
     */
    public static class Viewport {
        public Location northeast;
        public Location southwest;
    }

    public static class Geometry {
        public Location location;
        public Viewport viewport;
    }
}
