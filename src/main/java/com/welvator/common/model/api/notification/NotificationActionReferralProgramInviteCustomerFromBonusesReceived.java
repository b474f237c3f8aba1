/*
 * Holds the data of a referral notification that carries a bonus amount along with the vendor, its
 * discount program, the referral program and a customer stored under the JSON key customer_to.
 * Gson fills the fields from JSON, and the Parcel constructor and writeToParcel move them after
 * the base fields in a single fixed order. equals and hashCode cover the base state plus all five
 * fields, so two instances match only when every one of them matches. deepClone starts from the
 * no-argument constructor, which sets the type, and then copies the base id, the creation time and
 * each field.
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

public class NotificationActionReferralProgramInviteCustomerFromBonusesReceived extends NotificationAction
        implements Parcelable
{
    /**
     * A Double rather than a double, so a JSON message without bonuses_received leaves it null
     * instead of 0.0.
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
    @SerializedName(value = "customer_to")
    public Customer customerTo;

    /**
     * The enum constant handed to the base class is the one whose notificationActionClass is this
     * class.
     */
    public NotificationActionReferralProgramInviteCustomerFromBonusesReceived()
    {
        super(NotificationActionType.BONUS_FIXED_REFERRAL_PROGRAM_INVITE_CUSTOMER_FROM_BONUSES_RECEIVED);
    }

    /**
     * The read order mirrors writeToParcel field by field; inserting or reordering a field in only
     * one of the two makes every later field read the wrong bytes.
     */
    private NotificationActionReferralProgramInviteCustomerFromBonusesReceived(Parcel in)
    {
        super(in);
        // readValue returns Object, so the cast is needed; a null written by writeValue reads back
        // as null.
        this.bonusesReceived = (Double) in.readValue(Double.class.getClassLoader());
        this.vendor = in.readParcelable(Vendor.class.getClassLoader());
        this.program = in.readParcelable(Program.class.getClassLoader());
        this.referralProgram = in.readParcelable(ReferralProgram.class.getClassLoader());
        this.customerTo = in.readParcelable(Customer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The base fields go first so the base Parcel constructor, called first on the way back,
        // finds them at the start.
        super.writeToParcel(dest, flags);
        dest.writeValue(this.bonusesReceived);
        dest.writeParcelable(this.vendor, flags);
        dest.writeParcelable(this.program, flags);
        dest.writeParcelable(this.referralProgram, flags);
        dest.writeParcelable(this.customerTo, flags);
    }

    /**
     * Fields are compared in declaration order and the method returns at the first mismatch; the
     * base comparison runs before any of this class's fields.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        if (!super.equals(o)) { return false; }

        NotificationActionReferralProgramInviteCustomerFromBonusesReceived that = (NotificationActionReferralProgramInviteCustomerFromBonusesReceived) o;

        if (!AppUtils.equalsNullSafe(this.bonusesReceived, that.bonusesReceived)) { return false; }
        if (!AppUtils.equalsNullSafe(this.vendor, that.vendor)) { return false; }
        if (!AppUtils.equalsNullSafe(this.program, that.program)) { return false; }
        if (!AppUtils.equalsNullSafe(this.referralProgram, that.referralProgram)) { return false; }
        return AppUtils.equalsNullSafe(this.customerTo, that.customerTo);
    }

    /**
     * Hashes the same fields that equals compares, so equal instances always get equal hashes; a
     * null field adds 0 before the next multiplication by 31.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (this.bonusesReceived != null ? this.bonusesReceived.hashCode() : 0);
        result = 31 * result + (this.vendor != null ? this.vendor.hashCode() : 0);
        result = 31 * result + (this.program != null ? this.program.hashCode() : 0);
        result = 31 * result + (this.referralProgram != null ? this.referralProgram.hashCode() : 0);
        result = 31 * result + (this.customerTo != null ? this.customerTo.hashCode() : 0);
        return result;
    }

    /**
     * bonusesReceived is assigned directly because a Double cannot change once created, while the
     * four nested objects go through DeepCopies.copyOf.
     */
    @Override
    public NotificationActionReferralProgramInviteCustomerFromBonusesReceived deepClone()
    {
        NotificationActionReferralProgramInviteCustomerFromBonusesReceived notificationAction = new NotificationActionReferralProgramInviteCustomerFromBonusesReceived();
        notificationAction.id = this.id;
        notificationAction.creationTime = this.creationTime;
        notificationAction.bonusesReceived = this.bonusesReceived;
        notificationAction.vendor = DeepCopies.copyOf(this.vendor);
        notificationAction.program = DeepCopies.copyOf(this.program);
        notificationAction.referralProgram = DeepCopies.copyOf(this.referralProgram);
        notificationAction.customerTo = DeepCopies.copyOf(this.customerTo);
        return notificationAction;
    }

    /**
     * Used by Android to rebuild instances from a Parcel and to make typed arrays of them.
     */
    public static final Creator<NotificationActionReferralProgramInviteCustomerFromBonusesReceived> CREATOR = new Creator<NotificationActionReferralProgramInviteCustomerFromBonusesReceived>()
    {
        public NotificationActionReferralProgramInviteCustomerFromBonusesReceived createFromParcel(Parcel source)
        {
            return new NotificationActionReferralProgramInviteCustomerFromBonusesReceived(source);
        }

        public NotificationActionReferralProgramInviteCustomerFromBonusesReceived[] newArray(int size)
        {
            return new NotificationActionReferralProgramInviteCustomerFromBonusesReceived[size];
        }
    };
}
