/*
 * Models a vendor-side user that Gson fills from JSON, that Android components pass as a
 * Parcelable, that deepClone copies through Copyable and that is drawn as a logo through
 * LogoProvider. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, after the User part. equals, hashCode, deepClone and the Parcel pair each list the same
 * field set, so a new field has to be added to all of them. Display helpers turn the role and
 * flags into a status icon and the rating into a one-decimal string.
 */
package com.welvator.common.model.api;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.glide.load.Transformation;
import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.copy.Copyable;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.RoundType;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.currency.MoneyFormat;
import com.welvator.common.utils.image.LogoProvider;
import com.welvator.common.utils.imagetransform.RoundedCornersTransformation;

import java.math.BigDecimal;

public class VendorUser extends User
        implements Parcelable, Copyable<VendorUser>, LogoProvider {

    public Role role;

    public String position;

    public Vendor vendor;

    public String pin;

    @SerializedName("service_point")
    public ServicePoint servicePoint;

    @SerializedName("is_removed")
    public boolean isRemoved;

    @SerializedName("is_full_filled")
    public boolean isFullFilled;

    @SerializedName("is_spv_passed")
    public boolean isSpvPassed;

    @SerializedName("is_own_pin")
    public boolean isOwnPin;

    @SerializedName("rating_count")
    public int ratingCount;

    @SerializedName("rating_value")
    public float ratingValue;

    public boolean isShowPin;

    /**
     * Fixes the User type to VENDOR_USER. deepClone builds through this constructor, and Gson uses
     * it too, so each instance carries that type.
     */
    public VendorUser() {
        super(Type.VENDOR_USER);
    }

    /**
     * Reads the User part first, then each field in the order writeToParcel writes them; any
     * mismatch shifts every later read. Booleans come back from ints, and only 1 means true.
     */
    private VendorUser(Parcel in) {
        super(in);
        role = (Role) in.readSerializable();
        position = in.readString();
        vendor = in.readParcelable(Vendor.class.getClassLoader());
        pin = in.readString();
        servicePoint = in.readParcelable(ServicePoint.class.getClassLoader());
        isRemoved = in.readInt() == 1;
        isFullFilled = in.readInt() == 1;
        isSpvPassed = in.readInt() == 1;
        isOwnPin = in.readInt() == 1;
        ratingCount = in.readInt();
        ratingValue = in.readFloat();
        isShowPin = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(role);
        dest.writeString(position);
        dest.writeParcelable(vendor, flags);
        dest.writeString(pin);
        dest.writeParcelable(servicePoint, flags);
        // Booleans are written as 1 or 0 because the constructor decodes them with == 1.
        dest.writeInt(isRemoved ? 1 : 0);
        dest.writeInt(isFullFilled ? 1 : 0);
        dest.writeInt(isSpvPassed ? 1 : 0);
        dest.writeInt(isOwnPin ? 1 : 0);
        dest.writeInt(ratingCount);
        dest.writeFloat(ratingValue);
        dest.writeInt(isShowPin ? 1 : 0);
    }

    public static final Creator<VendorUser> CREATOR = new Creator<VendorUser>() {
        public VendorUser createFromParcel(Parcel in) {
            return new VendorUser(in);
        }

        public VendorUser[] newArray(int size) {
            return new VendorUser[size];
        }
    };

    /**
     * Picks the icon in priority order: a highest role wins even if the user is removed, then
     * removal, then the full-filled flag. For example, a user with a non-highest role who is
     * neither removed nor full-filled gets ic_personal_off. role must be non-null, since isHighest
     * is called on it first.
     */
    public int getStatusDrawable() {
        return role.isHighest() ?
                AppResources.DrawableRes.ic_checkbox_marked_circle_green :
                isRemoved ?
                        AppResources.DrawableRes.ic_close_circle :
                        isFullFilled ?
                                AppResources.DrawableRes.ic_checkbox_marked_circle_green :
                                AppResources.DrawableRes.ic_personal_off;
    }

    public String getRatingValueString() {
        return formatRatingValue(ratingValue);
    }

    /**
     * Builds the BigDecimal from the float's shortest decimal string, so 4.35f becomes exactly
     * 4.35 and not its binary approximation. It then rounds with RoundType.MATH and formats with
     * the same TENTHS_LIMITED format.
     */
    public static String formatRatingValue(float ratingValue) {
        BigDecimal ratingValuePrecise = new BigDecimal(String.valueOf(ratingValue));
        BigDecimal ratingValuePreciseRoundedToOneDecimalPlace =
                MoneyFormat.TENTHS_LIMITED.roundTo(ratingValuePrecise, RoundType.MATH);
        return MoneyFormat.TENTHS_LIMITED.formatDecimal(ratingValuePreciseRoundedToOneDecimalPlace);
    }

    @Override
    public String getLogoUrl(Photo.Size size) {
        // Looks up the avatar URL by the size's name. Returns null when there is no avatar map or
        // no entry for that size.
        return avatarUrls != null ? avatarUrls.get(size.name) : null;
    }

    @Override
    public String getTitleForLogo() {
        return getFullName();
    }

    @Override
    public float getLogoRoundRectRadius() {
        // Reads the card corner radius in pixels from the app-wide resources on every call.
        return AppComponent
                .getInstance()
                .getResources()
                .getDimension(AppResources.DimenRes.card_corner_radius);
    }

    @Override
    public Transformation<Bitmap> getLogoTransformation() {
        // The pixel radius is truncated to int, so 12.75 becomes 12.
        @SuppressWarnings("unchecked") Transformation<Bitmap> transformation = new RoundedCornersTransformation((int) getLogoRoundRectRadius());
        return transformation;
    }

    @Override
    public int getLogoBackgroundResId() {
        // 0 is not a valid Android resource id, so no background resource is supplied.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance compare equal. The User fields are checked before
        // this class's fields.
        if (!(o instanceof VendorUser)) return false;
        if (!super.equals(o)) return false;

        VendorUser that = (VendorUser) o;

        if (role != that.role) return false;
        if (!AppUtils.equalsNullSafe(position, that.position)) return false;
        if (!AppUtils.equalsNullSafe(vendor, that.vendor)) return false;
        if (!AppUtils.equalsNullSafe(pin, that.pin)) return false;
        if (!AppUtils.equalsNullSafe(servicePoint, that.servicePoint)) return false;
        if (isRemoved != that.isRemoved) return false;
        if (isFullFilled != that.isFullFilled) return false;
        if (isSpvPassed != that.isSpvPassed) return false;
        if (isOwnPin != that.isOwnPin) return false;
        if (ratingCount != that.ratingCount) return false;
        // Float.compare treats NaN as equal to NaN and treats 0.0f and -0.0f as different, unlike
        // ==.
        if (Float.compare(that.ratingValue, ratingValue) != 0) return false;
        return isShowPin == that.isShowPin;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (role != null ? role.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        result = 31 * result + (pin != null ? pin.hashCode() : 0);
        result = 31 * result + (servicePoint != null ? servicePoint.hashCode() : 0);
        result = 31 * result + (isRemoved ? 1 : 0);
        result = 31 * result + (isFullFilled ? 1 : 0);
        result = 31 * result + (isSpvPassed ? 1 : 0);
        result = 31 * result + (isOwnPin ? 1 : 0);
        result = 31 * result + ratingCount;
        // A zero rating contributes 0. -0.0f also equals +0.0f under !=, so it too contributes 0,
        // which stays consistent with equals.
        result = 31 * result + (ratingValue != +0.0f ? Float.floatToIntBits(ratingValue) : 0);
        result = 31 * result + (isShowPin ? 1 : 0);
        return result;
    }

    @Override
    public VendorUser deepClone() {
        // Starts from the no-arg constructor, then copies the inherited User fields by hand before
        // the fields of this class.
        VendorUser clone = new VendorUser();
        clone.id = id;
        clone.firstName = firstName;
        clone.lastName = lastName;
        clone.phoneNumber = phoneNumber;
        clone.registrationTime = registrationTime;
        // The map and the nested objects go through DeepCopies.copyOf. Strings, role and
        // primitives are assigned directly.
        clone.avatarUrls = DeepCopies.copyOf(avatarUrls);

        clone.role = role;
        clone.position = position;
        clone.vendor = DeepCopies.copyOf(vendor);
        clone.pin = pin;
        clone.servicePoint = DeepCopies.copyOf(servicePoint);
        clone.isRemoved = isRemoved;
        clone.isFullFilled = isFullFilled;
        clone.isSpvPassed = isSpvPassed;
        clone.isOwnPin = isOwnPin;
        clone.ratingCount = ratingCount;
        clone.ratingValue = ratingValue;
        clone.isShowPin = isShowPin;
        return clone;
    }
}
