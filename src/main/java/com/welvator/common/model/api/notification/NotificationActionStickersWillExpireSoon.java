/*
 * Holds the data of a notification saying a customer's stickers will expire soon, with the vendor
 * as its only field. The no-argument constructor sets the type, and the Parcel constructor and
 * writeToParcel move the vendor after the base fields. equals and hashCode extend the base
 * versions with the vendor, and deepClone copies the base id, the creation time and the vendor.
 */
package com.welvator.common.model.api.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.AppUtils;

public class NotificationActionStickersWillExpireSoon extends NotificationAction
        implements Parcelable
{
    public Vendor vendor;

    /**
     * Uses STICKERS_WILL_EXPIRE_SOON, the enum entry that points back to this class.
     */
    public NotificationActionStickersWillExpireSoon()
    {
        super(NotificationActionType.STICKERS_WILL_EXPIRE_SOON);
    }

    /**
     * The base class reads its fields first, and then the vendor is read, in the order
     * writeToParcel wrote them.
     */
    private NotificationActionStickersWillExpireSoon(Parcel in)
    {
        super(in);
        this.vendor = in.readParcelable(Vendor.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.vendor, flags);
    }

    /**
     * getClass equality keeps a sticker-gift notification with the same vendor from ever matching
     * this one.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        if (!super.equals(o)) { return false; }

        NotificationActionStickersWillExpireSoon that = (NotificationActionStickersWillExpireSoon) o;

        return AppUtils.equalsNullSafe(this.vendor, that.vendor);
    }

    /**
     * With a null vendor the result is just 31 times the base hash.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (this.vendor != null ? this.vendor.hashCode() : 0);
        return result;
    }

    @Override
    public NotificationActionStickersWillExpireSoon deepClone()
    {
        NotificationActionStickersWillExpireSoon notificationAction = new NotificationActionStickersWillExpireSoon();
        notificationAction.id = this.id;
        notificationAction.creationTime = this.creationTime;
        notificationAction.vendor = DeepCopies.copyOf(this.vendor);
        return notificationAction;
    }

    /**
     * Android rebuilds instances from a Parcel through this field.
     */
    public static final Creator<NotificationActionStickersWillExpireSoon> CREATOR = new Creator<NotificationActionStickersWillExpireSoon>()
    {
        public NotificationActionStickersWillExpireSoon createFromParcel(Parcel source)
        {
            return new NotificationActionStickersWillExpireSoon(source);
        }

        public NotificationActionStickersWillExpireSoon[] newArray(int size)
        {
            return new NotificationActionStickersWillExpireSoon[size];
        }
    };
}
