/*
 * Holds how score points are derived from a price: a multiplier rate, a rounding type and a render
 * string, with defaults of 1.0, an empty string and MATH. The no-argument constructor applies
 * these defaults at once, while an instance read from a Parcel keeps exactly what was written.
 */
package com.welvator.common.model.api.program.accumulative;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.Copyable;
import com.welvator.common.model.api.program.RoundType;
import com.welvator.common.utils.AppUtils;

public class ScorePointSettings implements Parcelable, Copyable<ScorePointSettings> {

    @SerializedName("round_type")
    public RoundType roundType;

    @SerializedName("score_render")
    public String scoreRender;

    /**
     * Boxed so it can be absent. ProgramSettingsAccumulative unboxes it when scaling, so it has to
     * be non-null by then.
     */
    public Double rate;

    public ScorePointSettings() {
        checkDefaultValues();
    }

    /**
     * Applies no defaults, so fields that were null when written stay null.
     */
    private ScorePointSettings(Parcel in) {
        roundType = (RoundType) in.readSerializable();
        scoreRender = in.readString();
        rate = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(roundType);
        dest.writeString(scoreRender);
        // writeValue keeps a null rate apart from any number, which writeDouble could not.
        dest.writeValue(rate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Touches only null fields, so values already set, including a rate of 0, are kept.
     */
    public void checkDefaultValues() {
        if (rate == null) {
            rate = 1.0;
        }
        if (scoreRender == null) {
            scoreRender = "";
        }
        if (roundType == null) {
            roundType = RoundType.MATH;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScorePointSettings that = (ScorePointSettings) o;

        if (roundType != that.roundType) return false;
        if (!AppUtils.equalsNullSafe(scoreRender, that.scoreRender)) return false;
        return AppUtils.equalsNullSafe(rate, that.rate);

    }

    @Override
    public int hashCode() {
        int result = roundType != null ? roundType.hashCode() : 0;
        result = 31 * result + (scoreRender != null ? scoreRender.hashCode() : 0);
        result = 31 * result + (rate != null ? rate.hashCode() : 0);
        return result;
    }

    @Override
    public ScorePointSettings deepClone() {
        // The new instance starts with defaults, but all three fields are then overwritten, so
        // nulls in the source remain null in the clone.
        ScorePointSettings clone = new ScorePointSettings();
        clone.roundType = roundType;
        clone.scoreRender = scoreRender;
        clone.rate = rate;
        return clone;
    }

    public static final Parcelable.Creator<ScorePointSettings> CREATOR = new Parcelable.Creator<ScorePointSettings>() {
        @Override
        public ScorePointSettings createFromParcel(Parcel in) {
            return new ScorePointSettings(in);
        }

        @Override
        public ScorePointSettings[] newArray(int size) {
            return new ScorePointSettings[size];
        }
    };
}
