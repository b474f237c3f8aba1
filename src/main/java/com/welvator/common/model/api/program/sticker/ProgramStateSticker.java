/*
 * Tracks a customer's progress in a sticker program: the sticker count, when the current run of
 * stickers started, a freeze time and whether the fill-profile reminder is on. Instances move
 * through Gson and Parcel like the other program state classes. getStickersExpireTime combines the
 * start time with the life interval string kept in ProgramSettingsSticker to work out when the
 * collected stickers lapse.
 */
package com.welvator.common.model.api.program.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.model.api.program.ProgramState;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.AppUtils;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

public class ProgramStateSticker extends ProgramState {

    @SerializedName("stickers_from_time") public DateTime stickersFromTime;
    public int stickers;
	@SerializedName("freeze_time") public DateTime freezeTime;
	@SerializedName("fill_profile_reminder_enabled") public boolean fillProfileReminderEnabled;

    public ProgramStateSticker() {
        super(ProgramType.STICKER);
    }

	/**
	 * Field order must mirror writeToParcel; each DateTime goes through Java serialization and the
	 * boolean is stored as an int, where 1 means true.
	 */
	private ProgramStateSticker(Parcel in) {
		super(in);
		stickers = in.readInt();
		stickersFromTime = (DateTime) in.readSerializable();
		freezeTime = (DateTime) in.readSerializable();
		fillProfileReminderEnabled = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(stickers);
		dest.writeSerializable(stickersFromTime);
		dest.writeSerializable(freezeTime);
		dest.writeInt(fillProfileReminderEnabled ? 1 : 0);
	}

	public static final Parcelable.Creator<ProgramStateSticker> CREATOR = new Parcelable.Creator<ProgramStateSticker>() {
		@Override
		public ProgramStateSticker createFromParcel(Parcel in) {
			return new ProgramStateSticker(in);
		}

		@Override
		public ProgramStateSticker[] newArray(int size) {
			return new ProgramStateSticker[size];
		}
	};

	/**
	 * Returns null when there are no stickers, no start time or no period. Only the years and
	 * months of the parsed period are added, so "P1Y6M" moves the start forward by one year and
	 * six months. A malformed string makes Joda's parser throw IllegalArgumentException.
	 */
	public DateTime getStickersExpireTime(String standartPeriod) {
		if (stickers != 0 && stickersFromTime != null && standartPeriod != null) {
			Period lifePeriod = ISOPeriodFormat.standard().parsePeriod(standartPeriod);
			return stickersFromTime
					.plusYears(lifePeriod.getYears())
					.plusMonths(lifePeriod.getMonths());
		} else {
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		ProgramStateSticker that = (ProgramStateSticker) o;
		// Integer.compare(...) == 0 here is plain int equality.
		return Integer.compare(that.stickers, stickers) == 0
				&& AppUtils.equalsNullSafe(that.stickersFromTime, stickersFromTime)
				&& AppUtils.equalsNullSafe(that.freezeTime, freezeTime)
				&& fillProfileReminderEnabled == that.fillProfileReminderEnabled;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + stickers;
		result = 31 * result + (stickersFromTime != null ? stickersFromTime.hashCode() : 0);
		result = 31 * result + (freezeTime != null ? freezeTime.hashCode() : 0);
		result = 31 * result + (fillProfileReminderEnabled ? 1 : 0);
		return result;
	}

	@Override
	public ProgramStateSticker deepClone() {
		ProgramStateSticker copy = new ProgramStateSticker();
		copy.stickers = this.stickers;
		copy.stickersFromTime = this.stickersFromTime;
		copy.freezeTime = this.freezeTime;
		copy.fillProfileReminderEnabled = this.fillProfileReminderEnabled;
		return copy;
	}
}
