/*
 * Holds one referral program's bonus range, invite expiry interval and enabled flag, filled by
 * Gson from the snake_case keys named in the annotations. The same fields go through an Android
 * Parcel, equals/hashCode and deepClone. getInviteBonuses reads only the upper bonus bound and
 * formats it in the currency of a given country.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.copy.Copyable;
import com.welvator.common.utils.AppUtils;

import java.math.BigDecimal;

public class ReferralProgram implements Parcelable, Copyable<ReferralProgram> {

    public String id;

    @SerializedName("bonuses_from")
    public BigDecimal bonusesFrom;

    @SerializedName("bonuses_to")
    public BigDecimal bonusesTo;

    @SerializedName("invite_expire_interval")
    public String inviteExpireInterval;

    @SerializedName("is_enabled")
    public boolean isEnabled;

    public ReferralProgram() {
    }

    public ReferralProgram(String id, BigDecimal bonusesFrom, BigDecimal bonusesTo, String inviteExpireInterval, boolean isEnabled) {
        this.id = id;
        this.bonusesFrom = bonusesFrom;
        this.bonusesTo = bonusesTo;
        this.inviteExpireInterval = inviteExpireInterval;
        this.isEnabled = isEnabled;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on only one
     * side makes the round trip produce wrong values. BigDecimal has no Parcel method of its own,
     * so it travels as Serializable.
     */
    protected ReferralProgram(Parcel in) {
        id = in.readString();
        bonusesFrom = (BigDecimal) in.readSerializable();
        bonusesTo = (BigDecimal) in.readSerializable();
        inviteExpireInterval = in.readString();
        isEnabled = in.readByte() != 0;
    }

    public static final Creator<ReferralProgram> CREATOR = new Creator<ReferralProgram>() {
        @Override
        public ReferralProgram createFromParcel(Parcel in) {
            return new ReferralProgram(in);
        }

        @Override
        public ReferralProgram[] newArray(int size) {
            return new ReferralProgram[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeSerializable(bonusesFrom);
        dest.writeSerializable(bonusesTo);
        dest.writeString(inviteExpireInterval);
        // The boolean is stored as one byte, 1 or 0, and the parcel constructor reads any non-zero
        // byte as true.
        dest.writeByte((byte) (isEnabled ? 1 : 0));
    }

    /**
     * Only bonusesTo is used; bonusesFrom is ignored. A null or zero upper bound returns null
     * rather than an empty string, so callers must check for null. Example: bonusesTo of 0.00
     * gives doubleValue 0, skips formatting and returns null.
     */
    public String getInviteBonuses(String countryCode, BonusType bonusType) {
        double bonusAmount = bonusesTo == null ? 0 : bonusesTo.doubleValue();
        String bonusString = null;
        if (bonusAmount != 0) {
            bonusString = bonusType.format(bonusAmount,
                    AppComponent.getInstance().getLocalization().getCurrencyForCountry(countryCode), true);
        }
        return bonusString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReferralProgram that = (ReferralProgram) o;
        // BigDecimal.equals also compares scale, so programs whose bounds are 5.0 and 5.00 are not
        // equal here.
        return AppUtils.equalsNullSafe(id, that.id) &&
                AppUtils.equalsNullSafe(bonusesFrom, that.bonusesFrom) &&
                AppUtils.equalsNullSafe(bonusesTo, that.bonusesTo) &&
                AppUtils.equalsNullSafe(inviteExpireInterval, that.inviteExpireInterval) &&
                isEnabled == that.isEnabled;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, with 0 for nulls, so objects that compare equal
        // also hash equal.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (bonusesFrom != null ? bonusesFrom.hashCode() : 0);
        result = 31 * result + (bonusesTo != null ? bonusesTo.hashCode() : 0);
        result = 31 * result + (inviteExpireInterval != null ? inviteExpireInterval.hashCode() : 0);
        result = 31 * result + (isEnabled ? 1 : 0);
        return result;
    }

    @Override
    public ReferralProgram deepClone() {
        ReferralProgram clone = new ReferralProgram();
        clone.id = id;
        clone.bonusesFrom = bonusesFrom;
        clone.bonusesTo = bonusesTo;
        clone.inviteExpireInterval = inviteExpireInterval;
        clone.isEnabled = isEnabled;
        return clone;
    }
}
