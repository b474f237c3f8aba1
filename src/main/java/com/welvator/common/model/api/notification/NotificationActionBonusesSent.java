/*
 * Notification action carrying two customers, a vendor, a bonus amount, a transaction id and a
 * program; the no-arg constructor fixes its type to BONUS_FIXED_BONUSES_SENT. Parcel reading and
 * writing use one field order after the base part. equals, hashCode and deepClone cover the same
 * six fields plus the base ones.
 */
package com.welvator.common.model.api.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.utils.AppUtils;

public class NotificationActionBonusesSent extends NotificationAction implements Parcelable {

    @SerializedName("customer_from")
    public Customer customerFrom;

    @SerializedName("customer_to")
    public Customer customerTo;

    public Vendor vendor;

    /**
     * Boxed, so a missing amount stays null instead of 0.
     */
    public Double bonuses;

    @SerializedName("transaction_id")
    public String transactionId;

    @SerializedName("discount_program")
    public Program program;

    public NotificationActionBonusesSent() {
        super(NotificationActionType.BONUS_FIXED_BONUSES_SENT);
    }

    /**
     * Must read in the order writeToParcel writes: customer from, customer to, vendor, bonuses,
     * transaction id, program.
     */
    private NotificationActionBonusesSent(Parcel in) {
        super(in);
        customerFrom = in.readParcelable(Customer.class.getClassLoader());
        customerTo = in.readParcelable(Customer.class.getClassLoader());
        vendor = in.readParcelable(Vendor.class.getClassLoader());
        // readValue restores the boxed Double, null included, to match writeValue.
        bonuses = (Double) in.readValue(Double.class.getClassLoader());
        transactionId = in.readString();
        program = in.readParcelable(Program.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(customerFrom, flags);
        dest.writeParcelable(customerTo, flags);
        dest.writeParcelable(vendor, flags);
        dest.writeValue(bonuses);
        dest.writeString(transactionId);
        dest.writeParcelable(program, flags);
    }

    public static final Creator<NotificationActionBonusesSent> CREATOR = new Creator<NotificationActionBonusesSent>() {
        @Override
        public NotificationActionBonusesSent createFromParcel(Parcel in) {
            return new NotificationActionBonusesSent(in);
        }

        @Override
        public NotificationActionBonusesSent[] newArray(int size) {
            return new NotificationActionBonusesSent[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means only the exact same action class can be equal, never a
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NotificationActionBonusesSent that = (NotificationActionBonusesSent) o;

        if (!AppUtils.equalsNullSafe(customerFrom, that.customerFrom))
            return false;
        if (!AppUtils.equalsNullSafe(customerTo, that.customerTo))
            return false;
        if (!AppUtils.equalsNullSafe(vendor, that.vendor))
            return false;
        if (!AppUtils.equalsNullSafe(bonuses, that.bonuses))
            return false;
        if (!AppUtils.equalsNullSafe(transactionId, that.transactionId))
            return false;
        return AppUtils.equalsNullSafe(program, that.program);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each null field contributes 0, which mirrors the null-safe checks in equals.
        result = 31 * result + (customerFrom != null ? customerFrom.hashCode() : 0);
        result = 31 * result + (customerTo != null ? customerTo.hashCode() : 0);
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        result = 31 * result + (bonuses != null ? bonuses.hashCode() : 0);
        result = 31 * result + (transactionId != null ? transactionId.hashCode() : 0);
        result = 31 * result + (program != null ? program.hashCode() : 0);
        return result;
    }

    @Override
    public NotificationActionBonusesSent deepClone() {
        // The no-arg constructor sets the action type, so only id and creation time are copied
        // from the base. A Joda DateTime is immutable, so sharing it is enough.
        NotificationActionBonusesSent clone = new NotificationActionBonusesSent();
        clone.id = id;
        clone.creationTime = creationTime;
        // Nested model objects go through DeepCopies.copyOf. The Double and the String are
        // immutable and are assigned directly.
        clone.customerFrom = DeepCopies.copyOf(customerFrom);
        clone.customerTo = DeepCopies.copyOf(customerTo);
        clone.vendor = DeepCopies.copyOf(vendor);
        clone.bonuses = bonuses;
        clone.transactionId = transactionId;
        clone.program = DeepCopies.copyOf(program);
        return clone;
    }
}
