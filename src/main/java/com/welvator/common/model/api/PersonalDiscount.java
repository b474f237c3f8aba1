/*
 * Wraps one nullable percent so that it can be passed through a Parcel, compared, hashed and
 * copied by value.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.copy.Copyable;
import com.welvator.common.utils.AppUtils;

/**
 * A customer's personal discount at a vendor; percent is null when none is set.
 */
public class PersonalDiscount implements Parcelable, Copyable<PersonalDiscount> {
    public Double percent;

    public PersonalDiscount() {
    }

    private PersonalDiscount(Parcel in) {
        // readValue matches the writeValue in writeToParcel, so a null percent comes back as null
        // rather than 0.
        percent = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(percent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonalDiscount> CREATOR = new Creator<PersonalDiscount>() {
        @Override
        public PersonalDiscount createFromParcel(Parcel in) {
            return new PersonalDiscount(in);
        }

        @Override
        public PersonalDiscount[] newArray(int size) {
            return new PersonalDiscount[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return AppUtils.equalsNullSafe(percent, ((PersonalDiscount) o).percent);
    }

    @Override
    public int hashCode() {
        // A null percent hashes to 0, which is also the hash of 0.0.
        return percent != null ? percent.hashCode() : 0;
    }

    @Override
    public PersonalDiscount deepClone() {
        PersonalDiscount copy = new PersonalDiscount();
        // Double is immutable, so sharing the reference is enough for an independent copy.
        copy.percent = percent;
        return copy;
    }
}
