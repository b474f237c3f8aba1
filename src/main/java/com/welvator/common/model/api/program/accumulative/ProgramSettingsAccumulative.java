/*
 * Holds the setup of an accumulative discount program: a list of stages, the unit points are
 * counted in, score conversion settings and discount calculation settings. It moves as JSON
 * through Gson and between components as a Parcelable, with value equality and deep copying.
 * checkDefaultValues fills in missing parts. calculateReceivedPoints then turns a price into
 * points, and the stage lookups pick the stage reached at, or next above, a given percent.
 */
package com.welvator.common.model.api.program.accumulative;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.model.api.program.CalcSettings;
import com.welvator.common.model.api.program.ProgramSettings;
import com.welvator.common.model.api.program.ProgramStage;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.RoundType;
import com.welvator.common.utils.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgramSettingsAccumulative extends ProgramSettings {

    public List<ProgramStage> items;

    @SerializedName("received_points_live_interval")
    public String receivedPointsLiveInterval;

    @SerializedName("point_type")
    public PointType pointType;

    @SerializedName("score_point_settings")
    public ScorePointSettings scorePointSettings;

    @SerializedName("discount_calc_settings")
    public CalcSettings calcSettings;

    public ProgramSettingsAccumulative() {
        super(ProgramType.ACCUMULATIVE);
    }

    /**
     * Reads the superclass part first, then fields in exactly the order writeToParcel writes them;
     * changing one order without the other misreads every later field.
     */
    private ProgramSettingsAccumulative(Parcel in) {
        super(in);
        items = in.createTypedArrayList(ProgramStage.CREATOR);
        receivedPointsLiveInterval = in.readString();
        pointType = (PointType) in.readSerializable();
        scorePointSettings = in.readParcelable(ScorePointSettings.class.getClassLoader());
        calcSettings = in.readParcelable(CalcSettings.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(items);
        dest.writeString(receivedPointsLiveInterval);
        dest.writeSerializable(pointType);
        dest.writeParcelable(scorePointSettings, flags);
        dest.writeParcelable(calcSettings, flags);
    }

    public static final Parcelable.Creator<ProgramSettingsAccumulative> CREATOR = new Parcelable.Creator<ProgramSettingsAccumulative>() {
        @Override
        public ProgramSettingsAccumulative createFromParcel(Parcel in) {
            return new ProgramSettingsAccumulative(in);
        }

        @Override
        public ProgramSettingsAccumulative[] newArray(int size) {
            return new ProgramSettingsAccumulative[size];
        }
    };

    @Override
    public double getPercent(boolean min, boolean max) {
        if (min) {
            return items != null && items.size() > 0 ? items.get(0).percent : 0;
        } else {
            return items != null && items.size() > 0 ? items.get(items.size() - 1).percent : 0;
        }
    }

    /**
     * A missing point type becomes CURRENCY, and a missing list becomes a single stage at 0.0.
     * Nested settings are created or normalized in place. A list that exists but is empty is left
     * empty.
     */
    public void checkDefaultValues() {
        if(pointType == null) {
            pointType = PointType.CURRENCY;
        }

        if(items == null) {
            items = new ArrayList<>();
            items.add(new ProgramStage(0.0, null));
        }

        if(scorePointSettings == null) {
            scorePointSettings = new ScorePointSettings();
        } else {
            scorePointSettings.checkDefaultValues();
        }

        if(calcSettings == null) {
            calcSettings = new CalcSettings();
        } else {
            calcSettings.checkDefaultValues();
        }
    }

    /**
     * Sorts in place by ProgramStage's own ordering; null and single-element lists return early.
     */
    public void sortItems() {
        if (items == null || items.size() < 2) return;
        Collections.sort(items);
    }

    /**
     * Returns the stage with the highest getPercent that is not above percent, skipping null
     * entries, whatever the list order. Example: with stages at 0, 5 and 10, percent 7 gives the 5
     * stage, 10 gives the 10 stage and -1 gives null. Among equal percents the earliest wins,
     * because the comparison is strict.
     */
    public ProgramStage getStageForPercent(double percent) {
        if (items != null) {
            ProgramStage current = null;
            for (ProgramStage item : items) {
                if (item == null)
                    continue;
                if (item.getPercent() > percent)
                    continue;
                if ((current == null) || (current.getPercent() < item.getPercent())) {
                    current = item;
                }
            }
            return current;
        } else {
            return null;
        }
    }

    /**
     * Mirror of getStageForPercent: returns the stage with the lowest getPercent strictly above
     * percent. With stages 0, 5 and 10, percent 5 gives the 10 stage and percent 10 gives null.
     */
    public ProgramStage getNextStageForPercent(double percent) {
        if (items != null) {
            ProgramStage next = null;
            for (ProgramStage item : items) {
                if (item == null)
                    continue;
                if (item.getPercent() <= percent)
                    continue;
                if ((next == null) || (next.getPercent() > item.getPercent())) {
                    next = item;
                }
            }
            return next;
        } else {
            return null;
        }
    }

    /**
     * pointType must be set first, for example by checkDefaultValues, because a switch on a null
     * enum throws NullPointerException. PURCHASE yields one point whatever the price, and CURRENCY
     * yields the price itself.
     */
    public double calculateReceivedPoints(double priceValue) {
        switch (pointType) {
            case PURCHASE:
                return 1;
            case SCORE:
                return calculateScorePoints(BigDecimal.valueOf(priceValue));
            case CURRENCY:
                return priceValue;
            default: return 0;
        }
    }

    /**
     * Scales only when settings exist and rate is zero or more; a negative rate leaves the value
     * as is. rate is unboxed, so it must be non-null. Example: 150 with rate 0.1 becomes 15.0,
     * which the round type (MATH when none is set) turns into an int.
     */
    private int calculateScorePoints(BigDecimal value) {

        RoundType roundType = null;

        if (scorePointSettings != null) {
            roundType = scorePointSettings.roundType;
            if (scorePointSettings.rate >= 0) {
                value = value.multiply(BigDecimal.valueOf(scorePointSettings.rate));
            }
        }

        roundType = (roundType != null) ? roundType : RoundType.MATH;

        return roundType.roundInt(value.doubleValue());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProgramSettingsAccumulative that = (ProgramSettingsAccumulative) o;

        if (!AppUtils.equalsNullSafe(items, that.items)) return false;
        if (!AppUtils.equalsNullSafe(receivedPointsLiveInterval, that.receivedPointsLiveInterval))
            return false;
        if (pointType != that.pointType) return false;
        if (!AppUtils.equalsNullSafe(scorePointSettings, that.scorePointSettings)) return false;
        return AppUtils.equalsNullSafe(calcSettings, that.calcSettings);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (items != null ? items.hashCode() : 0);
        result = 31 * result + (receivedPointsLiveInterval != null ? receivedPointsLiveInterval.hashCode() : 0);
        result = 31 * result + (pointType != null ? pointType.hashCode() : 0);
        result = 31 * result + (scorePointSettings != null ? scorePointSettings.hashCode() : 0);
        result = 31 * result + (calcSettings != null ? calcSettings.hashCode() : 0);
        return result;
    }

    /**
     * Strings and enum constants are shared as they are, while the list and nested settings are
     * copied through DeepCopies.
     */
    @Override
    public ProgramSettingsAccumulative deepClone() {
        ProgramSettingsAccumulative settings = new ProgramSettingsAccumulative();
        settings.items = DeepCopies.copyOf(items);
        settings.receivedPointsLiveInterval = receivedPointsLiveInterval;
        settings.pointType = pointType;
        settings.scorePointSettings = DeepCopies.copyOf(scorePointSettings);
        settings.calcSettings = DeepCopies.copyOf(calcSettings);
        return settings;
    }
}
