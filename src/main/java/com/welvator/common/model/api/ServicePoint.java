/*
 * Holds one service point: its address, map location, weekly opening hours, photos and contacts,
 * filled by Gson and moved between components through an Android Parcel. Static helpers turn the
 * weekly timetable into a short "everyday" or "today" label, and sort a list by distance from a
 * given position. distance is only set by calculateDistance, which sortByDistance calls on every
 * element before sorting. vendor and distance are transient, and no method here parcels, compares
 * or clones them.
 */
package com.welvator.common.model.api;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.SphericalUtil;
import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.copy.Copyable;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.ParcelUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class ServicePoint implements Parcelable, Copyable<ServicePoint> {
    public String id;
    public String name;
    /**
     * Read by formatWorkTime as seven rows starting with Monday. Each row holds opening and
     * closing hours as whole numbers; {0,0} means closed and {0,24} means open all day.
     */
    public int[][] timetable;
    public String site;
    public String description;
    public String country;
    public String city;
    public String address;
    public Location location;
    @SerializedName("creation_time")
    public DateTime creationTime;
    public List<Photo> photos;
    public List<Contact> contacts;

    /**
     * Gson skips transient fields. These two are also left out of the parcel, equals, hashCode and
     * deepClone, so after any of these round trips they are null.
     */
    public transient Vendor vendor;
    public transient Double distance;

    public ServicePoint() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the order must stay in step on
     * both sides.
     */
    protected ServicePoint(Parcel in) {
        id = in.readString();
        name = in.readString();
        timetable = ParcelUtils.readIntMatrix(in);
        site = in.readString();
        description = in.readString();
        country = in.readString();
        city = in.readString();
        address = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
        creationTime = (DateTime) in.readSerializable();
        photos = in.createTypedArrayList(Photo.CREATOR);
        contacts = in.createTypedArrayList(Contact.CREATOR);
    }

    public static final Creator<ServicePoint> CREATOR = new Creator<ServicePoint>() {
        @Override
        public ServicePoint createFromParcel(Parcel in) {
            return new ServicePoint(in);
        }

        @Override
        public ServicePoint[] newArray(int size) {
            return new ServicePoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        ParcelUtils.writeIntMatrix(dest, timetable);
        dest.writeString(site);
        dest.writeString(description);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeParcelable(location, flags);
        dest.writeSerializable(creationTime);
        dest.writeTypedList(photos);
        dest.writeTypedList(contacts);
    }

    public enum Type {
        @SerializedName("online")
        ONLINE,
        @SerializedName("offline")
        OFFLINE
    }

    /**
     * Returns an empty string unless there are exactly seven rows. If every day has Monday's
     * hours, the result is the everyday label plus one range, e.g. all {9,18} gives "…, 09:00 –
     * 18:00". The everyday branch does not check for closed or all-day rows, so seven {0,24} rows
     * print "00:00 – 24:00". Otherwise only today's row is described.
     */
    public static String formatWorkTime(int[][] timetable) {
        if (timetable == null || timetable.length != DateTimeConstants.DAYS_PER_WEEK)
            return "";

        int[] mondayHours = timetable[0];
        boolean everyday = true;
        for (int index = 1; index < DateTimeConstants.DAYS_PER_WEEK; ++index) {
            if (mondayHours[0] != timetable[index][0] || mondayHours[1] != timetable[index][1]) {
                everyday = false;
                break;
            }
        }

        Resources resources = AppComponent.getInstance().getResources();
        if (everyday) {
            return resources.getString(R.string.common_everyday) + ", " + formatWorkTime(mondayHours);
        }

        // Joda's getDayOfWeek runs from 1 for Monday to 7 for Sunday, so subtracting one picks the
        // matching Monday-first row, using the device's default zone.
        int[] todayHours = timetable[DateTime.now().getDayOfWeek()-1];
        if (todayHours[0] == 0 && todayHours[1] == 0) {
            return resources.getString(R.string.common_today) + " " + resources.getString(R.string.common_closed).toLowerCase(Locale.getDefault());
        }

        if (todayHours[0] == 0 && todayHours[1] == 24) {
            return resources.getString(R.string.common_today) + " " + resources.getString(R.string.common_24_7);
        }

        return resources.getString(R.string.common_today) + " " + formatWorkTime(todayHours);
    }

    private static String formatWorkTime(int[] time) {
        // Prints hours only, with minutes always ":00"; {9,18} becomes "09:00 – 18:00".
        return String.format(Locale.getDefault(), "%02d:00 – %02d:00", time[0], time[1]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServicePoint that = (ServicePoint) o;
        // Arrays.deepEquals compares the matrix contents, because plain array equality would only
        // match the same array instance.
        return AppUtils.equalsNullSafe(id, that.id) &&
                AppUtils.equalsNullSafe(name, that.name) &&
                Arrays.deepEquals(timetable, that.timetable) &&
                AppUtils.equalsNullSafe(site, that.site) &&
                AppUtils.equalsNullSafe(description, that.description) &&
                AppUtils.equalsNullSafe(country, that.country) &&
                AppUtils.equalsNullSafe(city, that.city) &&
                AppUtils.equalsNullSafe(address, that.address) &&
                AppUtils.equalsNullSafe(location, that.location) &&
                AppUtils.equalsNullSafe(creationTime, that.creationTime) &&
                AppUtils.equalsNullSafe((Object) photos, (Object) that.photos) &&
                AppUtils.equalsNullSafe((Object) contacts, (Object) that.contacts);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // deepHashCode hashes the matrix by content, to agree with the deepEquals check in equals.
        result = 31 * result + Arrays.deepHashCode(timetable);
        result = 31 * result + (site != null ? site.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (creationTime != null ? creationTime.hashCode() : 0);
        result = 31 * result + (photos != null ? photos.hashCode() : 0);
        result = 31 * result + (contacts != null ? contacts.hashCode() : 0);
        return result;
    }

    @Override
    public ServicePoint deepClone() {
        ServicePoint clone = new ServicePoint();
        clone.id = this.id;
        clone.name = this.name;
        clone.timetable = DeepCopies.copyOf(this.timetable);
        clone.site = this.site;
        clone.description = this.description;
        clone.country = this.country;
        clone.city = this.city;
        clone.address = this.address;
        clone.location = DeepCopies.copyOf(this.location);
        clone.creationTime = this.creationTime;
        clone.photos = DeepCopies.copyOf(this.photos);
        clone.contacts = DeepCopies.copyOf(this.contacts);
        return clone;
    }

    /**
     * Sets distance to the spherical distance in metres between the given position and this point.
     * If the position, the location or either coordinate is missing, it stores null, so no stale
     * value from an earlier position survives.
     */
    public void calculateDistance(LatLng currentLatLng) {
        if (currentLatLng == null || this.location == null || this.location.latitude == null || this.location.longitude == null) {
            this.distance = null;
            return;
        }
        this.distance = SphericalUtil.computeDistanceBetween(currentLatLng, new LatLng(this.location.latitude, this.location.longitude));
    }

    /**
     * Points without a distance sort after all measured ones. Example: distances [null, 300, 120]
     * sort to [120, 300, null].
     */
    private static Comparator<ServicePoint> DISTANCE_COMPARATOR = (o1, o2) -> {
        if (o1.distance == null && o2.distance == null) return 0;
        if (o1.distance == null) return 1;
        if (o2 == null || o2.distance == null) return -1;
        return Double.compare(o1.distance, o2.distance);
    };

    /**
     * Null names go last. String.compareTo is case-sensitive by code point, so "Zeta" sorts before
     * "alpha".
     */
    public static Comparator<ServicePoint> NAME_COMPARATOR = (o1, o2) -> {
        if (o1.name == null && o2.name == null) return 0;
        if (o1.name == null) return 1;
        if (o2 == null || o2.name == null) return -1;
        return o1.name.compareTo(o2.name);
    };
    /**
     * Sorts the given list in place, so it must be mutable. It does nothing when the position or
     * the list is null, leaving the order and old distances untouched. Every distance is
     * recomputed first so that the comparator sees values for the current position.
     */
    public static void sortByDistance(List<ServicePoint> sites, LatLng currentLatLng) {
        if (currentLatLng == null || sites == null)
            return;

        for (ServicePoint ss : sites) {
            ss.calculateDistance(currentLatLng);
        }

        Collections.sort(sites, DISTANCE_COMPARATOR);
    }
}
