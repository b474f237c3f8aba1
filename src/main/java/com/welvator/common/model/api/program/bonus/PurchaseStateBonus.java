/*
 * Records how one purchase went under the bonus strategy: the bonus balance before the purchase,
 * the sum excluded from bonus accrual, the bonuses collected and spent, and the bonus settings in
 * force. The amounts are nullable Doubles, and getExclusionBonusCollectSum and getBonusesSpent
 * turn a null into 0 for arithmetic. The Parcel layout is the superclass part, then the four
 * amounts, then the settings, and the constructor reads them back in that order. deepClone shares
 * the immutable Doubles but passes the settings through DeepCopies.copyOf.
 */
package com.welvator.common.model.api.program.bonus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.PurchaseState;
import com.welvator.common.model.api.program.fixed.ProgramSettingsFixed;
import com.welvator.common.utils.AppUtils;

public class PurchaseStateBonus extends PurchaseState {
    /**
     * Null means the amount was not supplied, which writeValue and readValue keep distinct from 0.
     */
    @SerializedName("total_bonuses_before_purchase") public Double             totalBonusesBeforePurchase;
    @SerializedName("exclusion_bonus_collect_sum") public Double                exclusionBonusCollectSum;
    @SerializedName("bonuses_collected")                 public Double             bonusesCollected;
    @SerializedName("bonuses_spent")                 public Double             bonusesSpent;
    /**
     * Carried under the discount_program_settings key, the same key PurchaseStateFixed uses for
     * its own settings.
     */
    @SerializedName("discount_program_settings")           public ProgramSettingsBonus    programSettings;

    public PurchaseStateBonus() {
        super(ProgramType.BONUS_FIXED);
    }

    /**
     * Only the settings are set. All four amounts stay null until filled.
     */
    public PurchaseStateBonus(ProgramSettingsBonus programSettings) {
        this();
        this.programSettings = programSettings;
    }

    private PurchaseStateBonus(Parcel in) {
        super(in);
        // The four reads follow writeToParcel's order. Swapping any two would put values into the
        // wrong fields without raising an error.
        totalBonusesBeforePurchase   =    (Double     ) in.readValue(Double .class.getClassLoader());
        exclusionBonusCollectSum =     (Double  ) in.readValue(Double .class.getClassLoader());
        bonusesCollected              =     (Double  ) in.readValue(Double .class.getClassLoader());
        bonusesSpent                  =     (Double  ) in.readValue(Double .class.getClassLoader());
        // Reads the nested Parcelable written by writeParcelable. A settings object that was null
        // when written comes back as null.
        programSettings               = in.readParcelable(ProgramSettingsFixed.class.getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(totalBonusesBeforePurchase);
        dest.writeValue(exclusionBonusCollectSum);
        dest.writeValue(bonusesCollected);
        dest.writeValue(bonusesSpent);
        // The flags are passed through so the nested settings are written under the same flags as
        // this object.
        dest.writeParcelable(programSettings, flags);
    }

    /**
     * Синтаксический сахар - возвращает обнуленный {@link #exclusionBonusCollectSum}, если null.
     *
     * @return сумма, исключенная закупкой из образования бонусов.
     */
    public double getExclusionBonusCollectSum() {
        // Example: null gives 0.0, and 150.5 gives 150.5. Callers can subtract the result without
        // a null check.
        return exclusionBonusCollectSum != null ? exclusionBonusCollectSum : 0;
    }

    /**
     * Синтаксический сахар - возвращает обнуленный {@link #bonusesSpent}, если null.
     *
     * @return сумма бонусов, используемая для оплаты данной закупки.
     */
    public double getBonusesSpent() {
        // A purchase that spent no bonuses, or that left the field unset, yields 0.
        return bonusesSpent != null ? bonusesSpent : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final PurchaseStateBonus that = (PurchaseStateBonus) o;
        // Every field counts, the nested settings included. A null amount equals only another
        // null, never a 0.
        return  AppUtils.equalsNullSafe(this.totalBonusesBeforePurchase  , that.totalBonusesBeforePurchase  ) &&
                AppUtils.equalsNullSafe(this.exclusionBonusCollectSum, that.exclusionBonusCollectSum) &&
                AppUtils.equalsNullSafe(this.bonusesCollected             , that.bonusesCollected) &&
                AppUtils.equalsNullSafe(this.bonusesSpent                 , that.bonusesSpent) &&
                AppUtils.equalsNullSafe(this.programSettings              , that.programSettings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (totalBonusesBeforePurchase != null ? totalBonusesBeforePurchase.hashCode() : 0);
        result = 31 * result + (exclusionBonusCollectSum != null ? exclusionBonusCollectSum.hashCode() : 0);
        result = 31 * result + (bonusesCollected != null ? bonusesCollected.hashCode() : 0);
        result = 31 * result + (bonusesSpent != null ? bonusesSpent.hashCode() : 0);
        // Includes the settings hash, so it stays consistent with equals.
        result = 31 * result + (programSettings != null ? programSettings.hashCode() : 0);
        return result;
    }

    @Override
    public PurchaseStateBonus deepClone() {
        PurchaseStateBonus copy = new PurchaseStateBonus();
        copy.totalBonusesBeforePurchase = totalBonusesBeforePurchase;
        copy.exclusionBonusCollectSum = exclusionBonusCollectSum;
        copy.bonusesCollected = bonusesCollected;
        copy.bonusesSpent = bonusesSpent;
        // The settings go through DeepCopies rather than being assigned directly, as the other
        // fields are.
        copy.programSettings = (ProgramSettingsBonus) DeepCopies.copyOf(programSettings);
        return copy;
    }

    public static final Parcelable.Creator<PurchaseStateBonus> CREATOR = new Parcelable.Creator<PurchaseStateBonus>() {
        @Override
        public PurchaseStateBonus createFromParcel(Parcel source) {
            return new PurchaseStateBonus(source);
        }

        @Override
        public PurchaseStateBonus[] newArray(int size) {
            return new PurchaseStateBonus[size];
        }
    };
}
