/*
 * Records what the sticker program did for one purchase: the number of stickers collected, the
 * percent applied and a snapshot of the ProgramSettingsSticker in force, carried as a nested
 * Parcelable and a nested JSON object. deepClone copies that snapshot instead of sharing it, so
 * editing a clone's settings leaves the original unchanged.
 */
package com.welvator.common.model.api.program.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.PurchaseState;
import com.welvator.common.utils.AppUtils;

public class PurchaseStateSticker extends PurchaseState {

	@SerializedName("stickers_collected") public int stickersCollected;
	@SerializedName("discount_program_settings") public ProgramSettingsSticker programSettings;
	public double percent;

	public PurchaseStateSticker() {
		super(ProgramType.STICKER);
	}

	/**
	 * percent is stored as given and stickersCollected starts at 0.
	 */
	public PurchaseStateSticker(double percent, ProgramSettingsSticker programSettings) {
		this();
		this.percent = percent;
		this.programSettings = programSettings;
	}

	private PurchaseStateSticker(Parcel in) {
		super(in);
		stickersCollected = in.readInt();
		percent = in.readDouble();
		// Passing the settings class's loader lets Android find the nested CREATOR; the result is
		// null when null was written.
		programSettings = in.readParcelable(ProgramSettingsSticker.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(stickersCollected);
		dest.writeDouble(percent);
		dest.writeParcelable(programSettings, flags);
	}

	@SuppressWarnings("unused") public static final Parcelable.Creator<PurchaseStateSticker> CREATOR = new Parcelable.Creator<PurchaseStateSticker>() {
		@Override
		public PurchaseStateSticker createFromParcel(Parcel in) {
			return new PurchaseStateSticker(in);
		}

		@Override
		public PurchaseStateSticker[] newArray(int size) {
			return new PurchaseStateSticker[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		PurchaseStateSticker that = (PurchaseStateSticker) o;
		// Double.compare treats NaN as equal to itself and tells 0.0 apart from -0.0, which
		// matches the bit-based hash below.
		return Integer.compare(that.stickersCollected, stickersCollected) == 0
				&& Double.compare(that.percent, percent) == 0
				&& AppUtils.equalsNullSafe(programSettings, that.programSettings);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + stickersCollected;
		// Folds the 64 bits of percent into 32 by xoring the high half into the low half, which
		// gives the same result as Double.hashCode.
		long temp = Double.doubleToLongBits(percent);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (programSettings != null ? programSettings.hashCode() : 0);
		return result;
	}

	@Override
	public PurchaseStateSticker deepClone() {
		PurchaseStateSticker copy = new PurchaseStateSticker();

		copy.stickersCollected = this.stickersCollected;
		copy.percent = this.percent;
		// The cast is needed because DeepCopies.copyOf returns a wider type here.
		copy.programSettings = (ProgramSettingsSticker) DeepCopies.copyOf(this.programSettings);

		return copy;
	}
}
