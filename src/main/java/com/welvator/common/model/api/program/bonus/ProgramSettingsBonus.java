/*
 * Holds the settings of the bonus strategy: a conversion percent, a maximum payment percent, a
 * bonus type and a bonus life interval, each nullable and bound to its JSON key by Gson
 * annotations. Instances cross Android components as Parcelables. writeToParcel appends these four
 * fields after the superclass part, and the private Parcel constructor reads them back in the same
 * order, so the two must always change together. getPercent reports the maximum payment percent.
 * equals, hashCode and deepClone each cover the same four fields.
 */
package com.welvator.common.model.api.program.bonus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.program.ProgramSettings;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.AppUtils;

/**
 * Класс настроечных параметров для стратегии начисления бонусов.
 */
public class ProgramSettingsBonus extends ProgramSettings {
    @SerializedName("conversion_percent")   public Double   conversionPercent;
    @SerializedName("max_payment_percent")  public Double   maxPaymentPercent;
    /**
     * May stay null when the payload has no bonus_type. checkDefaultValues then stores CURRENCY,
     * while getBonusType reports BONUS without storing anything.
     */
    @SerializedName("bonus_type")           public BonusType bonusType;
    /**
     * Passed to ProgramStateBonus.getBonusesExpireTime, which parses it as an ISO-8601 period such
     * as P1Y6M. While it is null, no expiry time is computed.
     */
    @SerializedName("bonus_life_interval")  public String bonusLifeInterval;

    /**
     * Tags the settings with ProgramType.BONUS_FIXED. deepClone builds its copy through this
     * constructor.
     */
    public ProgramSettingsBonus() {
        super(ProgramType.BONUS_FIXED);
    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order. readValue is paired with
     * writeValue so that a null Double comes back as null rather than 0.
     */
    private ProgramSettingsBonus(Parcel in) {
        super(in);
        conversionPercent  = (Double  ) in.readValue(Double  .class.getClassLoader());
        maxPaymentPercent  = (Double  ) in.readValue(Double  .class.getClassLoader());
        // The enum travels as a Serializable, so a null bonus type round-trips as null.
        bonusType          = (BonusType     ) in.readSerializable();
        bonusLifeInterval  =  in.readString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first because the Parcel constructor calls super(in) before
        // reading these fields.
        super.writeToParcel(dest, flags);
        dest.writeValue       (conversionPercent);
        dest.writeValue       (maxPaymentPercent);
        dest.writeSerializable(bonusType);
        dest.writeString      (bonusLifeInterval);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getPercent(boolean override, boolean zeroPercentOnOverride) {
        // Only override together with zeroPercentOnOverride gives 0. Every other combination
        // returns maxPaymentPercent, or 0 when it is not set.
        final double percent = (maxPaymentPercent != null) ? maxPaymentPercent : 0;
        // Example with maxPaymentPercent 30: (false, any) gives 30, (true, false) gives 30, (true,
        // true) gives 0.
        return override ? (zeroPercentOnOverride ? 0 : percent) : percent;
    }

    /**
     * Only bonusType gets a default here. The three other fields keep whatever null or value they
     * hold.
     */
    public void checkDefaultValues() {
        if (bonusType == null) {
            bonusType = BonusType.CURRENCY;
        }
    }

    /**
     * Тип бонуса; {@link BonusType#BONUS}, если не задан.
     */
    public BonusType getBonusType() {
        return (bonusType != null) ? bonusType : BonusType.BONUS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class fields must match before the fields of this class are compared.
        if (!super.equals(o)) return false;
        final ProgramSettingsBonus that = (ProgramSettingsBonus) o;
        // The enum is compared by identity, which also treats two nulls as equal.
        return  AppUtils.equalsNullSafe(this.conversionPercent, that.conversionPercent) &&
                AppUtils.equalsNullSafe(this.maxPaymentPercent, that.maxPaymentPercent) &&
                        this.bonusType == that.bonusType &&
                AppUtils.equalsNullSafe(this.bonusLifeInterval, that.bonusLifeInterval);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal objects hash alike. Keep both methods in
        // step when adding a field.
        int result = super.hashCode();
        result = 31 * result + (conversionPercent != null ? conversionPercent.hashCode() : 0);
        result = 31 * result + (maxPaymentPercent != null ? maxPaymentPercent.hashCode() : 0);
        result = 31 * result + (bonusType != null ? bonusType.hashCode() : 0);
        result = 31 * result + (bonusLifeInterval != null ? bonusLifeInterval.hashCode() : 0);
        return result;
    }

    @Override
    public ProgramSettingsBonus deepClone() {
        // Double, String and enum values are immutable, so sharing them between original and copy
        // is harmless. The copy gets its program type from the default constructor.
        ProgramSettingsBonus copy = new ProgramSettingsBonus();
        copy.conversionPercent = conversionPercent;
        copy.maxPaymentPercent = maxPaymentPercent;
        copy.bonusType = bonusType;
        copy.bonusLifeInterval = bonusLifeInterval;
        return copy;
    }

    /**
     * Android needs this static CREATOR to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator<ProgramSettingsBonus> CREATOR = new Parcelable.Creator<ProgramSettingsBonus>() {
        @Override
        public ProgramSettingsBonus createFromParcel(Parcel source) {
            return new ProgramSettingsBonus(source);
        }

        @Override
        public ProgramSettingsBonus[] newArray(int size) {
            return new ProgramSettingsBonus[size];
        }
    };
}
