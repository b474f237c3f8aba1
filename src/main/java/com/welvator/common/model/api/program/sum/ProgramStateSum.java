/*
 * Keeps a customer's state in a sum-type program, namely the freeze time and the fill-profile
 * reminder flag, on top of ProgramState. Instances travel through Gson and Parcel, and equals and
 * hashCode use these two fields together with the base class.
 */
package com.welvator.common.model.api.program.sum;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.model.api.program.ProgramState;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.AppUtils;

import org.joda.time.DateTime;

public class ProgramStateSum extends ProgramState {

	@SerializedName("freeze_time") public DateTime freezeTime;
	@SerializedName("fill_profile_reminder_enabled") public boolean fillProfileReminderEnabled;

	public ProgramStateSum() {
		super(ProgramType.SUM);
	}

	/**
	 * Must read in the order writeToParcel writes: the DateTime through Java serialization, then
	 * the flag as an int where 1 means true.
	 */
	private ProgramStateSum(Parcel in) {
		super(in);
		freezeTime = (DateTime) in.readSerializable();
		fillProfileReminderEnabled = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeSerializable(freezeTime);
		dest.writeInt(fillProfileReminderEnabled ? 1 : 0);
	}

	public static final Parcelable.Creator<ProgramStateSum> CREATOR = new Parcelable.Creator<ProgramStateSum>() {
		@Override
		public ProgramStateSum createFromParcel(Parcel in) {
			return new ProgramStateSum(in);
		}

		@Override
		public ProgramStateSum[] newArray(int size) {
			return new ProgramStateSum[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		ProgramStateSum that = (ProgramStateSum) o;

		return AppUtils.equalsNullSafe(that.freezeTime, freezeTime)
				&& fillProfileReminderEnabled == that.fillProfileReminderEnabled;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (freezeTime != null ? freezeTime.hashCode() : 0);
		result = 31 * result + (fillProfileReminderEnabled ? 1 : 0);
		return result;
	}

	@Override
	public ProgramStateSum deepClone() {
		// A new SUM state receives both fields; the DateTime is immutable, so sharing it is
		// enough.
		ProgramStateSum copy = new ProgramStateSum();
		copy.freezeTime = this.freezeTime;
		copy.fillProfileReminderEnabled = this.fillProfileReminderEnabled;
		return copy;
	}
}
