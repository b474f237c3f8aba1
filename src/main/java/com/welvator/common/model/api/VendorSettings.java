/*
 * Holds per-vendor settings read from JSON through Gson names and carries them across Parcels.
 * isSecurePostPublish is the one tri-state value; the other flags are plain booleans. equals and
 * hashCode cover all five fields. Every field is a String, Boolean or primitive, so deepClone
 * copies plain values field by field.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.Copyable;
import com.welvator.common.utils.AppUtils;

public class VendorSettings implements Parcelable, Copyable<VendorSettings> {

    @SerializedName("post_publish_password")
    public String postPublishPassword;

    /**
     * Boxed, so null (unset) differs from false in equals. The parcel stores null as -1, so it
     * reads back as null.
     */
    @SerializedName("is_secure_post_publish")
    public Boolean isSecurePostPublish;

    /**
     * These flags are primitives, so unlike isSecurePostPublish an unset flag cannot be told apart
     * from false.
     */
    @SerializedName("is_show_purchase_history")
    public boolean isShowPurchaseHistory;

    @SerializedName("is_persist_purchase_history")
    public boolean isPersistPurchaseHistory;

    @SerializedName("check_authentication_client_code")
    public boolean checkAuthenticationClientCode;

    public VendorSettings() {
    }

    /**
     * Booleans travel as ints, with 1 for true, so any other value reads as false, except that
     * -1 for isSecurePostPublish reads as null. Order must match writeToParcel.
     */
    private VendorSettings(Parcel in) {
        postPublishPassword = in.readString();
        int securePostPublish = in.readInt();
        isSecurePostPublish = securePostPublish == -1 ? null : Boolean.valueOf(securePostPublish == 1);
        isShowPurchaseHistory = in.readInt() == 1;
        isPersistPurchaseHistory = in.readInt() == 1;
        checkAuthenticationClientCode = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(postPublishPassword);
        // Null is written as -1 so it reads back as null.
        dest.writeInt(isSecurePostPublish == null ? -1 : (isSecurePostPublish ? 1 : 0));
        dest.writeInt(isShowPurchaseHistory ? 1 : 0);
        dest.writeInt(isPersistPurchaseHistory ? 1 : 0);
        dest.writeInt(checkAuthenticationClientCode ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VendorSettings> CREATOR = new Creator<VendorSettings>() {
        @Override
        public VendorSettings createFromParcel(Parcel in) {
            return new VendorSettings(in);
        }

        @Override
        public VendorSettings[] newArray(int size) {
            return new VendorSettings[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VendorSettings that = (VendorSettings) o;

        // True only when all five fields match. isSecurePostPublish is compared null-safely, so
        // null equals only null.
        return !(!AppUtils.equalsNullSafe(postPublishPassword, that.postPublishPassword)
                || !AppUtils.equalsNullSafe(isSecurePostPublish, that.isSecurePostPublish)
                || isShowPurchaseHistory != that.isShowPurchaseHistory
                || isPersistPurchaseHistory != that.isPersistPurchaseHistory
                || checkAuthenticationClientCode != that.checkAuthenticationClientCode);
    }

    @Override
    public int hashCode() {
        int result = postPublishPassword != null ? postPublishPassword.hashCode() : 0;
        // Null hashes to 0 and Boolean true and false hash to 1231 and 1237, so the three states
        // of this flag hash differently.
        result = 31 * result + (isSecurePostPublish != null ? isSecurePostPublish.hashCode() : 0);
        result = 31 * result + (isShowPurchaseHistory ? 1 : 0);
        result = 31 * result + (isPersistPurchaseHistory ? 1 : 0);
        result = 31 * result + (checkAuthenticationClientCode ? 1 : 0);
        return result;
    }

    @Override
    public VendorSettings deepClone() {
        // Copies every field directly. Strings and Booleans are immutable, so the clone shares no
        // state that can change.
        VendorSettings clone = new VendorSettings();
        clone.postPublishPassword = postPublishPassword;
        clone.isSecurePostPublish = isSecurePostPublish;
        clone.isShowPurchaseHistory = isShowPurchaseHistory;
        clone.isPersistPurchaseHistory = isPersistPurchaseHistory;
        clone.checkAuthenticationClientCode = checkAuthenticationClientCode;
        return clone;
    }
}
