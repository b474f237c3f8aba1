/*
 * Holds the two rounding choices a calculation uses, how to round and which sum to round. It
 * passes them through Gson under the serialized names, through Parcel and through deepClone. The
 * public constructor fills missing values with defaults via checkDefaultValues, and equality and
 * hashing compare both enum fields.
 */
package com.welvator.common.model.api.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.Copyable;

public class CalcSettings implements Parcelable, Copyable<CalcSettings>{

    @SerializedName("round_type") public RoundType roundType;
    @SerializedName("round_sum_type") public RoundSumType roundSumType;

    public CalcSettings() {
        checkDefaultValues();
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes, and fields come back as written, with no
     * default filling.
     */
    private CalcSettings(Parcel in) {
        roundType = (RoundType)in.readSerializable();
        roundSumType = (RoundSumType)in.readSerializable();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(roundType);
        dest.writeSerializable(roundSumType);
    }

    public static final Creator<CalcSettings> CREATOR = new Creator<CalcSettings>() {
        @Override public CalcSettings createFromParcel(Parcel in) {
            return new CalcSettings(in);
        }

        @Override public CalcSettings[] newArray(int size) {
            return new CalcSettings[size];
        }
    };

    /**
     * Replaces only the null fields, with MATH and DISCOUNT_SUM, and returns this so the call can
     * be chained.
     */
    public CalcSettings checkDefaultValues() {
        if (roundType == null) roundType = RoundType.MATH;
        if (roundSumType == null) roundSumType = RoundSumType.DISCOUNT_SUM;
        return this;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalcSettings that = (CalcSettings) o;

        if (roundType != that.roundType) return false;
        return roundSumType == that.roundSumType;

    }

    @Override public int hashCode() {
        int result = roundType != null ? roundType.hashCode() : 0;
        result = 31 * result + (roundSumType != null ? roundSumType.hashCode() : 0);
        return result;
    }

    /**
     * The new instance starts with defaults, then both fields are overwritten with this object's
     * values, nulls included; enum constants are shared, not copied.
     */
    @Override public CalcSettings deepClone() {
        CalcSettings copy = new CalcSettings();
        copy.roundType = roundType;
        copy.roundSumType = roundSumType;
        return copy;
    }
}
