/*
 * Notification action whose only payload is a vendor; the no-arg constructor types it
 * BONUS_FIXED_BONUSES_WILL_EXPIRE_SOON. It parcels, compares, hashes and deep-clones the base id
 * and creation time plus that vendor.
 */
package com.welvator.common.model.api.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.AppUtils;

public class NotificationActionBonusesWillExpireSoon extends NotificationAction implements Parcelable {

    public Vendor vendor;

    public NotificationActionBonusesWillExpireSoon() {
        super(NotificationActionType.BONUS_FIXED_BONUSES_WILL_EXPIRE_SOON);
    }

    /**
     * Reads the vendor after the base fields, the same position writeToParcel gives it.
     */
    private NotificationActionBonusesWillExpireSoon(Parcel in) {
        super(in);
        vendor = in.readParcelable(Vendor.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(vendor, flags);
    }

    public static final Creator<NotificationActionBonusesWillExpireSoon> CREATOR = new Creator<NotificationActionBonusesWillExpireSoon>() {
        @Override
        public NotificationActionBonusesWillExpireSoon createFromParcel(Parcel in) {
            return new NotificationActionBonusesWillExpireSoon(in);
        }

        @Override
        public NotificationActionBonusesWillExpireSoon[] newArray(int size) {
            return new NotificationActionBonusesWillExpireSoon[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match only, so a null or a different action type is never equal.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NotificationActionBonusesWillExpireSoon that = (NotificationActionBonusesWillExpireSoon) o;

        return AppUtils.equalsNullSafe(vendor, that.vendor);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null vendor contributes 0, in line with the null-safe equals.
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        return result;
    }

    @Override
    public NotificationActionBonusesWillExpireSoon deepClone() {
        // Builds through the no-arg constructor so the type is set. It shares the immutable
        // creationTime and passes the vendor through DeepCopies.copyOf.
        NotificationActionBonusesWillExpireSoon clone = new NotificationActionBonusesWillExpireSoon();
        clone.id = id;
        clone.creationTime = creationTime;
        clone.vendor = DeepCopies.copyOf(vendor);
        return clone;
    }
}
