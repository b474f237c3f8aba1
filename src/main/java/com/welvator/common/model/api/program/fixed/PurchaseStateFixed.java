/*
 * Records the fixed-strategy result for one purchase: the percent applied, the discount value and
 * the fixed settings in force. Both numbers are primitives, so a missing value reads as 0 and
 * cannot be told apart from a real zero. The Parcel layout is the superclass part, then the
 * percent, the discount value and the settings, and the private constructor reads them back in
 * that order. deepClone passes the settings through DeepCopies.copyOf.
 */
package com.welvator.common.model.api.program.fixed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.PurchaseState;
import com.welvator.common.utils.AppUtils;

/**
 * Состояние стратегии для данной закупки.
 */
public class PurchaseStateFixed extends PurchaseState {
              public double                 percent;
    @SerializedName("discount_value")        public double                           discountValue;
    /**
     * Shares the discount_program_settings key with PurchaseStateBonus, but here it holds
     * fixed-strategy settings.
     */
    @SerializedName("discount_program_settings") public ProgramSettingsFixed programSettings;

    public PurchaseStateFixed() {
        super(ProgramType.FIXED);
    }

    /**
     * discountValue is left at 0 here and must be set separately.
     */
    public PurchaseStateFixed(double percent, ProgramSettingsFixed programSettings) {
        this();
        this.percent = percent;
        this.programSettings = programSettings;
    }

    private PurchaseStateFixed(Parcel in) {
        super(in);
        this.percent  = in.readDouble();
        this.discountValue  = in.readDouble();
        // Read last, as writeToParcel writes it last. Null settings come back as null.
        this.programSettings  = in.readParcelable(ProgramSettingsFixed.class.getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.percent);
        dest.writeDouble(this.discountValue);
        dest.writeParcelable(this.programSettings, flags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        PurchaseStateFixed that = (PurchaseStateFixed) o;
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, matching the
        // doubleToLongBits hashing below.
        return Double.compare(that.percent, percent) == 0 &&
               Double.compare(that.discountValue, discountValue) == 0 &&
               AppUtils.equalsNullSafe(programSettings, that.programSettings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(percent);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(discountValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Null settings add 0, in step with the null-tolerant comparison in equals.
        result = 31 * result + (programSettings != null ? programSettings.hashCode() : 0);
        return result;
    }

    @Override
    public PurchaseStateFixed deepClone() {
        PurchaseStateFixed copy = new PurchaseStateFixed();
        copy.percent = percent;
        copy.discountValue = discountValue;
        // The settings are copied through DeepCopies instead of sharing the reference.
        copy.programSettings = (ProgramSettingsFixed) DeepCopies.copyOf(programSettings);
        return copy;
    }

    public static final Parcelable.Creator<PurchaseStateFixed> CREATOR = new Parcelable.Creator<PurchaseStateFixed>() {
        @Override
        public PurchaseStateFixed createFromParcel(Parcel in) {
            return new PurchaseStateFixed(in);
        }

        @Override
        public PurchaseStateFixed[] newArray(int size) {
            return new PurchaseStateFixed[size];
        }
    };
}
