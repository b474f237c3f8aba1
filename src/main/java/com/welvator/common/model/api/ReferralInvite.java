/*
 * Carries a referral invite through a Parcel: the inviting customer, the vendor, the referral
 * program, the expiry, the activation flag and the bonus amount. It compares and copies these, and
 * formats the bonus for display. The nested Customer, Vendor and Program travel as Parcelables and
 * are cloned through DeepCopies.copyOf, while the time and the BigDecimal are immutable and
 * shared. getInviteBonuses reads the currency from the app-wide localization reached through
 * AppComponent.getInstance(), so that component must exist before it is called.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.copy.Copyable;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.utils.AppUtils;

import java.math.BigDecimal;

import org.joda.time.DateTime;

/**
 * An invite to a vendor's referral program: who invited, to which vendor and program, and the
 * bonuses the invited customer gets.
 */
public class ReferralInvite implements Parcelable, Copyable<ReferralInvite> {
    public Customer customer;
    public Vendor vendor;
    @SerializedName("discount_program")
    public Program program;
    @SerializedName("expire_time")
    public DateTime expireTime;
    @SerializedName("is_activated")
    public boolean isActivated;
    @SerializedName("bonuses_to")
    public BigDecimal bonusesTo;

    public ReferralInvite() {
    }

    private ReferralInvite(Parcel in) {
        // Each nested Parcelable is read with its own class's loader, in the order that
        // writeToParcel writes them.
        customer = in.readParcelable(Customer.class.getClassLoader());
        vendor = in.readParcelable(Vendor.class.getClassLoader());
        program = in.readParcelable(Program.class.getClassLoader());
        // expireTime and bonusesTo go through Java serialization, which keeps nulls.
        expireTime = (DateTime) in.readSerializable();
        isActivated = in.readByte() != 0;
        bonusesTo = (BigDecimal) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(customer, flags);
        dest.writeParcelable(vendor, flags);
        dest.writeParcelable(program, flags);
        dest.writeSerializable(expireTime);
        dest.writeByte((byte) (isActivated ? 1 : 0));
        dest.writeSerializable(bonusesTo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReferralInvite> CREATOR = new Creator<ReferralInvite>() {
        @Override
        public ReferralInvite createFromParcel(Parcel in) {
            return new ReferralInvite(in);
        }

        @Override
        public ReferralInvite[] newArray(int size) {
            return new ReferralInvite[size];
        }
    };

    /**
     * bonusesTo (0 when missing) in the currency of the given country, with the bonus type's name.
     */
    public String getInviteBonuses(String countryCode, BonusType bonusType) {
        // doubleValue can drop digits that the BigDecimal holds exactly; for example, 0.1 becomes
        // the nearest double.
        double amount = bonusesTo != null ? bonusesTo.doubleValue() : 0.0;
        // countryCode only selects the currency through the localization; how the amount is
        // written is left to bonusType.format.
        return bonusType.format(amount,
                AppComponent.getInstance().getLocalization().getCurrencyForCountry(countryCode), true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReferralInvite that = (ReferralInvite) o;
        return isActivated == that.isActivated
                && AppUtils.equalsNullSafe(customer, that.customer)
                && AppUtils.equalsNullSafe(vendor, that.vendor)
                && AppUtils.equalsNullSafe(program, that.program)
                && AppUtils.equalsNullSafe(expireTime, that.expireTime)
                && AppUtils.equalsNullSafe(bonusesTo, that.bonusesTo);
    }

    @Override
    public int hashCode() {
        int result = customer != null ? customer.hashCode() : 0;
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        result = 31 * result + (program != null ? program.hashCode() : 0);
        result = 31 * result + (expireTime != null ? expireTime.hashCode() : 0);
        result = 31 * result + (isActivated ? 1 : 0);
        // BigDecimal.hashCode depends on scale, so 5 and 5.00 hash differently.
        result = 31 * result + (bonusesTo != null ? bonusesTo.hashCode() : 0);
        return result;
    }

    @Override
    public ReferralInvite deepClone() {
        ReferralInvite copy = new ReferralInvite();
        copy.customer = DeepCopies.copyOf(customer);
        copy.vendor = DeepCopies.copyOf(vendor);
        copy.program = DeepCopies.copyOf(program);
        // DateTime and BigDecimal are immutable, so the clone can share these references safely.
        copy.expireTime = expireTime;
        copy.isActivated = isActivated;
        copy.bonusesTo = bonusesTo;
        return copy;
    }
}
