/*
 * Holds the settings of the fixed-discount strategy: a nullable discount percent and nested
 * discount calculation settings. getPercent returns the percent and ignores both of its flags.
 * checkDefaultValues makes sure the calculation settings exist. The Parcel layout is the
 * superclass part, then the percent, then the nested settings, and the private constructor reads
 * them back in that order.
 */
package com.welvator.common.model.api.program.fixed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.CalcSettings;
import com.welvator.common.model.api.program.ProgramSettings;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.AppUtils;

/**
 * Класс настроечных параметров для стратегии фиксированной скидки
 */
public class ProgramSettingsFixed extends ProgramSettings {
    /**
     * Скидка в %.
     */
                             public Double      percent;
    /**
     * Настройки расчета скидки.
     */
    @SerializedName("discount_calc_settings") public CalcSettings calcSettings;

    public ProgramSettingsFixed() {
        // Tags the settings with ProgramType.FIXED. deepClone builds its copy through this
        // constructor.
        super(ProgramType.FIXED);
    }

    private ProgramSettingsFixed(Parcel in) {
        super(in);
        // readValue keeps a null percent as null, matching writeValue.
        percent = (Double) in.readValue(Double.class.getClassLoader());
        // A nested Parcelable that may be null. It is read right after the percent, which is where
        // writeToParcel wrote it.
        calcSettings = in.readParcelable(CalcSettings.class.getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(percent);
        dest.writeParcelable(calcSettings, flags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getPercent(boolean override, boolean zeroPercentOnOverride) {
        // Unlike the bonus settings, both flags are ignored. A percent of 15 gives 15 for any
        // flags, and null gives 0.
        return percent != null ? percent : 0D;
    }

    /**
     * When calcSettings is null, a new CalcSettings is used as constructed. checkDefaultValues
     * runs only on one that already exists.
     */
    public void checkDefaultValues() {
        if (calcSettings == null) {
            calcSettings = new CalcSettings();
        }
        else {
            calcSettings.checkDefaultValues();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final ProgramSettingsFixed that = (ProgramSettingsFixed) o;
        return  AppUtils.equalsNullSafe(this.percent     , that.percent      ) &&
                AppUtils.equalsNullSafe(this.calcSettings, that.calcSettings );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (percent      != null ?      percent.hashCode() : 0);
        result = 31 * result + (calcSettings != null ? calcSettings.hashCode() : 0);
        return result;
    }

    @Override
    public ProgramSettingsFixed deepClone() {
        ProgramSettingsFixed copy = new ProgramSettingsFixed();
        copy.percent = percent;
        // The nested settings are copied through DeepCopies rather than shared. The immutable
        // Double percent is shared.
        copy.calcSettings = DeepCopies.copyOf(calcSettings);
        return copy;
    }

    public static final Parcelable.Creator<ProgramSettingsFixed> CREATOR = new Parcelable.Creator<ProgramSettingsFixed>() {
        @Override
        public ProgramSettingsFixed createFromParcel(Parcel source) {
            return new ProgramSettingsFixed(source);
        }

        @Override
        public ProgramSettingsFixed[] newArray(int size) {
            return new ProgramSettingsFixed[size];
        }
    };
}
