/*
 * Configures a sum-type program as a list of stages, each carrying a percent, plus calculation
 * settings. sortItems puts the stages in ProgramStage's natural order, after which getMinLvl and
 * getMaxLvl read the percent of the first and last stage, and getPercent picks one of the two.
 * checkDefaultValues fills in a null list or null settings after Gson or Parcel has built the
 * object.
 */
package com.welvator.common.model.api.program.sum;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.CalcSettings;
import com.welvator.common.model.api.program.ProgramSettings;
import com.welvator.common.model.api.program.ProgramStage;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgramSettingsSum extends ProgramSettings {

	public List<ProgramStage> items;
	@SerializedName("discount_calc_settings") public CalcSettings calcSettings;

	public ProgramSettingsSum() {
		super(ProgramType.SUM);
	}

	private ProgramSettingsSum(Parcel in) {
		super(in);
		// writeTypedList writes -1 for a null list and createTypedArrayList turns that back into
		// null, so a null items list survives the round trip.
		items = in.createTypedArrayList(ProgramStage.CREATOR);
		calcSettings = in.readParcelable(CalcSettings.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(items);
		dest.writeParcelable(calcSettings, flags);
	}

	public static final Parcelable.Creator<ProgramSettingsSum> CREATOR = new Parcelable.Creator<ProgramSettingsSum>() {
		@Override
		public ProgramSettingsSum createFromParcel(Parcel in) {
			return new ProgramSettingsSum(in);
		}

		@Override
		public ProgramSettingsSum[] newArray(int size) {
			return new ProgramSettingsSum[size];
		}
	};

	@Override
	public double getPercent(boolean iAmShop, boolean watchCurrentPurchasesByCustomerInPrice1Plan) {
		if (iAmShop) {
			return watchCurrentPurchasesByCustomerInPrice1Plan ?
					getMinLvl() : getMaxLvl();
		} else {
			return getMaxLvl();
		}
	}

	/**
	 * A null list becomes one stage at 0 percent, but an empty list is kept as it is; existing
	 * calcSettings get their own defaults applied.
	 */
	public void checkDefaultValues() {
		if (items == null) {
			items = new ArrayList<>();
			items.add(new ProgramStage(0.0, null));
		}
		if (calcSettings == null) {
			calcSettings = new CalcSettings();
		} else {
			calcSettings.checkDefaultValues();
		}
	}

	public void sortItems() {
		// Lists with 0 or 1 entries are already in order.
		if (items == null || items.size() < 2) return;
		Collections.sort(items);
	}

	public double getMinLvl() {
		// Returns 0 when the list is null or empty.
		return items != null && items.size() > 0 ? items.get(0).percent : 0;
	}

	public double getMaxLvl() {
		return items != null && items.size() > 0 ? items.get(items.size() - 1).percent : 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		ProgramSettingsSum that = (ProgramSettingsSum) o;
		return AppUtils.equalsNullSafe((Object) items, (Object) that.items)
				&& AppUtils.equalsNullSafe(calcSettings, that.calcSettings);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (items != null ? items.hashCode() : 0);
		result = 31 * result + (calcSettings != null ? calcSettings.hashCode() : 0);
		return result;
	}

	@Override
	public ProgramSettingsSum deepClone() {
		ProgramSettingsSum copy = new ProgramSettingsSum();
		// Stages and settings are copied through DeepCopies, so the clone's list can be changed
		// without touching this one.
		copy.items = DeepCopies.copyOf(this.items);
		copy.calcSettings = DeepCopies.copyOf(this.calcSettings);
		return copy;
	}
}
