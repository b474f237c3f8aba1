/*
 * Holds one customer's enrolment in a discount program, as received through Gson, and derives
 * display values from it. The program type comes from the program when present, otherwise from the
 * state, and that type decides which concrete settings and state subclasses the other methods cast
 * to. getPercent and getMotivationText both go through isFillProfileReminderEnabled.
 * getMotivationText also calls getFullfilledPercent, which reads settings stages or the
 * accumulated points. The object moves between components as a Parcel, and deepClone gives callers
 * an independent copy of the nested state and program.
 */
package com.welvator.common.model.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.copy.Copyable;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.api.program.ProgramStage;
import com.welvator.common.model.api.program.ProgramState;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.accumulative.ProgramSettingsAccumulative;
import com.welvator.common.model.api.program.accumulative.ProgramStateAccumulative;
import com.welvator.common.model.api.program.bonus.ProgramSettingsBonus;
import com.welvator.common.model.api.program.sum.ProgramSettingsSum;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.currency.MoneyFormat;

import org.joda.time.DateTime;

public class CustomerProgram implements Parcelable, Copyable<CustomerProgram> {

    public String id;

    @SerializedName("customer_discount")
    public double customerDiscount;

    @SerializedName("state")
    public ProgramState state;

    @SerializedName("discount_program")
    public Program program;

    @SerializedName("purchase_version_token")
    public String purchaseVersionToken;

    @SerializedName("creation_time")
    public DateTime creationTime;

    public CustomerProgram() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected CustomerProgram(Parcel in) {
        id = in.readString();
        customerDiscount = in.readDouble();
        state = in.readParcelable(ProgramState.class.getClassLoader());
        program = in.readParcelable(Program.class.getClassLoader());
        purchaseVersionToken = in.readString();
        creationTime = (DateTime) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(customerDiscount);
        dest.writeParcelable(state, flags);
        dest.writeParcelable(program, flags);
        dest.writeString(purchaseVersionToken);
        dest.writeSerializable(creationTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prefers the program's own type and falls back to the type stored in the state; returns null
     * when both are absent.
     */
    public ProgramType getType() {
        if (program != null) {
            return program.getType();
        } else if (state != null) {
            return state.type;
        }

        return null;
    }

    /**
     * Returns 0 when there is no program or settings. Every case except one hands the choice to
     * the settings.
     */
    public double getPercent(boolean isCustomer, boolean fillProfileReminderEnabled) {
        if (program == null || program.settings == null) {
            return 0;
        }

        final boolean isReminderEnabled = isFillProfileReminderEnabled(fillProfileReminderEnabled);

        switch (program.settings.type) {
            case ACCUMULATIVE:
                // For an accumulative program shown to a customer with the reminder off, the
                // stored personal discount wins over the settings' percent.
                if (isCustomer && !isReminderEnabled) {
                    return customerDiscount;
                } else {
                    return program.settings.getPercent(isCustomer, isReminderEnabled);
                }
            default:
                return program.settings.getPercent(isCustomer, isReminderEnabled);
        }
    }

    /**
     * Picks the percent the customer has reached or can reach. For SUM it is the last stage's
     * percent, or customerDiscount when there are no stages. For ACCUMULATIVE it is the stage
     * reached by the accumulated points, or 0 with no stages. For BONUS_FIXED it is the settings'
     * maximum payment percent. Any other type returns customerDiscount.
     */
    public double getFullfilledPercent() {
        final ProgramType type = getType();

        switch (type) {
            case SUM:
                ProgramSettingsSum sumSettings = (ProgramSettingsSum) program.settings;
                if (sumSettings.items != null && sumSettings.items.size() > 0) {
                    return sumSettings.items.get(sumSettings.items.size() - 1).percent;
                } else {
                    return customerDiscount;
                }
            case ACCUMULATIVE:
                ProgramStateAccumulative state = (ProgramStateAccumulative) this.state;
                ProgramSettingsAccumulative accSettings = (ProgramSettingsAccumulative) program.settings;
                double result = 0;
                if (accSettings.items != null && accSettings.items.size() > 0) {
                    // percent of the last stage already reached by the accumulated points
                    for (ProgramStage item : accSettings.items) {
                        // Stages are scanned in list order and the loop stops at the first stage
                        // not yet reached, so this depends on stages sorted by ascending
                        // threshold. For example, stages from 0 at 3%, 100 at 5% and 500 at 10%
                        // with 250 points give 5.
                        if (item.getFrom() <= state.accumulativePoints) {
                            result = item.getPercent();
                        } else {
                            break;
                        }
                    }
                }
                return result;
            case BONUS_FIXED:
                ProgramSettingsBonus bonusSettings = (ProgramSettingsBonus) program.settings;
                return bonusSettings.maxPaymentPercent;
        }
        return customerDiscount;
    }

    /**
     * Only an accumulative program with a state uses the flag stored in that state. Every other
     * case returns the negation of the caller's flag, so passing true yields false.
     */
    boolean isFillProfileReminderEnabled(boolean fillProfileReminderEnabled) {
        final ProgramType type = getType();
        if (type != null) {
            switch (type) {
                case ACCUMULATIVE:
                    ProgramStateAccumulative state = (ProgramStateAccumulative) this.state;
                    if (state != null) {
                        return state.fillProfileReminderEnabled;
                    } else {
                        return !fillProfileReminderEnabled;
                    }
            }
        }

        return !fillProfileReminderEnabled;
    }

    /**
     * Returns a localized hint about the next reward, or null when no hint applies.
     */
    public String getMotivationText(final boolean isSticker, boolean fillProfileReminderEnabled, double maxPayment, Currency currency) {
        User.Type userType = AppComponent.getInstance().getUserType();
        boolean isCustomer = userType == User.Type.CUSTOMER;
        final ProgramType type = getType();
        Context context = AppComponent.getInstance().getContext();

        // This is true for every non-customer user, and true for a customer only when isSticker is
        // set.
        boolean isMilestoneEnabled = !(isCustomer && !isSticker);
        isMilestoneEnabled &= isFillProfileReminderEnabled(fillProfileReminderEnabled);
        // For types that can carry a personal discount, the hint also requires the reachable
        // percent to exceed maxPayment. For example, maxPayment 5 against a reachable 10 keeps it,
        // while maxPayment 10 drops it.
        if (isMilestoneEnabled && type.canHasPersonalDiscount()) {
            isMilestoneEnabled &= maxPayment < getFullfilledPercent();
        }

        String motivation = null;
        if (isMilestoneEnabled) {
            switch (type) {
                case ACCUMULATIVE:
                    // Each branch picks the customer or the vendor string resource. Percent-based
                    // types format the reachable percent with MoneyFormat.CENTS.
                    motivation = context.getString(isCustomer ? AppResources.string.block_customer_single_reach_short : AppResources.string.block_vendor_single_reach, MoneyFormat.CENTS.formatDouble(getFullfilledPercent()));
                    break;
                case SUM:
                    motivation = context.getString(isCustomer ? AppResources.string.block_customer_single_reach_short_bmsm : AppResources.string.block_vendor_single_reach_bmsm, MoneyFormat.CENTS.formatDouble(getFullfilledPercent()));
                    break;
                case BONUS_FIXED:
                    ProgramSettingsBonus bonusSettings = (ProgramSettingsBonus) program.settings;
                    // A points-style bonus needs no argument, while other bonus kinds insert the
                    // currency's localized name, so currency must be non-null on that path.
                    if (bonusSettings.bonusType == BonusType.BONUS) {
                        motivation = context.getString(isCustomer ? AppResources.string.block_customer_bonus_payment_bonuses : AppResources.string.block_vendor_bonus_payment_bonuses);
                    } else {
                        motivation = context.getString(isCustomer ? AppResources.string.block_customer_bonus_payment_bonus_cur : AppResources.string.block_vendor_bonus_payment_bonus_cur
                        ,context.getString(currency.nameResId));
                    }
                    break;
                case STICKER:
                    motivation = context.getString(isCustomer ? AppResources.string.block_customer_get_gifts_short : AppResources.string.block_vendor_get_gifts);
                    break;
                case FIXED:
                    motivation = null;
                    break;
            }
        }
        return motivation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomerProgram that = (CustomerProgram) o;

        // Double.compare counts NaN as equal to itself and keeps 0.0 apart from -0.0. This matches
        // the bit-based hash below.
        return AppUtils.equalsNullSafe(id, that.id) &&
                Double.compare(that.customerDiscount, customerDiscount) == 0 &&
                AppUtils.equalsNullSafe(state, that.state) &&
                AppUtils.equalsNullSafe(program, that.program) &&
                AppUtils.equalsNullSafe(purchaseVersionToken, that.purchaseVersionToken) &&
                AppUtils.equalsNullSafe(creationTime, that.creationTime);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = id != null ? id.hashCode() : 0;
        temp = Double.doubleToLongBits(customerDiscount);
        // Folds the 64 bits of the double into 32 by XOR-ing the high half onto the low half.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (program != null ? program.hashCode() : 0);
        result = 31 * result + (purchaseVersionToken != null ? purchaseVersionToken.hashCode() : 0);
        result = 31 * result + (creationTime != null ? creationTime.hashCode() : 0);
        return result;
    }

    public static final Creator<CustomerProgram> CREATOR = new Creator<CustomerProgram>() {
        @Override
        public CustomerProgram createFromParcel(Parcel in) {
            return new CustomerProgram(in);
        }

        @Override
        public CustomerProgram[] newArray(int size) {
            return new CustomerProgram[size];
        }
    };

    @Override
    public CustomerProgram deepClone() {
        final CustomerProgram copy = new CustomerProgram();
        copy.id = id;
        copy.customerDiscount = customerDiscount;
        // State and program are copied through DeepCopies. The id, token and the immutable Joda
        // DateTime are shared, because they cannot change.
        copy.state = DeepCopies.copyOf(state);
        copy.program = DeepCopies.copyOf(program);
        copy.purchaseVersionToken = purchaseVersionToken;
        copy.creationTime = creationTime;
        return copy;
    }
}
