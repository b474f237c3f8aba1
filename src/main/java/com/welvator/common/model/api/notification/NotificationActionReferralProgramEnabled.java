/*
 * Holds the data of a notification saying a vendor has turned on a referral program, with the
 * vendor, its discount program and the referral program as nested objects. The no-argument
 * constructor tags the instance with its enum type. The Parcel constructor and writeToParcel move
 * the fields through a Parcel in one fixed order, after the fields that the base class handles.
 * equals and hashCode compare and hash the base state first and then the three fields. deepClone
 * builds a fresh instance and copies the base id and creation time along with the nested objects.
 */
package com.welvator.common.model.api.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.ReferralProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.utils.AppUtils;

/**
 * Gson fills the public fields from JSON; vendor has no SerializedName, so its JSON key is the
 * field name itself.
 */
public class NotificationActionReferralProgramEnabled extends NotificationAction
        implements Parcelable
{
    @SuppressWarnings("WeakerAccess")
    public Vendor vendor;
    @SuppressWarnings("WeakerAccess")
    @SerializedName(value = "discount_program")
    public Program program;
    @SuppressWarnings("WeakerAccess")
    @SerializedName(value = "referral_program")
    public ReferralProgram referralProgram;

    /**
     * Passing the constant here keeps each instance paired with the enum entry that points back at
     * this class.
     */
    public NotificationActionReferralProgramEnabled()
    {
        super(NotificationActionType.BONUS_FIXED_REFERRAL_PROGRAM_ENABLED);
    }

    /**
     * Private, so a Parcel is turned into an instance only through CREATOR; fields must be read in
     * exactly the order writeToParcel wrote them, base fields first.
     */
    private NotificationActionReferralProgramEnabled(Parcel in)
    {
        super(in);
        this.vendor = in.readParcelable(Vendor.class.getClassLoader());
        this.program = in.readParcelable(Program.class.getClassLoader());
        this.referralProgram = in.readParcelable(ReferralProgram.class.getClassLoader());
    }

    /**
     * Any null field goes through writeParcelable as a null marker and comes back as null in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.vendor, flags);
        dest.writeParcelable(this.program, flags);
        dest.writeParcelable(this.referralProgram, flags);
    }

    /**
     * getClass rather than instanceof means an instance of any other NotificationAction subclass
     * is never equal, even when the base fields match.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        if (!super.equals(o)) { return false; }

        NotificationActionReferralProgramEnabled that = (NotificationActionReferralProgramEnabled) o;

        if (!AppUtils.equalsNullSafe(this.vendor, that.vendor)) { return false; }
        if (!AppUtils.equalsNullSafe(this.program, that.program)) { return false; }
        return AppUtils.equalsNullSafe(this.referralProgram, that.referralProgram);
    }

    /**
     * Each step multiplies by 31 and adds the field's hash, or 0 for null; with all three fields
     * null the result is 31*31*31 = 29791 times the base hash.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (this.vendor != null ? this.vendor.hashCode() : 0);
        result = 31 * result + (this.program != null ? this.program.hashCode() : 0);
        result = 31 * result + (this.referralProgram != null ? this.referralProgram.hashCode() : 0);
        return result;
    }

    /**
     * The type is not copied because the no-argument constructor already sets it.
     */
    @Override
    public NotificationActionReferralProgramEnabled deepClone()
    {
        NotificationActionReferralProgramEnabled notificationAction = new NotificationActionReferralProgramEnabled();
        notificationAction.id = this.id;
        notificationAction.creationTime = this.creationTime;
        notificationAction.vendor = DeepCopies.copyOf(this.vendor);
        notificationAction.program = DeepCopies.copyOf(this.program);
        notificationAction.referralProgram = DeepCopies.copyOf(this.referralProgram);
        return notificationAction;
    }

    /**
     * Android uses this field to rebuild instances read back out of Parcels and Bundles.
     */
    public static final Creator<NotificationActionReferralProgramEnabled> CREATOR = new Creator<NotificationActionReferralProgramEnabled>()
    {
        public NotificationActionReferralProgramEnabled createFromParcel(Parcel source)
        {
            return new NotificationActionReferralProgramEnabled(source);
        }

        public NotificationActionReferralProgramEnabled[] newArray(int size)
        {
            return new NotificationActionReferralProgramEnabled[size];
        }
    };
}
