/*
 * Holds a promo code with its owning customer and optional referral program, discount program and
 * vendor. Gson fills it from JSON, and the SerializedName keys map the two program fields. It also
 * implements Parcelable so it can be passed between Android components.
 */
package com.welvator.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.ReferralProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.program.Program;

public class PromoCode implements Parcelable {

    public String code;

    public Customer customer;

    @SerializedName(value = "referral_program")
    public ReferralProgram referralProgram;

    @SerializedName(value = "discount_program")
    public Program program;

    public Vendor vendor;

    public PromoCode() {
    }

    /**
     * The read order must match writeToParcel exactly: code, customer, referralProgram, vendor,
     * then program. Vendor comes before program here, unlike the order the fields are declared in.
     * Swapping any two reads would hand a value to the wrong field.
     */
    private PromoCode(Parcel in) {
        code = in.readString();
        customer = in.readParcelable(Customer.class.getClassLoader());
        referralProgram = in.readParcelable(ReferralProgram.class.getClassLoader());
        vendor = in.readParcelable(Vendor.class.getClassLoader());
        program = in.readParcelable(Program.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero means none of the written values carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeParcelable(customer, flags);
        dest.writeParcelable(referralProgram, flags);
        dest.writeParcelable(vendor, flags);
        dest.writeParcelable(program, flags);
    }

    /**
     * Android rebuilds instances through this static CREATOR field, so it must keep this name and
     * stay public.
     */
    public static final Creator<PromoCode> CREATOR = new Creator<PromoCode>() {
        @Override
        public PromoCode createFromParcel(Parcel in) {
            return new PromoCode(in);
        }

        @Override
        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };
}
