/*
 * Carries the counter state of one customer program, keyed by the program id under a different
 * JSON name. It moves between components as a Parcel.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.model.api.program.ProgramState;

public class CustomerProgramCounters implements Parcelable {

    @SerializedName("customer_discount_program_id")
    public String id;

    @SerializedName("state")
    public ProgramState state;

    public CustomerProgramCounters() {
    }

    /**
     * Reads in the same order writeToParcel writes, id first and then the state.
     */
    private CustomerProgramCounters(Parcel in) {
        id = in.readString();
        state = in.readParcelable(ProgramState.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(state, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomerProgramCounters> CREATOR = new Creator<CustomerProgramCounters>() {
        @Override
        public CustomerProgramCounters createFromParcel(Parcel in) {
            return new CustomerProgramCounters(in);
        }

        @Override
        public CustomerProgramCounters[] newArray(int size) {
            return new CustomerProgramCounters[size];
        }
    };
}
