/*
 * Describes how one purchase went in an accumulative program: the applied percent, points received
 * and their expiry, the discount value, level progress, and a snapshot of the program settings
 * used. Besides JSON and Parcel transport, equality and deep copying, it answers whether a
 * transaction sum reaches the last stage of those settings and what that stage's percent is.
 */
package com.welvator.common.model.api.program.accumulative;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.ProgramStage;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.PurchaseState;
import com.welvator.common.utils.AppUtils;

import java.util.List;

import org.joda.time.DateTime;

public class PurchaseStateAccumulative extends PurchaseState {

    public double percent;

    @SerializedName("received_points")
    public double receivedPoints;

    @SerializedName("discount_value")
    public double discountValue;

    @SerializedName("received_points_expire_time")
    public DateTime receivedPointsExpireTime;

    @SerializedName("discount_program_settings")
    public ProgramSettingsAccumulative programSettings;

    @SerializedName("is_next_level_achieved")
    public boolean isNextLevelAchieved;

    @SerializedName("achieved_percent")
    public double achievedPercent;

    @SerializedName("accumulative_points")
    public double accumulativePoints;

    public PurchaseStateAccumulative() {
        super(ProgramType.ACCUMULATIVE);
    }

    /**
     * Points, discount, level and expiry fields keep their zero, false or null defaults.
     */
    public PurchaseStateAccumulative(double percent, ProgramSettingsAccumulative settings) {
        this();
        this.percent = percent;
        this.programSettings = settings;
    }

    /**
     * Reads in writeToParcel's order, which puts receivedPoints before percent, unlike the field
     * declarations. The nested settings come last and may be null.
     */
    private PurchaseStateAccumulative(Parcel in) {
        super(in);
        receivedPoints = in.readDouble();
        percent = in.readDouble();
        discountValue = in.readDouble();
        receivedPointsExpireTime = (DateTime) in.readSerializable();
        isNextLevelAchieved = in.readInt() == 1;
        achievedPercent = in.readDouble();
        accumulativePoints = in.readDouble();
        programSettings = in.readParcelable(ProgramSettingsAccumulative.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(receivedPoints);
        dest.writeDouble(percent);
        dest.writeDouble(discountValue);
        dest.writeSerializable(receivedPointsExpireTime);
        // The boolean is stored as an int, 1 for true.
        dest.writeInt(isNextLevelAchieved ? 1 : 0);
        dest.writeDouble(achievedPercent);
        dest.writeDouble(accumulativePoints);
        dest.writeParcelable(programSettings, flags);
    }

    public static final Parcelable.Creator<PurchaseStateAccumulative> CREATOR = new Parcelable.Creator<PurchaseStateAccumulative>() {
        public PurchaseStateAccumulative createFromParcel(Parcel in) {
            return new PurchaseStateAccumulative(in);
        }

        public PurchaseStateAccumulative[] newArray(int size) {
            return new PurchaseStateAccumulative[size];
        }
    };

    /**
     * Takes the last stage in list order as the top one and checks whether its from threshold is
     * at or below transactionSum. Example: if the last stage starts at 10000, sums of 12000 and
     * 10000 give true and 9999 gives false. Missing settings or an empty or null list give false.
     */
    public boolean isProgramMaxLvl(double transactionSum) {
        List<ProgramStage> items = null;

        if (programSettings != null) {
            items = programSettings.items;
        }

        return (items != null) && (items.size() > 0) && (items.get(items.size() - 1).from <= transactionSum);
    }

    /**
     * Percent of the last stage in list order, or 0 when settings or stages are missing.
     */
    public double getProgramMaxLvlPercent() {
        List<ProgramStage> items = null;

        if (programSettings != null) {
            items = programSettings.items;
        }

        return (items != null) && (items.size() > 0) ? items.get(items.size() - 1).percent : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PurchaseStateAccumulative that = (PurchaseStateAccumulative) o;

        // Double.compare keeps equals in step with the doubleToLongBits hashing, including NaN and
        // signed zero.
        if (Double.compare(that.receivedPoints, receivedPoints) != 0) return false;
        if (Double.compare(that.percent, percent) != 0) return false;
        if (Double.compare(that.discountValue, discountValue) != 0) return false;
        if (!AppUtils.equalsNullSafe(receivedPointsExpireTime, that.receivedPointsExpireTime))
            return false;
        if (isNextLevelAchieved != that.isNextLevelAchieved) return false;
        if (Double.compare(that.achievedPercent, achievedPercent) != 0) return false;
        if (Double.compare(that.accumulativePoints, accumulativePoints) != 0) return false;
        return AppUtils.equalsNullSafe(programSettings, that.programSettings);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(receivedPoints);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(percent);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(discountValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (receivedPointsExpireTime != null ? receivedPointsExpireTime.hashCode() : 0);
        result = 31 * result + (isNextLevelAchieved ? 1 : 0);
        temp = Double.doubleToLongBits(achievedPercent);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(accumulativePoints);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (programSettings != null ? programSettings.hashCode() : 0);
        return result;
    }

    @Override
    public PurchaseStateAccumulative deepClone() {
        PurchaseStateAccumulative clone = new PurchaseStateAccumulative();
        clone.receivedPoints = receivedPoints;
        clone.percent = percent;
        clone.discountValue = discountValue;
        clone.receivedPointsExpireTime = receivedPointsExpireTime;
        clone.isNextLevelAchieved = isNextLevelAchieved;
        clone.achievedPercent = achievedPercent;
        clone.accumulativePoints = accumulativePoints;
        // Only the settings snapshot is copied deeply; the DateTime is an immutable Joda value and
        // is shared.
        clone.programSettings = (ProgramSettingsAccumulative) DeepCopies.copyOf(programSettings);
        return clone;
    }
}
