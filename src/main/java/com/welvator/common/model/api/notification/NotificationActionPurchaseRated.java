/*
 * Notification action holding a vendor, a purchase's creation time and the purchase id; the no-arg
 * constructor fixes its type to CUSTOMER_PURCHASE_RATED. Fields go through the Parcel in the order
 * vendor, purchase time, purchase id, after the base part. equals, hashCode and deepClone cover
 * those three plus the base fields.
 */
package com.welvator.common.model.api.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.ReferralProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.AppUtils;

import org.joda.time.DateTime;

public class NotificationActionPurchaseRated extends NotificationAction implements Parcelable {

    public Vendor vendor;

    @SerializedName("purchase_creation_time")
    public DateTime purchaseCreationTime;

    @SerializedName("purchase_id")
    public String purchaseId;

    public NotificationActionPurchaseRated() {
        super(NotificationActionType.CUSTOMER_PURCHASE_RATED);
    }

    private NotificationActionPurchaseRated(Parcel in) {
        super(in);
        vendor = in.readParcelable(ReferralProgram.class.getClassLoader());
        // The DateTime goes through Java serialization, so a null time comes back as null.
        purchaseCreationTime = (DateTime) in.readSerializable();
        purchaseId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(vendor, flags);
        dest.writeSerializable(purchaseCreationTime);
        dest.writeString(purchaseId);
    }

    public static final Creator<NotificationActionPurchaseRated> CREATOR = new Creator<NotificationActionPurchaseRated>() {
        @Override
        public NotificationActionPurchaseRated createFromParcel(Parcel in) {
            return new NotificationActionPurchaseRated(in);
        }

        @Override
        public NotificationActionPurchaseRated[] newArray(int size) {
            return new NotificationActionPurchaseRated[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass check, only another NotificationActionPurchaseRated can match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NotificationActionPurchaseRated that = (NotificationActionPurchaseRated) o;

        if (!AppUtils.equalsNullSafe(vendor, that.vendor))
            return false;
        // Joda DateTime equality also compares chronology and time zone, so the same instant in
        // two zones is unequal.
        if (!AppUtils.equalsNullSafe(purchaseCreationTime, that.purchaseCreationTime))
            return false;
        return AppUtils.equalsNullSafe(purchaseId, that.purchaseId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        result = 31 * result + (purchaseCreationTime != null ? purchaseCreationTime.hashCode() : 0);
        result = 31 * result + (purchaseId != null ? purchaseId.hashCode() : 0);
        return result;
    }

    @Override
    public NotificationActionPurchaseRated deepClone() {
        // Only the vendor is deep-copied. Both DateTime fields and the id strings are immutable,
        // so direct assignment is enough.
        NotificationActionPurchaseRated clone = new NotificationActionPurchaseRated();
        clone.id = id;
        clone.creationTime = creationTime;
        clone.vendor = DeepCopies.copyOf(vendor);
        clone.purchaseCreationTime = purchaseCreationTime;
        clone.purchaseId = purchaseId;
        return clone;
    }
}
