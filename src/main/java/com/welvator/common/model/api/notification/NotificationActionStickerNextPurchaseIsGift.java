/*
 * Holds the data of a sticker notification saying the next purchase is a gift, with the vendor as
 * its only field. The type is set by the no-argument constructor, and the vendor travels through a
 * Parcel after the base fields. equals and hashCode build on the base class and add the vendor,
 * and deepClone copies the base id, the creation time and the vendor.
 */
package com.welvator.common.model.api.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.ReferralProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.AppUtils;

public class NotificationActionStickerNextPurchaseIsGift extends NotificationAction
        implements Parcelable
{
    public Vendor vendor;

    /**
     * Ties the instance to STICKER_NEXT_PURCHASE_IS_GIFT, which in turn names this class.
     */
    public NotificationActionStickerNextPurchaseIsGift()
    {
        super(NotificationActionType.STICKER_NEXT_PURCHASE_IS_GIFT);
    }

    /**
     * Private and reached only via CREATOR; base fields are read first, matching the order in
     * writeToParcel.
     */
    private NotificationActionStickerNextPurchaseIsGift(Parcel in)
    {
        super(in);
        this.vendor = in.readParcelable(ReferralProgram.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.vendor, flags);
    }

    /**
     * Two instances are equal only when they are exactly this class, their base state matches and
     * their vendors match, with two null vendors counted as equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        if (!super.equals(o)) { return false; }

        NotificationActionStickerNextPurchaseIsGift that = (NotificationActionStickerNextPurchaseIsGift) o;

        return AppUtils.equalsNullSafe(this.vendor, that.vendor);
    }

    /**
     * Same shape as equals: the base hash times 31 plus the vendor's hash, or plus 0 when the
     * vendor is null.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (this.vendor != null ? this.vendor.hashCode() : 0);
        return result;
    }

    /**
     * The type comes from the constructor, so only id, creation time and vendor need copying.
     */
    @Override
    public NotificationActionStickerNextPurchaseIsGift deepClone()
    {
        NotificationActionStickerNextPurchaseIsGift notificationAction = new NotificationActionStickerNextPurchaseIsGift();
        notificationAction.id = this.id;
        notificationAction.creationTime = this.creationTime;
        notificationAction.vendor = DeepCopies.copyOf(this.vendor);
        return notificationAction;
    }

    public static final Creator<NotificationActionStickerNextPurchaseIsGift> CREATOR = new Creator<NotificationActionStickerNextPurchaseIsGift>()
    {
        public NotificationActionStickerNextPurchaseIsGift createFromParcel(Parcel source)
        {
            return new NotificationActionStickerNextPurchaseIsGift(source);
        }

        public NotificationActionStickerNextPurchaseIsGift[] newArray(int size)
        {
            return new NotificationActionStickerNextPurchaseIsGift[size];
        }
    };
}
