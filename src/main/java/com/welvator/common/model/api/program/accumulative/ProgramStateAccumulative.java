/*
 * Carries a member's current standing in an accumulative program: the points balance, when and how
 * many points expire next, and whether a profile-completion reminder is on. It is built by Gson
 * from JSON or from a Parcel, and its equality, hashing and copy method cover the same four fields
 * on top of the superclass.
 */
package com.welvator.common.model.api.program.accumulative;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.model.api.program.ProgramState;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.AppUtils;

import org.joda.time.DateTime;

public class ProgramStateAccumulative extends ProgramState {

    @SerializedName("accumulative_points")
    public double accumulativePoints;

    @SerializedName("nearest_expired_points_time")
    public DateTime nearestExpiredPointsTime;

    @SerializedName("nearest_expired_points_value")
    public double nearestExpiredPointsValue;

    @SerializedName("fill_profile_reminder_enabled")
    public boolean fillProfileReminderEnabled;

    public ProgramStateAccumulative() {
        super(ProgramType.ACCUMULATIVE);
    }

    /**
     * For a state known only by its balance; the expiry time stays null, the expiring value 0 and
     * the flag false.
     */
    public ProgramStateAccumulative(double accumulativePoints) {
        this();
        this.accumulativePoints = accumulativePoints;
    }

    /**
     * Field order must match writeToParcel. The boolean travels as an int, with 1 meaning true.
     */
    public ProgramStateAccumulative(Parcel in) {
        super(in);
        accumulativePoints = in.readDouble();
        nearestExpiredPointsTime = (DateTime) in.readSerializable();
        nearestExpiredPointsValue = in.readDouble();
        fillProfileReminderEnabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(accumulativePoints);
        // The time goes through Serializable, so a null time is written and read back as null.
        dest.writeSerializable(nearestExpiredPointsTime);
        dest.writeDouble(nearestExpiredPointsValue);
        dest.writeInt(fillProfileReminderEnabled ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProgramStateAccumulative that = (ProgramStateAccumulative) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0. This
        // matches the doubleToLongBits hashing below, so equal objects hash alike.
        if (Double.compare(that.accumulativePoints, accumulativePoints) != 0) return false;
        if (!AppUtils.equalsNullSafe(that.nearestExpiredPointsTime, nearestExpiredPointsTime))
            return false;
        if (Double.compare(that.nearestExpiredPointsValue, nearestExpiredPointsValue) != 0)
            return false;
        return fillProfileReminderEnabled == that.fillProfileReminderEnabled;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(accumulativePoints);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (nearestExpiredPointsTime != null ? nearestExpiredPointsTime.hashCode() : 0);
        temp = Double.doubleToLongBits(nearestExpiredPointsValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (fillProfileReminderEnabled ? 1 : 0);
        return result;
    }

    /**
     * Sets only the fields declared in this class. Joda DateTime is immutable, so sharing the
     * reference leaves the two objects independent.
     */
    @Override
    public ProgramStateAccumulative deepClone() {
        ProgramStateAccumulative clone = new ProgramStateAccumulative();
        clone.accumulativePoints = accumulativePoints;
        clone.nearestExpiredPointsTime = nearestExpiredPointsTime;
        clone.nearestExpiredPointsValue = nearestExpiredPointsValue;
        clone.fillProfileReminderEnabled = fillProfileReminderEnabled;
        return clone;
    }

    public static final Parcelable.Creator<ProgramStateAccumulative> CREATOR = new Parcelable.Creator<ProgramStateAccumulative>() {
        @Override
        public ProgramStateAccumulative createFromParcel(Parcel in) {
            return new ProgramStateAccumulative(in);
        }

        @Override
        public ProgramStateAccumulative[] newArray(int size) {
            return new ProgramStateAccumulative[size];
        }
    };
}
