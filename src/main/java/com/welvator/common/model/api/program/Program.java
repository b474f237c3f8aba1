/*
 * Describes one discount or bonus program as exchanged through Gson and Parcel: an id, a
 * description, a creation time, typed settings, an optional referral program and a
 * pending-transfer flag. The type and percent are not stored here but read through settings, so
 * they fall back to null or 0 when settings is absent. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. deepClone copies the nested settings and referral
 * program and shares the immutable values.
 */
package com.welvator.common.model.api.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.Copyable;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.ReferralProgram;
import com.welvator.common.utils.AppUtils;

import org.joda.time.DateTime;

public class Program implements Parcelable, Copyable<Program> {

    public String id;
    public String description;
    @SerializedName("creation_time") public DateTime creationTime;
    public ProgramSettings settings;
    @SerializedName("referral_program") public ReferralProgram referralProgram;
    @SerializedName("is_customers_transfer_pending") public boolean isCustomersTransferPending;

    public Program() {
    }

    public Program(ProgramSettings settings) {
        this.settings = settings;
    }

    /**
     * Order here mirrors writeToParcel; the nested objects are read with their own class loaders,
     * and the boolean is rebuilt from the 1 or 0 int.
     */
    protected Program(Parcel in) {
        id = in.readString();
        description = in.readString();
        creationTime = (DateTime) in.readSerializable();
        settings = in.readParcelable(ProgramSettings.class.getClassLoader());
        referralProgram = in.readParcelable(ReferralProgram.class.getClassLoader());
        isCustomersTransferPending = in.readInt() == 1;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(description);
        parcel.writeSerializable(creationTime);
        parcel.writeParcelable(settings, flags);
        parcel.writeParcelable(referralProgram, flags);
        parcel.writeInt(isCustomersTransferPending ? 1 : 0);
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    public ProgramType getType() {
        return settings != null ? settings.type : null;
    }

    /**
     * Asks the settings for the percent without adding the referral program percent and after
     * rounding, going by the parameter names of getPercent; returns 0 when settings is null.
     */
    public double getPercent() {
        return settings != null ? settings.getPercent(false, true) : 0;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Program)) return false;
        Program program = (Program) o;
        if (!AppUtils.equalsNullSafe(id, program.id)) return false;
        if (!AppUtils.equalsNullSafe(description, program.description)) return false;
        if (!AppUtils.equalsNullSafe(creationTime, program.creationTime)) return false;
        if (!AppUtils.equalsNullSafe(settings, program.settings)) return false;
        if (!AppUtils.equalsNullSafe(referralProgram, program.referralProgram)) return false;
        return isCustomersTransferPending == program.isCustomersTransferPending;
    }

    /**
     * Combines the same six fields that equals compares, each null counting as 0, using the usual
     * 31 multiplier.
     */
    @Override public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (creationTime != null ? creationTime.hashCode() : 0);
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        result = 31 * result + (referralProgram != null ? referralProgram.hashCode() : 0);
        result = 31 * result + (isCustomersTransferPending ? 1 : 0);
        return result;
    }

    /**
     * id, description and creationTime are shared because String and Joda DateTime are immutable;
     * settings and referralProgram go through DeepCopies.copyOf instead of being assigned
     * directly.
     */
    @Override public Program deepClone() {
        Program copy = new Program();
        copy.id = id;
        copy.description = description;
        copy.creationTime = creationTime;
        copy.settings = DeepCopies.copyOf(settings);
        copy.referralProgram = DeepCopies.copyOf(referralProgram);
        copy.isCustomersTransferPending = isCustomersTransferPending;
        return copy;
    }
}
