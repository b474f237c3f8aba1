/*
 * Describes a country (code, calling code, phone number format, currency and name resource) that
 * is passed between components as a Parcelable. Equality and hashing depend only on code, while
 * sorting depends only on the display title, which is never parceled.
 */
package com.welvator.common.model.localization;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

public class Country implements Parcelable, Comparable<Country> {

    public String code;
    public int callingCode;

    public String phoneNumberFormat;

    public Currency currency;

    /**
     * Transient and not parceled, so title is null after a parcel round trip until set again, and
     * compareTo then orders the country first.
     */
    public transient String title;

    @StringRes
    public int nameResId;

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    private Country(Parcel source) {
        this.code = source.readString();
        this.nameResId = source.readInt();
        this.currency = source.readParcelable(Currency.class.getClassLoader());
        this.callingCode = source.readInt();
        this.phoneNumberFormat = source.readString();
    }

    public Country() {
    }

    /**
     * Placeholder with an empty code; it equals every other country whose code is also empty.
     */
    public Country(int nameResId) {
        this.code = "";
        this.nameResId = nameResId;
    }

    /**
     * Uses only code, matching equals, so two countries with the same code but different names
     * count as one in a set or map key.
     */
    @Override
    public int hashCode() {
        return code.hashCode();
    }


    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof Country && code.equals(((Country) obj).code));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeInt(this.nameResId);
        dest.writeParcelable(this.currency, flags);
        dest.writeInt(this.callingCode);
        dest.writeString(this.phoneNumberFormat);
    }

    /**
     * Orders by title and puts null titles before any non-null title. Two untitled countries
     * compare as 0 even when their codes differ, so this order does not agree with equals.
     */
    @Override
    public int compareTo(@NonNull Country another) {
        if (title == null && another.title == null) {
            return 0;
        } else if (title == null) {
            return -1;
        } else if (another.title == null) {
            return 1;
        }
        return title.compareTo(another.title);
    }
}
