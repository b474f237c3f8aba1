/*
 * Carries a latitude and longitude pair between components through a Parcel, and lets callers
 * compare, hash and copy it by value. The parcel constructor reads the two fields in the same
 * order that writeToParcel writes them, and equals, hashCode and deepClone all use those same two
 * fields.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.copy.Copyable;
import com.welvator.common.utils.AppUtils;

/**
 * A point on the map, in degrees, as sent by the server and as kept by LocationService. Either
 * coordinate may be missing (null) in server data.
 */
public class Location implements Parcelable, Copyable<Location> {
    public Double latitude;
    public Double longitude;

    public Location(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private Location(Parcel in) {
        // readValue pairs with writeValue, which records a null as well, so a missing coordinate
        // survives the round trip; swapping these two reads would exchange latitude and longitude.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Location location = (Location) o;
        return AppUtils.equalsNullSafe(latitude, location.latitude)
                && AppUtils.equalsNullSafe(longitude, location.longitude);
    }

    @Override
    public int hashCode() {
        // A null coordinate counts as 0, so a Location with both coordinates null hashes to 31*0+0
        // = 0.
        int result = latitude != null ? latitude.hashCode() : 0;
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        return result;
    }

    /**
     * Double is immutable, so handing both references to the new object gives a copy that nothing
     * else can change.
     */
    @Override
    public Location deepClone() {
        return new Location(latitude, longitude);
    }
}
