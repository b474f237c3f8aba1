/*
 * Holds a vendor trial's start and expiry times and two nullable server flags, cancelled and
 * expired. isExpired decides whether an active trial has ended. getRemainingTimeString builds the
 * countdown label shown only in the last three days before expiry. The fields travel through a
 * Parcel as Serializable values and take part in equals, hashCode and deepClone.
 */
package com.welvator.common.model.api;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.copy.Copyable;
import com.welvator.common.utils.AppUtils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;

public class TrialState implements Parcelable, Copyable<TrialState> {

    @SerializedName("start_time")
    public DateTime startTime;

    @SerializedName("expire_time")
    public DateTime expireTime;

    /**
     * Boxed Booleans keep a missing JSON key as null, and the methods treat null differently from
     * false.
     */
    @SerializedName("is_cancelled")
    public Boolean isCancelled;

    @SerializedName("is_expired")
    public Boolean isExpired;

    public TrialState() {
    }

    /**
     * All four values are read as Serializable in the order writeToParcel writes them, so nulls
     * survive the round trip.
     */
    private TrialState(Parcel in) {
        startTime = (DateTime) in.readSerializable();
        expireTime = (DateTime) in.readSerializable();
        isCancelled = (Boolean) in.readSerializable();
        isExpired = (Boolean) in.readSerializable();
    }

    public static final Creator<TrialState> CREATOR = new Creator<TrialState>() {
        @Override
        public TrialState createFromParcel(Parcel in) {
            return new TrialState(in);
        }

        @Override
        public TrialState[] newArray(int size) {
            return new TrialState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(startTime);
        dest.writeSerializable(expireTime);
        dest.writeSerializable(isCancelled);
        dest.writeSerializable(isExpired);
    }

    /**
     * A cancelled trial, or one with unknown cancellation (null), is never reported expired, even
     * when the server flag is true. Otherwise the server flag wins, then the clock. Example:
     * isCancelled false, isExpired null, expiry one minute ago gives true. With no expireTime it
     * returns false.
     */
    public boolean isExpired() {
        if (isCancelled == null || isCancelled) {
            return false;
        }
        if(isExpired != null && isExpired) {
            return true;
        }

        if(expireTime != null) {
            // Both sides are moved to the same zone before compareTo; DateTime comparison is by
            // instant, so the zone does not change the result.
            DateTime now = DateTime.now().withZone(DateTimeZone.UTC);
            DateTime trialExpire = expireTime.withZone(now.getZone());
            return now.compareTo(trialExpire) >= 0;
        } else {
            return false;
        }
    }

    /**
     * Ignores isCancelled. It returns the block title when the flag is set or expiry has passed.
     * It returns an empty string when expireTime is null or more than three days remain.
     */
    public String getRemainingTimeString() {
        Resources resources = AppComponent.getInstance().getResources();

        if(isExpired != null && isExpired) {
            return resources.getString(R.string.vendor_trial_block_title);
        }

        if (expireTime != null) {
            DateTime now = DateTime.now();
            DateTime trialExpire = expireTime.withZone(now.getZone());

            if(now.compareTo(trialExpire) < 0) {
                if (now.compareTo(trialExpire.minusDays(3)) >= 0) {
                    // Start of the expiry day in the device zone. Being on that day shows "today,
                    // HH:mm", and the day before shows "tomorrow, HH:mm".
                    DateTime midnight = trialExpire.withTimeAtStartOfDay();
                    if (now.compareTo(midnight) >= 0) {
                        return String.format(Locale.getDefault(), "%s %s, %02d:%02d",
                                resources.getString(R.string.vendor_trial_counter_state0),
                                resources.getString(R.string.common_today).toLowerCase(Locale.getDefault()),
                                trialExpire.getHourOfDay(),
                                trialExpire.getMinuteOfHour());
                    } else if (now.compareTo(midnight.minusDays(1)) >= 0) {
                        return String.format(Locale.getDefault(), "%s %s, %02d:%02d",
                                resources.getString(R.string.vendor_trial_counter_state0),
                                resources.getString(R.string.common_tomorrow).toLowerCase(Locale.getDefault()),
                                trialExpire.getHourOfDay(),
                                trialExpire.getMinuteOfHour());
                    } else {
                        // Earlier than the day before expiry but within three days, whole hours
                        // decide the label. Example: expiry Friday 10:00 and now Tuesday 12:00
                        // gives 70 hours and state3; Wednesday 12:00 gives 46 hours and state2.
                        Hours hours = Hours.hoursBetween(now, trialExpire);
                        if (hours.getHours() >= 48) {
                            return resources.getString(R.string.vendor_trial_counter_state3);
                        } else {
                            return resources.getString(R.string.vendor_trial_counter_state2);
                        }
                    }

                } else {
                    return "";
                }
            }
            else {
                return resources.getString(R.string.vendor_trial_block_title);
            }
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrialState that = (TrialState) o;
        // All four fields are compared null-safely, so a null flag never equals false.
        return AppUtils.equalsNullSafe(startTime, that.startTime) &&
                AppUtils.equalsNullSafe(expireTime, that.expireTime) &&
                AppUtils.equalsNullSafe(isCancelled, that.isCancelled) &&
                AppUtils.equalsNullSafe(isExpired, that.isExpired);
    }

    @Override
    public int hashCode() {
        int result = startTime != null ? startTime.hashCode() : 0;
        result = 31 * result + (expireTime != null ? expireTime.hashCode() : 0);
        result = 31 * result + (isCancelled != null ? isCancelled.hashCode() : 0);
        result = 31 * result + (isExpired != null ? isExpired.hashCode() : 0);
        return result;
    }

    @Override
    public TrialState deepClone() {
        TrialState clone = new TrialState();
        clone.startTime = startTime;
        clone.expireTime = expireTime;
        clone.isCancelled = isCancelled;
        clone.isExpired = isExpired;
        return clone;
    }
}
