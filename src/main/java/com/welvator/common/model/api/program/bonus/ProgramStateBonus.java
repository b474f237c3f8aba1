/*
 * Holds state under the bonus strategy: a bonus balance, the time from which bonuses count, a
 * freeze time and a flag for the profile reminder. writeToParcel writes these after the superclass
 * part, and the private Parcel constructor reads them back in the same order. getBonusesExpireTime
 * combines bonusFromTime with the life interval string from ProgramSettingsBonus to work out when
 * the bonuses expire.
 */
package com.welvator.common.model.api.program.bonus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.model.api.program.ProgramState;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.AppUtils;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;

/**
 * Состояние по стратегии начисления бонусов.
 */
public class ProgramStateBonus extends ProgramState {
    /**
     * A primitive, so it is 0 until set. A zero balance makes getBonusesExpireTime return null.
     */
    public double bonuses;

    @SerializedName("bonus_from_time") public DateTime bonusFromTime;
    @SerializedName("freeze_time") public DateTime freezeTime;
    @SerializedName("fill_profile_reminder_enabled") public boolean fillProfileReminderEnabled;

    public ProgramStateBonus() {
        super(ProgramType.BONUS_FIXED);
    }

    /**
     * Same as the default constructor, with the opening balance filled in.
     */
    public ProgramStateBonus(double bonuses) {
        this();
        this.bonuses = bonuses;
    }

    private ProgramStateBonus(Parcel in) {
        super(in);
        this.bonuses = in.readDouble();
        // DateTime is Serializable, so a null time round-trips as null.
        this.bonusFromTime = (DateTime) in.readSerializable();
        this.freezeTime = (DateTime) in.readSerializable();
        // The boolean is stored as 1 or 0. Any other int would read back as false.
        this.fillProfileReminderEnabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.bonuses);
        dest.writeSerializable(this.bonusFromTime);
        dest.writeSerializable(this.freezeTime);
        dest.writeInt(this.fillProfileReminderEnabled ? 1 : 0);
    }

    /**
     * Returns null when the balance is 0 or either input is missing. Only the years and months of
     * the period are added: P1Y2M10D moves bonusFromTime forward one year and two months, and the
     * ten days are dropped. A malformed interval makes Joda's parser throw
     * IllegalArgumentException.
     */
    public DateTime getBonusesExpireTime(String bonusLifeInterval) {
        if (bonuses == 0 || bonusFromTime == null || bonusLifeInterval == null) {
            return null;
        }
        PeriodFormatter format = ISOPeriodFormat.standard();
        Period period = format.parsePeriod(bonusLifeInterval);
        return bonusFromTime.plusYears(period.getYears()).plusMonths(period.getMonths());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ProgramStateBonus that = (ProgramStateBonus) o;
        // Double.compare treats NaN as equal to itself and tells 0.0 from -0.0. This matches the
        // doubleToLongBits bits used in hashCode.
        return Double.compare(that.bonuses, bonuses) == 0 &&
                    AppUtils.equalsNullSafe(that.bonusFromTime, bonusFromTime) &&
                    AppUtils.equalsNullSafe(that.freezeTime, freezeTime) &&
                       that.fillProfileReminderEnabled == fillProfileReminderEnabled;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(bonuses);
        // Folds the 64 bits of the double into 32, the way Double.hashCode does.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (bonusFromTime != null ? bonusFromTime.hashCode() : 0);
        result = 31 * result + (freezeTime != null ? freezeTime.hashCode() : 0);
        result = 31 * result + (fillProfileReminderEnabled ? 1 : 0);
        return result;
    }

    @Override
    public ProgramStateBonus deepClone() {
        // Joda DateTime is immutable, so the copy can share both time references.
        ProgramStateBonus copy = new ProgramStateBonus();
        copy.bonuses = bonuses;
        copy.bonusFromTime = bonusFromTime;
        copy.freezeTime = freezeTime;
        copy.fillProfileReminderEnabled = fillProfileReminderEnabled;
        return copy;
    }

    public static final Parcelable.Creator<ProgramStateBonus> CREATOR = new Parcelable.Creator<ProgramStateBonus>() {
        @Override
        public ProgramStateBonus createFromParcel(Parcel in) {
            return new ProgramStateBonus(in);
        }

        @Override
        public ProgramStateBonus[] newArray(int size) {
            return new ProgramStateBonus[size];
        }
    };
}
