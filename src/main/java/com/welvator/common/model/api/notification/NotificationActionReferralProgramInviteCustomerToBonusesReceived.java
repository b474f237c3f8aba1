/*
 * Holds the data of a referral notification that carries a bonus amount, the vendor, its discount
 * program, the referral program and a customer stored under the JSON key customer_from. Gson fills
 * the fields, and the Parcel constructor and writeToParcel carry them after the base fields in a
 * shared order. equals and hashCode take the base class's result first and then add each of the
 * five fields. deepClone starts from a new instance with the type already set and then copies the
 * base id, the creation time and every field.
 */
package com.welvator.common.model.api.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.ReferralProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.utils.AppUtils;

public class NotificationActionReferralProgramInviteCustomerToBonusesReceived extends NotificationAction
    implements Parcelable
{
    /**
     * Boxed so a missing bonuses_received value in JSON stays null and can be told apart from a
     * bonus of zero.
     */
    @SuppressWarnings("WeakerAccess")
    @SerializedName(value = "bonuses_received")
    public Double bonusesReceived;
    @SuppressWarnings("WeakerAccess")
    public Vendor vendor;
    @SuppressWarnings("WeakerAccess")
    @SerializedName(value = "discount_program")
    public Program program;
    @SuppressWarnings("WeakerAccess")
    @SerializedName(value = "referral_program")
    public ReferralProgram referralProgram;
    @SuppressWarnings("WeakerAccess")
    @SerializedName(value = "customer_from")
    public Customer customerFrom;

    /**
     * Tags the instance with the enum constant whose notificationActionClass refers back to this
     * class.
     */
    public NotificationActionReferralProgramInviteCustomerToBonusesReceived()
    {
        super(NotificationActionType.BONUS_FIXED_REFERRAL_PROGRAM_INVITE_CUSTOMER_TO_BONUSES_RECEIVED);
    }

    /**
     * Reached only through CREATOR; the base class reads its own fields first, and then the five
     * fields are read in the order writeToParcel wrote them.
     */
    private NotificationActionReferralProgramInviteCustomerToBonusesReceived(Parcel in)
    {
        super(in);
        // The cast is needed because readValue returns Object; a null bonus survives the round
        // trip as null.
        this.bonusesReceived = (Double) in.readValue(Double.class.getClassLoader());
        this.vendor = in.readParcelable(Vendor.class.getClassLoader());
        this.program = in.readParcelable(Program.class.getClassLoader());
        this.referralProgram = in.readParcelable(ReferralProgram.class.getClassLoader());
        this.customerFrom = in.readParcelable(Customer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Base fields first, then the bonus as a tagged value and the four nested objects as
        // Parcelables; the Parcel constructor depends on this exact order.
        super.writeToParcel(dest, flags);
        dest.writeValue(this.bonusesReceived);
        dest.writeParcelable(this.vendor, flags);
        dest.writeParcelable(this.program, flags);
        dest.writeParcelable(this.referralProgram, flags);
        dest.writeParcelable(this.customerFrom, flags);
    }

    /**
     * getClass equality keeps instances of other notification subclasses from ever comparing
     * equal, even when their base fields match.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        if (!super.equals(o)) { return false; }

        NotificationActionReferralProgramInviteCustomerToBonusesReceived that = (NotificationActionReferralProgramInviteCustomerToBonusesReceived) o;

        if (!AppUtils.equalsNullSafe(this.bonusesReceived, that.bonusesReceived)) { return false; }
        if (!AppUtils.equalsNullSafe(this.vendor, that.vendor)) { return false; }
        if (!AppUtils.equalsNullSafe(this.program, that.program)) { return false; }
        if (!AppUtils.equalsNullSafe(this.referralProgram, that.referralProgram)) { return false; }
        return AppUtils.equalsNullSafe(this.customerFrom, that.customerFrom);
    }

    /**
     * Built over the same fields as equals, starting from the base hash; a null field contributes
     * 0, so with bonus h1 and everything else null the result after the second step is 31*(31*base
     * + h1).
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (this.bonusesReceived != null ? this.bonusesReceived.hashCode() : 0);
        result = 31 * result + (this.vendor != null ? this.vendor.hashCode() : 0);
        result = 31 * result + (this.program != null ? this.program.hashCode() : 0);
        result = 31 * result + (this.referralProgram != null ? this.referralProgram.hashCode() : 0);
        result = 31 * result + (this.customerFrom != null ? this.customerFrom.hashCode() : 0);
        return result;
    }

    /**
     * The clone gets the same id and creation time as the original; the immutable Double is shared
     * and the nested objects are passed through DeepCopies.copyOf.
     */
    @Override
    public NotificationActionReferralProgramInviteCustomerToBonusesReceived deepClone()
    {
        NotificationActionReferralProgramInviteCustomerToBonusesReceived notificationAction = new NotificationActionReferralProgramInviteCustomerToBonusesReceived();
        notificationAction.id = this.id;
        notificationAction.creationTime = this.creationTime;
        notificationAction.bonusesReceived = this.bonusesReceived;
        notificationAction.vendor = DeepCopies.copyOf(this.vendor);
        notificationAction.program = DeepCopies.copyOf(this.program);
        notificationAction.referralProgram = DeepCopies.copyOf(this.referralProgram);
        notificationAction.customerFrom = DeepCopies.copyOf(this.customerFrom);
        return notificationAction;
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate typed arrays.
     */
    public static final Creator<NotificationActionReferralProgramInviteCustomerToBonusesReceived> CREATOR = new Creator<NotificationActionReferralProgramInviteCustomerToBonusesReceived>()
    {
        public NotificationActionReferralProgramInviteCustomerToBonusesReceived createFromParcel(Parcel source)
        {
            return new NotificationActionReferralProgramInviteCustomerToBonusesReceived(source);
        }

        public NotificationActionReferralProgramInviteCustomerToBonusesReceived[] newArray(int size)
        {
            return new NotificationActionReferralProgramInviteCustomerToBonusesReceived[size];
        }
    };
}
