/*
 * Holds a reminder entry made of a program type, a percent kept as text and a vendor name. It
 * supports value equality, Parcel transport and copying.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.copy.Copyable;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.AppUtils;

public class CustomerReminder implements Parcelable, Copyable<CustomerReminder> {
    public ProgramType programType;

    public String percent;

    public String vendorName;

    public CustomerReminder() {
    }

    private CustomerReminder(Parcel in) {
        // The enum goes through the Parcel as a Serializable, so its value survives the round
        // trip, including null.
        programType = (ProgramType) in.readSerializable();
        percent = in.readString();
        vendorName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(programType);
        dest.writeString(percent);
        dest.writeString(vendorName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomerReminder reminder = (CustomerReminder) o;

        // Enum constants are singletons, so a reference comparison is enough for programType.
        return programType == reminder.programType &&
               AppUtils.equalsNullSafe(percent, reminder.percent) &&
               AppUtils.equalsNullSafe(vendorName, reminder.vendorName);
    }

    @Override
    public int hashCode() {
        // Each null field adds 0 before the next multiply by 31, which keeps the hash consistent
        // with the null-safe equals.
        int result = programType != null ? programType.hashCode() : 0;
        result = 31 * result + (percent != null ? percent.hashCode() : 0);
        result = 31 * result + (vendorName != null ? vendorName.hashCode() : 0);
        return result;
    }

    public static final Creator<CustomerReminder> CREATOR = new Creator<CustomerReminder>() {
        @Override
        public CustomerReminder createFromParcel(Parcel in) {
            return new CustomerReminder(in);
        }

        @Override
        public CustomerReminder[] newArray(int size) {
            return new CustomerReminder[size];
        }
    };

    @Override
    public CustomerReminder deepClone() {
        // A field-by-field copy is already independent, because an enum and Strings cannot be
        // changed.
        final CustomerReminder reminder = new CustomerReminder();
        reminder.programType = programType;
        reminder.percent = percent;
        reminder.vendorName = vendorName;
        return reminder;
    }
}
