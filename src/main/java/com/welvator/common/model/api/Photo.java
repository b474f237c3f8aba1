/*
 * Holds a photo's id and a map from size key to url, passes both through a Parcel with
 * ParcelUtils, and looks up urls by Size. equals and hashCode cover both fields. deepClone passes
 * the map through DeepCopies.copyOf and shares the immutable id string.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.copy.Copyable;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.ParcelUtils;

import java.util.Map;

/**
 * A photo as sent by the server: its id and one url per size, keyed by Size.name.
 */
public class Photo implements Parcelable, Copyable<Photo> {

    public enum Size {
        SMALL("small"),
        MEDIUM("medium"),
        ORIGINAL("original");

        /**
         * This is the key into urls: for MEDIUM it is "medium", not the constant's name()
         * "MEDIUM".
         */
        public final String name;

        Size(String name) {
            this.name = name;
        }
    }

    public String id;
    public Map<String, String> urls;

    public Photo() {
    }

    private Photo(Parcel in) {
        id = in.readString();
        // Reads in the same order that writeToParcel writes, id first and then the map.
        urls = ParcelUtils.readStringMap(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        ParcelUtils.writeStringMap(dest, urls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public String getPhotoUrl(Size size) {
        // Returns null both when no map was received and when the size has no entry; size itself
        // must not be null, or size.name throws.
        return urls != null ? urls.get(size.name) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Photo photo = (Photo) o;
        return AppUtils.equalsNullSafe(id, photo.id) && AppUtils.equalsNullSafe(urls, photo.urls);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (urls != null ? urls.hashCode() : 0);
        return result;
    }

    @Override
    public Photo deepClone() {
        Photo copy = new Photo();
        copy.id = id;
        copy.urls = DeepCopies.copyOf(urls);
        return copy;
    }
}
