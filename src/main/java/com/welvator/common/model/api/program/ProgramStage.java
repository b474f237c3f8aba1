/*
 * One step of a stepped percent rule, where a percent applies from a threshold value. Both values
 * are nullable Doubles: the getters read null as 0, sorting uses only from with null thresholds
 * first, and equality and hashing use both fields. Parcel writing keeps nulls through writeValue.
 */
package com.welvator.common.model.api.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.copy.Copyable;
import com.welvator.common.utils.AppUtils;

public class ProgramStage implements Parcelable, Copyable<ProgramStage>, Comparable<ProgramStage> {

    public Double from;
    public Double percent;

    public ProgramStage() {
    }

    public ProgramStage(Double from, Double percent) {
        this.from = from;
        this.percent = percent;
    }


    private ProgramStage(Parcel in) {
        from = (Double) in.readValue(Double.class.getClassLoader());
        percent = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(from);
        dest.writeValue(percent);
    }

    public static final Creator<ProgramStage> CREATOR = new Creator<ProgramStage>() {
        @Override
        public ProgramStage createFromParcel(Parcel in) {
            return new ProgramStage(in);
        }

        @Override
        public ProgramStage[] newArray(int size) {
            return new ProgramStage[size];
        }
    };

    /**
     * Null reads as 0, so a stage with no threshold starts at 0.
     */
    public double getFrom() {
        return from != null ? from : 0;
    }

    public double getPercent() {
        return percent != null ? percent : 0;
    }

    /**
     * With from 1000.0 and percent 5.0 this gives "5.0% from 1000.0".
     */
    @Override public String toString() {
        return getPercent() + "% from " + getFrom();
    }

    /**
     * Orders by from alone, so stages 500/5 and 500/7 compare as 0 although equals treats them as
     * different; stages with from null, 500 and 1000 sort in that order.
     */
    @Override public int compareTo(ProgramStage another) {
        if (from == null && another.from == null) return 0;
        if (from == null) return -1;
        if (another.from == null) return 1;
        return from.compareTo(another.from);
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProgramStage that = (ProgramStage) o;
        if (!AppUtils.equalsNullSafe(from, that.from)) return false;
        return AppUtils.equalsNullSafe(percent, that.percent);
    }

    @Override public int hashCode() {
        int result = from != null ? from.hashCode() : 0;
        result = 31 * result + (percent != null ? percent.hashCode() : 0);
        return result;
    }

    /**
     * Double values are immutable, so passing the same boxed values yields an independent copy.
     */
    @Override public ProgramStage deepClone() {
        return new ProgramStage(from, percent);
    }
}
