/*
 * Wraps a single customer preference that hides purchase history. It supports Parcel transport,
 * value equality and copying.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.Copyable;

public class CustomerSettings implements Parcelable, Copyable<CustomerSettings> {

    @SerializedName("is_hide_purchase_history")
    public boolean isHidePurchaseHistory;

    public CustomerSettings() {

    }

    private CustomerSettings(Parcel in) {
        // Any nonzero byte reads as true. writeToParcel only writes 1 or 0.
        isHidePurchaseHistory = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isHidePurchaseHistory ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomerSettings settings = (CustomerSettings) o;

        return isHidePurchaseHistory == settings.isHidePurchaseHistory;
    }

    @Override
    public int hashCode() {
        // Returns 1 or 0, which keeps equal objects on equal hashes with only one boolean
        // compared.
        return (isHidePurchaseHistory ? 1 : 0);
    }

    @Override
    public CustomerSettings deepClone() {
        CustomerSettings customerSettings = new CustomerSettings();
        // A single primitive field, so copying it makes the clone fully independent.
        customerSettings.isHidePurchaseHistory = isHidePurchaseHistory;
        return customerSettings;
    }

    public static final Creator<CustomerSettings> CREATOR = new Creator<CustomerSettings>() {
        @Override
        public CustomerSettings createFromParcel(Parcel in) {
            return new CustomerSettings(in);
        }

        @Override
        public CustomerSettings[] newArray(int size) {
            return new CustomerSettings[size];
        }
    };
}
