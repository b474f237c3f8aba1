/*
 * Records what a sum program did for one purchase: the percent applied, a discountValue and a
 * snapshot of the ProgramSettingsSum that was used. Serialization goes through Gson and Parcel
 * with the settings nested as a Parcelable. deepClone copies that snapshot through DeepCopies
 * instead of sharing it.
 */
package com.welvator.common.model.api.program.sum;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.PurchaseState;
import com.welvator.common.utils.AppUtils;

public class PurchaseStateSum extends PurchaseState {

	public double percent;
	@SerializedName("discount_value") public double discountValue;
	@SerializedName("discount_program_settings") public ProgramSettingsSum programSettings;

	public PurchaseStateSum() {
		super(ProgramType.SUM);
	}

	/**
	 * discountValue is left at 0 by this constructor.
	 */
	public PurchaseStateSum(double percent, ProgramSettingsSum programSettings) {
		this();
		this.percent = percent;
		this.programSettings = programSettings;
	}

	/**
	 * Reads percent, discountValue and the settings in the order writeToParcel writes them; both
	 * values are raw doubles, so swapping the two reads would silently exchange them.
	 */
	private PurchaseStateSum(Parcel in) {
		super(in);
		percent = in.readDouble();
		discountValue = in.readDouble();
		programSettings = in.readParcelable(ProgramSettingsSum.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeDouble(percent);
		dest.writeDouble(discountValue);
		dest.writeParcelable(programSettings, flags);
	}

	public static final Parcelable.Creator<PurchaseStateSum> CREATOR = new Parcelable.Creator<PurchaseStateSum>() {
		@Override
		public PurchaseStateSum createFromParcel(Parcel in) {
			return new PurchaseStateSum(in);
		}

		@Override
		public PurchaseStateSum[] newArray(int size) {
			return new PurchaseStateSum[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		PurchaseStateSum that = (PurchaseStateSum) o;
		// Double.compare keeps NaN equal to itself and 0.0 apart from -0.0, consistent with the
		// doubleToLongBits hash below.
		return Double.compare(that.percent, percent) == 0
				&& Double.compare(that.discountValue, discountValue) == 0
				&& AppUtils.equalsNullSafe(programSettings, that.programSettings);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Each double is folded to 32 bits by xoring its high and low halves, which gives the same
		// result as Double.hashCode.
		long temp = Double.doubleToLongBits(percent);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(discountValue);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (programSettings != null ? programSettings.hashCode() : 0);
		return result;
	}

	@Override
	public PurchaseStateSum deepClone() {
		PurchaseStateSum copy = new PurchaseStateSum();
		copy.percent = this.percent;
		copy.discountValue = this.discountValue;
		copy.programSettings = (ProgramSettingsSum) DeepCopies.copyOf(this.programSettings);
		return copy;
	}
}
