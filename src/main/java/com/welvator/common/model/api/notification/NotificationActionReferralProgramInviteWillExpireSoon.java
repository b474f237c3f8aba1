/*
 * Holds the data of a notification about a referral invite that will expire soon, with the invite
 * as its only field. The no-argument constructor sets the matching enum type, and the Parcel
 * constructor and writeToParcel carry the invite after the base fields. deepClone copies the base
 * id and creation time and calls the invite's own deepClone.
 */
package com.welvator.common.model.api.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.model.api.ReferralInvite;
import com.welvator.common.model.api.ReferralProgram;

public class NotificationActionReferralProgramInviteWillExpireSoon extends NotificationAction
        implements Parcelable
{
    public ReferralInvite invite;

    /**
     * Sets the type whose enum entry maps back to this class.
     */
    public NotificationActionReferralProgramInviteWillExpireSoon()
    {
        super(NotificationActionType.BONUS_FIXED_REFERRAL_PROGRAM_INVITE_WILL_EXPIRE_SOON);
    }

    private NotificationActionReferralProgramInviteWillExpireSoon(Parcel in)
    {
        super(in);
        // Must read in the order writeToParcel writes: base fields through super, then the invite.
        this.invite = in.readParcelable(ReferralProgram.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.invite, flags);
    }

    @Override
    public NotificationActionReferralProgramInviteWillExpireSoon deepClone()
    {
        NotificationActionReferralProgramInviteWillExpireSoon notificationAction = new NotificationActionReferralProgramInviteWillExpireSoon();
        notificationAction.id = this.id;
        notificationAction.creationTime = this.creationTime;
        // Guarded with a null check because a notification without an invite would otherwise throw
        // here; a null invite stays null in the clone.
        notificationAction.invite = this.invite != null ? this.invite.deepClone() : null;
        return notificationAction;
    }

    public static final Creator<NotificationActionReferralProgramInviteWillExpireSoon> CREATOR = new Creator<NotificationActionReferralProgramInviteWillExpireSoon>()
    {
        public NotificationActionReferralProgramInviteWillExpireSoon createFromParcel(Parcel source)
        {
            return new NotificationActionReferralProgramInviteWillExpireSoon(source);
        }

        public NotificationActionReferralProgramInviteWillExpireSoon[] newArray(int size)
        {
            return new NotificationActionReferralProgramInviteWillExpireSoon[size];
        }
    };
}
