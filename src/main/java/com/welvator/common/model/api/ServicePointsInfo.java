/*
 * Summarises a set of service points: a count plus two timetable matrices read from the
 * "timetable_last" and "timetable_summary" keys. It travels through a Parcel, compares by content
 * and copies through DeepCopies.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.Copyable;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.utils.ParcelUtils;

import java.util.Arrays;

public class ServicePointsInfo implements Parcelable, Copyable<ServicePointsInfo> {

    public int count;

    @SerializedName("timetable_last")
    public int[][] timetableLast;

    @SerializedName("timetable_summary")
    public int[][] timetableSummary;

    public ServicePointsInfo() {
    }

    /**
     * The count and then both matrices are read in the same order writeToParcel writes them.
     */
    private ServicePointsInfo(Parcel in) {
        count = in.readInt();
        timetableLast = ParcelUtils.readIntMatrix(in);
        timetableSummary = ParcelUtils.readIntMatrix(in);
    }

    public static final Creator<ServicePointsInfo> CREATOR = new Creator<ServicePointsInfo>() {
        @Override
        public ServicePointsInfo createFromParcel(Parcel in) {
            return new ServicePointsInfo(in);
        }

        @Override
        public ServicePointsInfo[] newArray(int size) {
            return new ServicePointsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        ParcelUtils.writeIntMatrix(dest, timetableLast);
        ParcelUtils.writeIntMatrix(dest, timetableSummary);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so an instance of a subclass can compare
        // equal to this one.
        if (!(o instanceof ServicePointsInfo)) return false;

        ServicePointsInfo that = (ServicePointsInfo) o;

        // The matrices are compared by content through deepEquals, and hashCode matches this with
        // deepHashCode.
        return count == that.count &&
                Arrays.deepEquals(timetableLast, that.timetableLast) &&
                Arrays.deepEquals(timetableSummary, that.timetableSummary);
    }

    @Override
    public int hashCode() {
        int result = count;
        result = 31 * result + Arrays.deepHashCode(timetableLast);
        result = 31 * result + Arrays.deepHashCode(timetableSummary);
        return result;
    }

    @Override
    public ServicePointsInfo deepClone() {
        ServicePointsInfo servicePointsInfo = new ServicePointsInfo();
        servicePointsInfo.count = count;
        servicePointsInfo.timetableLast = DeepCopies.copyOf(timetableLast);
        servicePointsInfo.timetableSummary = DeepCopies.copyOf(timetableSummary);
        return servicePointsInfo;
    }
}
