/*
 * Extends User with a customer's profile, consent timestamps, purchase statistics, discount
 * program data, bonuses and reminders, mostly filled by Gson from snake_case keys. As a
 * LogoProvider it shows the avatar with the card corner radius. It also derives the age and the
 * UTC birth date from birthTime, and generates short-lived codes from a secret. equals, hashCode,
 * writeToParcel, the Parcel constructor and deepClone each list the fields one by one, so a new
 * field must be added to all of them.
 */
package com.welvator.common.model.api;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.load.Transformation;
import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.copy.Copyable;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.OtpGenerator;
import com.welvator.common.utils.imagetransform.RoundedCornersTransformation;
import com.welvator.common.utils.image.LogoProvider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Years;

public class Customer extends User implements Parcelable, Copyable<Customer>, LogoProvider {
    public String email;
    public Sex sex;
    /**
     * Birth moment. getBirthdateUTC, setBirthdateUTC and getAge all read it in UTC at the start of
     * the day.
     */
    @SerializedName("birth_time") public DateTime birthTime;
    public CustomerSettings settings;
    @SerializedName("country_code") public String countryCode;
    @SerializedName("total_purchases") public int totalPurchases;
    @SerializedName("last_user_agreement") public DateTime lastUserAgreement;
    @SerializedName("last_privacy_policy") public DateTime lastPrivacyPolicy;
    @SerializedName("customer_discount_program") public CustomerProgram customerProgram;
    @SerializedName("total_purchased_sum") public double totalPurchasedSum;
    @SerializedName("involvement_percent") public double involvementPercent;
    @SerializedName("is_new") public boolean isNew;
    @SerializedName("relation_creation_time") public DateTime relationCreationTime;
    @SerializedName("is_vendor_subscribed") public boolean isVendorSubscribed;
    @SerializedName("customer_discount") public double customerDiscount;
    /**
     * Program type reported separately from customerProgram. getProgramType uses it only when
     * customerProgram is null.
     */
    @SerializedName("discount_program_type") public ProgramType programType;
    @SerializedName("is_full_filled") public boolean isFullFilled;
    @SerializedName("personal_discount") public PersonalDiscount personalDiscount;
    /**
     * Boxed so that a missing value stays null; writeValue and readValue keep that null across a
     * Parcel.
     */
    @SerializedName("customer_bonuses") public Double bonuses;
    public CustomerReminder singleReminder;
    public int remindersCount;

    public Customer() {
        super(Type.CUSTOMER);
    }

    /**
     * Builds a customer known only by its id, with the CUSTOMER user type set by the no-argument
     * constructor.
     */
    public Customer(String dbId) {
        this();
        this.id = dbId;
    }

    public double getCustomerDiscount() {
        return customerDiscount;
    }

    /**
     * Returns 0.0 when there is no personal discount or its percent is null.
     */
    public double getPersonalDiscountPercent() {
        return personalDiscount != null && personalDiscount.percent != null ? personalDiscount.percent.doubleValue() : 0.0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The User part goes first because the Parcel constructor calls super(in) before reading
        // these fields. The reads below mirror this write order field by field, including
        // remindersCount before singleReminder, and any mismatch would misread every later value.
        super.writeToParcel(dest, flags);
        dest.writeString(this.email);
        dest.writeSerializable(this.sex);
        dest.writeSerializable(this.birthTime);
        dest.writeParcelable(this.settings, flags);
        dest.writeString(this.countryCode);
        dest.writeInt(this.totalPurchases);
        dest.writeSerializable(this.lastUserAgreement);
        dest.writeSerializable(this.lastPrivacyPolicy);
        dest.writeParcelable(this.customerProgram, flags);
        dest.writeDouble(this.totalPurchasedSum);
        dest.writeDouble(this.involvementPercent);
        dest.writeInt(this.isNew ? 1 : 0);
        dest.writeSerializable(this.relationCreationTime);
        dest.writeInt(this.isVendorSubscribed ? 1 : 0);
        dest.writeDouble(this.customerDiscount);
        dest.writeSerializable(this.programType);
        dest.writeInt(this.isFullFilled ? 1 : 0);
        dest.writeParcelable(this.personalDiscount, flags);
        dest.writeValue(this.bonuses);
        dest.writeInt(this.remindersCount);
        dest.writeParcelable(this.singleReminder, flags);
    }

    private Customer(Parcel in) {
        super(in);
        this.email = in.readString();
        this.sex = (Sex) in.readSerializable();
        this.birthTime = (DateTime) in.readSerializable();
        this.settings = in.readParcelable(CustomerSettings.class.getClassLoader());
        this.countryCode = in.readString();
        this.totalPurchases = in.readInt();
        this.lastUserAgreement = (DateTime) in.readSerializable();
        this.lastPrivacyPolicy = (DateTime) in.readSerializable();
        this.customerProgram = in.readParcelable(CustomerProgram.class.getClassLoader());
        this.totalPurchasedSum = in.readDouble();
        this.involvementPercent = in.readDouble();
        this.isNew = in.readInt() == 1;
        this.relationCreationTime = (DateTime) in.readSerializable();
        this.isVendorSubscribed = in.readInt() == 1;
        this.customerDiscount = in.readDouble();
        this.programType = (ProgramType) in.readSerializable();
        this.isFullFilled = in.readInt() == 1;
        this.personalDiscount = in.readParcelable(PersonalDiscount.class.getClassLoader());
        this.bonuses = (Double) in.readValue(Double.class.getClassLoader());
        this.remindersCount = in.readInt();
        this.singleReminder = in.readParcelable(CustomerReminder.class.getClassLoader());
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel source) {
            return new Customer(source);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public enum Sex {
        @SerializedName("male") MALE(R.string.customer_gender_male),
        @SerializedName("female") FEMALE(R.string.customer_gender_female);

        public final int titleResId;

        Sex(int titleResId) {
            this.titleResId = titleResId;
        }
    }

    @Override
    public String getLogoUrl(Photo.Size size) {
        // Looks up the avatar URL by the size's name, and returns null when avatarUrls is null.
        return avatarUrls != null ? avatarUrls.get(size.name) : null;
    }

    @Override
    public int getLogoBackgroundResId() {
        // Android never assigns 0 as a valid resource ID, so this means no background resource.
        return 0;
    }

    @Override
    public String getTitleForLogo() {
        return getFullName();
    }

    @Override
    public float getLogoRoundRectRadius() {
        return AppComponent.getInstance().getResources().getDimension(R.dimen.card_corner_radius);
    }

    @Override
    public Transformation<Bitmap> getLogoTransformation() {
        // Rounds corners with the same card_corner_radius dimension as getLogoRoundRectRadius,
        // truncated to whole pixels.
        return new RoundedCornersTransformation((int) AppComponent.getInstance().getResources()
                .getDimension(R.dimen.card_corner_radius));
    }

    /**
     * An empty or null secret gives null. Otherwise OtpGenerator receives the current time in
     * seconds, a 120-second step, 6 digits and the HmacSHA1 algorithm name. The result is prefixed
     * with the phone number and a slash.
     */
    public Code generateCode(String secret) {
        if (TextUtils.isEmpty(secret)) {
            return null;
        }
        // Read once, so the OTP input, creationTime and expireTime all come from the same instant.
        long currentTime = System.currentTimeMillis();
        long timeStep = 120L;
        long timeBase = currentTime / 1000 / timeStep;
        int codeLength = 6;
        String algorithm = "HmacSHA1";
        String codeForCustomer = OtpGenerator.generateCode(secret, currentTime / 1000, timeStep, codeLength, algorithm);

        Code code = new Code(phoneNumber + '/' + codeForCustomer);
        code.creationTime = new DateTime(currentTime);
        // Expiry is the end of the current 120-second window. At 1,000,000 ms the time is 1000 s
        // and timeBase is 8, so expireTime is 9 × 120 × 1000 = 1,080,000 ms, 80 seconds later.
        code.expireTime = new DateTime((timeBase + 1) * 1000 * timeStep);
        return code;
    }

    public DateTime getBirthdateUTC() {
        // Null when birthTime is null. Otherwise it is the same instant in UTC, moved to 00:00 of
        // that UTC day.
        return birthTime != null ? birthTime.withZone(DateTimeZone.UTC).withTimeAtStartOfDay() : null;
    }

    public void setBirthdateUTC(int year, int month, int day) {
        // The month is taken zero-based and shifted to Joda's 1-based months, so month 0 with day
        // 15 gives 15 January at 00:00 UTC.
        birthTime = new DateTime(year, month + 1, day, 0, 0, 0, 0, DateTimeZone.UTC);
    }

    /**
     * Returns -1 when birthTime is null. Otherwise it counts the full years between the two UTC
     * dates: born on 10 June and checked on 9 June twenty-four years later, the result is 23.
     */
    public int getAge() {
        if (birthTime == null) {
            return -1;
        }
        DateTime birthDateUTC = birthTime.withZone(DateTimeZone.UTC).withTimeAtStartOfDay();
        DateTime currentDateUTC = DateTime.now().withZone(DateTimeZone.UTC).withTimeAtStartOfDay();
        // Both sides are taken at the start of the day, so the time of day is ignored. A birth
        // date of today or later gives -1 rather than 0.
        if (currentDateUTC.compareTo(birthDateUTC) <= 0) {
            return -1;
        }
        return Years.yearsBetween(birthDateUTC, currentDateUTC).getYears();
    }

    public ProgramType getProgramType() {
        // Prefers the type inside customerProgram and falls back to the programType field.
        return customerProgram != null ? customerProgram.getType() : programType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Customer customer = (Customer) o;

        if (totalPurchases != customer.totalPurchases) return false;
        if (!AppUtils.equalsNullSafe(lastUserAgreement, customer.lastUserAgreement))
            return false;
        if (!AppUtils.equalsNullSafe(lastPrivacyPolicy, customer.lastPrivacyPolicy))
            return false;
        if (Double.compare(customer.totalPurchasedSum, totalPurchasedSum) != 0) return false;
        if (Double.compare(customer.involvementPercent, involvementPercent) != 0) return false;
        if (isNew != customer.isNew) return false;
        if (isVendorSubscribed != customer.isVendorSubscribed) return false;
        if (Double.compare(customer.customerDiscount, customerDiscount) != 0) return false;
        if (isFullFilled != customer.isFullFilled) return false;
        if (!AppUtils.equalsNullSafe(email, customer.email)) return false;
        if (sex != customer.sex) return false;
        if (!AppUtils.equalsNullSafe(birthTime, customer.birthTime)) return false;
        if (!AppUtils.equalsNullSafe(settings, customer.settings)) return false;
        if (!AppUtils.equalsNullSafe(countryCode, customer.countryCode)) return false;
        if (!AppUtils.equalsNullSafe(customerProgram, customer.customerProgram)) return false;
        if (!AppUtils.equalsNullSafe(relationCreationTime, customer.relationCreationTime)) return false;
        if (programType != customer.programType) return false;
        if (!AppUtils.equalsNullSafe(personalDiscount, customer.personalDiscount)) return false;
        if (!AppUtils.equalsNullSafe(bonuses, customer.bonuses)) return false;
        if (remindersCount != customer.remindersCount) return false;
        //noinspection RedundantIfStatement
        if (!AppUtils.equalsNullSafe(singleReminder, customer.singleReminder)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (sex != null ? sex.hashCode() : 0);
        result = 31 * result + (birthTime != null ? birthTime.hashCode() : 0);
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
        result = 31 * result + totalPurchases;
        result = 31 * result + (lastUserAgreement != null ? lastUserAgreement.hashCode() : 0);
        result = 31 * result + (lastPrivacyPolicy != null ? lastPrivacyPolicy.hashCode() : 0);
        result = 31 * result + (customerProgram != null ? customerProgram.hashCode() : 0);
        long temp;
        temp = Double.doubleToLongBits(totalPurchasedSum);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(involvementPercent);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (isNew ? 1 : 0);
        result = 31 * result + (relationCreationTime != null ? relationCreationTime.hashCode() : 0);
        result = 31 * result + (isVendorSubscribed ? 1 : 0);
        temp = Double.doubleToLongBits(customerDiscount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (programType != null ? programType.hashCode() : 0);
        result = 31 * result + (isFullFilled ? 1 : 0);
        result = 31 * result + (personalDiscount != null ? personalDiscount.hashCode() : 0);
        result = 31 * result + (bonuses != null ? bonuses.hashCode() : 0);
        result = 31 * result + remindersCount;
        result = 31 * result + (singleReminder != null ? singleReminder.hashCode() : 0);
        return result;
    }

    @Override
    public Customer deepClone() {
        // User fields are set by hand here. Joda DateTime values, enums, Strings and the boxed
        // Double are immutable and are shared. avatarUrls, settings, customerProgram,
        // personalDiscount and singleReminder go through DeepCopies.copyOf.
        Customer customer = new Customer();
        customer.id = id;
        customer.firstName = firstName;
        customer.lastName = lastName;
        customer.phoneNumber = phoneNumber;
        customer.registrationTime = registrationTime;
        customer.avatarUrls = DeepCopies.copyOf(avatarUrls);
        customer.email = email;
        customer.sex = sex;
        customer.birthTime = birthTime;
        customer.settings = DeepCopies.copyOf(settings);
        customer.countryCode = countryCode;
        customer.totalPurchases = totalPurchases;
        customer.lastUserAgreement = lastUserAgreement;
        customer.lastPrivacyPolicy = lastPrivacyPolicy;
        customer.customerProgram = DeepCopies.copyOf(customerProgram);
        customer.totalPurchasedSum = totalPurchasedSum;
        customer.involvementPercent = involvementPercent;
        customer.isNew = isNew;
        customer.relationCreationTime = relationCreationTime;
        customer.isVendorSubscribed = isVendorSubscribed;
        customer.customerDiscount = customerDiscount;
        customer.programType = programType;
        customer.isFullFilled = isFullFilled;
        customer.personalDiscount = DeepCopies.copyOf(personalDiscount);
        customer.bonuses = bonuses;
        customer.remindersCount = remindersCount;
        customer.singleReminder = DeepCopies.copyOf(singleReminder);
        return customer;
    }
}
