/*
 * Describes the link between a customer and a vendor: whether it is new, two subscription flags
 * and when it was created. It supports Parcel transport, value equality and copying.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.Copyable;
import com.welvator.common.utils.AppUtils;

import org.joda.time.DateTime;

public class CustomerVendorRelation implements Parcelable, Copyable<CustomerVendorRelation> {

    @SerializedName("is_new")
    public boolean isNew;

    @SerializedName("is_news_subscribed")
    public boolean isNewsSubscribed;

    @SerializedName("is_vendor_subscribed")
    public boolean isVendorSubscribed;

    @SerializedName("creation_time")
    public DateTime creationTime;

    public CustomerVendorRelation() {

    }

    private CustomerVendorRelation(Parcel in) {
        // Each flag counts as true only when the int read is exactly 1. The reads follow the write
        // order isNew, isNewsSubscribed, isVendorSubscribed, then the creation time.
        isNew = in.readInt() == 1;
        isNewsSubscribed = in.readInt() == 1;
        isVendorSubscribed = in.readInt() == 1;
        creationTime = (DateTime) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isNew ? 1 : 0);
        dest.writeInt(isNewsSubscribed ? 1 : 0);
        dest.writeInt(isVendorSubscribed ? 1 : 0);
        dest.writeSerializable(creationTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomerVendorRelation that = (CustomerVendorRelation) o;

        if (isNew != that.isNew) return false;
        if (isNewsSubscribed != that.isNewsSubscribed) return false;
        if (isVendorSubscribed != that.isVendorSubscribed) return false;
        // The three flags are compared first as cheap primitives, and the possibly null creation
        // time is compared last.
        return AppUtils.equalsNullSafe(creationTime, that.creationTime);

    }

    @Override
    public int hashCode() {
        // For example, a new relation subscribed to news but not to the vendor, with no time,
        // hashes to (1*31+1)*31*31 = 30752.
        int result = (isNew ? 1 : 0);
        result = 31 * result + (isNewsSubscribed ? 1 : 0);
        result = 31 * result + (isVendorSubscribed ? 1 : 0);
        result = 31 * result + (creationTime != null ? creationTime.hashCode() : 0);
        return result;
    }

    public static final Creator<CustomerVendorRelation> CREATOR = new Creator<CustomerVendorRelation>() {
        @Override
        public CustomerVendorRelation createFromParcel(Parcel in) {
            return new CustomerVendorRelation(in);
        }

        @Override
        public CustomerVendorRelation[] newArray(int size) {
            return new CustomerVendorRelation[size];
        }
    };

    @Override
    public CustomerVendorRelation deepClone() {
        CustomerVendorRelation relation = new CustomerVendorRelation();
        relation.isNew = isNew;
        relation.isNewsSubscribed = isNewsSubscribed;
        relation.isVendorSubscribed = isVendorSubscribed;
        // The Joda DateTime is immutable, so sharing it does not tie the clone to the original.
        relation.creationTime = creationTime;
        return relation;
    }
}
