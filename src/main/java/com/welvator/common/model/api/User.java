/*
 * Models a user account with an id, first and last name, phone number, registration time and
 * avatar URLs keyed by photo size, and moves it across Android Parcels. The display-name helpers
 * are static, so callers holding only loose fields get the same text as the instance methods that
 * delegate to them. Each helper trims both names first. When both are empty, each falls back to a
 * localized placeholder chosen through the Type, plus a number derived from the id. Type links
 * each kind of user to its concrete class, auth code type, feedback role string and placeholder
 * string resource.
 */
package com.welvator.common.model.api;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.copy.Identifiable;
import com.welvator.common.model.CodeType;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.ParcelUtils;

import java.math.BigInteger;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

public abstract class User implements Parcelable, Identifiable {
    public Type type;
    public String id;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("phone_number")
    public String phoneNumber;
    @SerializedName("registration_time")
    public DateTime registrationTime;

    @SerializedName("avatar_urls")
    public Map<String, String> avatarUrls;

    public User() {
    }

    public User(Type type) {
        this.type = type;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so both must change together.
     * type and registrationTime travel as Serializable, and avatarUrls goes through ParcelUtils.
     */
    protected User(Parcel in) {
        type = (Type) in.readSerializable();
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        registrationTime = (DateTime) in.readSerializable();
        avatarUrls = ParcelUtils.readStringMap(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeSerializable(registrationTime);
        ParcelUtils.writeStringMap(dest, avatarUrls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The map is keyed by the size's name. This returns null when there is no map or no entry for
     * that size.
     */
    public String getAvatarUrl(Photo.Size size) {
        return avatarUrls != null ? avatarUrls.get(size.name) : null;
    }

    public String getFullName() {
        return getFullName(id, type, firstName, lastName);
    }

    public String getFullNameForSorting() {
        return getFullNameForSorting(id, type, firstName, lastName);
    }

    public CharSequence getFullNameSpanned(String queryToHighlight) {
        return getFullNameSpanned(id, type, firstName, lastName, queryToHighlight);
    }

    /**
     * Example: " Ann " with a null last name gives "Ann", and "Ann" with "Lee" gives "Ann Lee".
     * Whitespace-only names count as empty after trimming, so blank names give the placeholder; in
     * that case id and type must be non-null.
     */
    public static String getFullName(String id, Type type, String firstName, String lastName) {
        String firstNameTrimmed = firstName != null ? firstName.trim() : null;
        String lastNameTrimmed = lastName != null ? lastName.trim() : null;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(firstNameTrimmed)) {
            sb.append(firstNameTrimmed);
        }
        if (!TextUtils.isEmpty(lastNameTrimmed)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(lastNameTrimmed);
        }
        String fullName = sb.toString();
        if (TextUtils.isEmpty(fullName)) {
            fullName = getUndefinedNameForUser(id, type);
        }
        return fullName;
    }

    // Placeholder name, suffixed with up to 5 decimal digits of the id's leading hex part
    private static String getUndefinedNameForUser(String id, Type type) {
        // type supplies the string resource for the placeholder. id must be non-null because
        // indexOf is called on it.
        String prefix = AppComponent.getInstance().getResources().getString(type.undefinedNameResId);
        int delimiterIndex = id.indexOf("-");
        // An id with no hyphen gets the bare placeholder with no number.
        if (delimiterIndex != -1) {
            String idPrefix = id.substring(0, delimiterIndex);
            try {
                // The text before the first hyphen is read as base 16. An empty or non-hex part
                // throws NumberFormatException, which is printed and leaves the placeholder
                // without a number.
                BigInteger bigInteger = new BigInteger(idPrefix, 16);
                String numberString = bigInteger.toString();
                // Keeps the leading five decimal digits, not the trailing ones. For example,
                // "fffff" parses to 1048575, and the suffix becomes "10485".
                String suffix = numberString.length() > 5 ? numberString.substring(0, 5) : numberString;
                prefix += " " + suffix;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return prefix;
    }

    /**
     * Puts the last name before the first and upper-cases the result in the default locale, so
     * "Ann" with "Lee" yields "LEE ANN". The placeholder case is upper-cased too.
     */
    private static String getFullNameForSorting(String id, Type type, String firstName, String lastName) {
        String firstNameTrimmed = firstName != null ? firstName.trim() : null;
        String lastNameTrimmed = lastName != null ? lastName.trim() : null;
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(firstNameTrimmed) && TextUtils.isEmpty(lastNameTrimmed)) {
            sb.append(getUndefinedNameForUser(id, type));
        } else {
            if (!TextUtils.isEmpty(lastNameTrimmed)) {
                sb.append(lastNameTrimmed);
            }
            if (!TextUtils.isEmpty(firstNameTrimmed)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(firstNameTrimmed);
            }
        }
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * The last name is bolded when present; otherwise the first name or the placeholder is bolded
     * as a whole. For "Ann" and "Lee" the text is "Ann Lee" with bold from 4 to 7.
     */
    public static CharSequence getFullNameSpanned(String id, Type type, String firstName, String lastName, String queryToHighlight) {
        String firstNameTrimmed = firstName != null ? firstName.trim() : null;
        String lastNameTrimmed = lastName != null ? lastName.trim() : null;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (TextUtils.isEmpty(firstNameTrimmed) && TextUtils.isEmpty(lastNameTrimmed)) {
            ssb.append(getUndefinedNameForUser(id, type));
            // Guards setSpan against an empty placeholder string.
            if (ssb.length() > 0) {
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            if (!TextUtils.isEmpty(firstNameTrimmed)) {
                ssb.append(firstNameTrimmed);
            }
            if (!TextUtils.isEmpty(lastNameTrimmed)) {
                if (ssb.length() > 0) {
                    ssb.append(' ');
                }
                int boldSpanStart = ssb.length();
                ssb.append(lastNameTrimmed);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), boldSpanStart, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (ssb.length() > 0) {
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        if (ssb.length() > 0 && !TextUtils.isEmpty(queryToHighlight)) {
            // The search is case-insensitive in the default locale, and only the first match is
            // underlined. Example: the query "le" in "Ann Lee" is found at 4, so the underline
            // covers 4 to 6.
            int searchQueryPos = ssb.toString().toLowerCase(Locale.getDefault()).indexOf(queryToHighlight.toLowerCase(Locale.getDefault()));
            if (searchQueryPos != -1) {
                ssb.setSpan(new UnderlineSpan(), searchQueryPos, searchQueryPos + queryToHighlight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Accepts any User, not only the same subclass. Type is compared by reference because it
        // is an enum.
        if (!(o instanceof User)) return false;

        User user = (User) o;

        return type == user.type &&
                AppUtils.equalsNullSafe(id, user.id) &&
                AppUtils.equalsNullSafe(firstName, user.firstName) &&
                AppUtils.equalsNullSafe(lastName, user.lastName) &&
                AppUtils.equalsNullSafe(phoneNumber, user.phoneNumber) &&
                AppUtils.equalsNullSafe(registrationTime, user.registrationTime) &&
                AppUtils.equalsNullSafe(avatarUrls, user.avatarUrls);
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields as equals with the usual 31 multiplier, treating null as
        // 0, so equal users hash equally.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        result = 31 * result + (registrationTime != null ? registrationTime.hashCode() : 0);
        result = 31 * result + (avatarUrls != null ? avatarUrls.hashCode() : 0);
        return result;
    }

    public enum Type {
        /**
         * Each constant carries its concrete User subclass, the auth code type, the role string
         * sent with feedback, and the string resource used for placeholder names.
         */
        CUSTOMER(Customer.class, CodeType.AUTH_TOKEN_CUSTOMER, "customer", AppResources.StringRes.customer_name_undefined),
        VENDOR_USER(VendorUser.class, CodeType.AUTH_TOKEN_VENDOR_USER, "vendor", AppResources.StringRes.vendor_staff_user_unnamed);

        public final Class<? extends User> userClass;
        public final CodeType authCodeType;
        public final String feedbackRoleValue;
        public final int undefinedNameResId;

        Type(Class<? extends User> userClass, CodeType authCodeType, String feedbackRoleValue, int undefinedNameResId) {
            this.userClass = userClass;
            this.authCodeType = authCodeType;
            this.feedbackRoleValue = feedbackRoleValue;
            this.undefinedNameResId = undefinedNameResId;
        }
    }
}
