/*
 * Holds one amount format: the count of fraction digits, a rounding step and an optional upper
 * limit, all wrapped around a DecimalFormat that truncates rather than rounds. parse and scale
 * turn text into a BigDecimal cut to the maximum fraction digits; roundToStep and roundTo round
 * values; formatDecimal and formatDouble render them with grouping. NumberTextWatcher reads the
 * separators, the fraction digits and the limit from it. Instances can travel in a Parcel, with
 * the fields written and read in the same order.
 */
package com.welvator.common.utils.currency;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.model.api.program.RoundType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class MoneyFormat implements Parcelable {

    public static final MoneyFormat INTEGER = new MoneyFormat(0, 0, 1.0, 10_000_000_000.0);
    public static final MoneyFormat CENTS = new MoneyFormat(0, 2, 0.01, 100.01);
    public static final MoneyFormat TEN_THOUSANDTHS = new MoneyFormat(0, 4, 0.0001, 10_000_000_000.0);
    public static final MoneyFormat TENTHS = new MoneyFormat(0, 1, 0.1, null);
    public static final MoneyFormat TENTHS_LIMITED = new MoneyFormat(0, 1, 0.1, 5.1);
    public static final MoneyFormat INTEGER_UNLIMITED = new MoneyFormat(0, 0, 1, null);

    private final BigDecimal step;
    private final BigDecimal maxValue;

    private final DecimalFormat format;

    public MoneyFormat(int minFractionDigits,
                       int maxFractionDigits,
                       double step,
                       Double maxValue) {
        // BigDecimal.valueOf goes through Double.toString, so 0.01 becomes exactly 0.01 rather
        // than the binary approximation new BigDecimal(double) would give.
        this.step = BigDecimal.valueOf(step);
        // A null maxValue means no upper limit; callers must check getMaxValue for null.
        this.maxValue = maxValue != null ? BigDecimal.valueOf(maxValue) : null;

        format = new DecimalFormat();
        // Makes parse return BigDecimal, which the cast in parse relies on.
        format.setParseBigDecimal(true);
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        format.setGroupingUsed(true);
        format.setGroupingSize(3);
        // Formatting truncates extra fraction digits: with two digits, 1.239 is shown as 1.23.
        format.setRoundingMode(RoundingMode.DOWN);

        // Symbols come from the default locale, so the decimal and grouping separators follow the
        // device settings; only the minus sign is replaced.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setMinusSign('\u2010');
        format.setDecimalFormatSymbols(symbols);
    }

    protected MoneyFormat(Parcel parcel) {
        // Must read in the same order as writeToParcel writes: format, step, maxValue.
        format = (DecimalFormat) parcel.readSerializable();
        step = (BigDecimal) parcel.readSerializable();
        maxValue = (BigDecimal) parcel.readSerializable();
    }

    /**
     * Returns null for null input or for text that does not start with a number. Otherwise the
     * result is truncated by scale. For example, CENTS parses "1234.567" (with '.' as the decimal
     * separator) to 1234.56.
     */
    public BigDecimal parse(String value) {
        if (value == null)
            return null;
        try {
            BigDecimal bigDecimal = (BigDecimal) format.parse(value);
            return bigDecimal != null ? this.scale(bigDecimal) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    public BigDecimal scale(BigDecimal value) {
        // Truncates toward zero to the maximum fraction digits, so INTEGER turns 7.9 into 7 and
        // -7.9 into -7.
        return value.setScale(format.getMaximumFractionDigits(), BigDecimal.ROUND_DOWN);
    }

    /**
     * Snaps to the nearest multiple of step, and ties go up. With step 0.1: 0.37 has remainder
     * 0.07, so floor is 0.3 and ceil 0.4; the distances are 0.07 and 0.03, so the result is 0.4.
     * 0.32 gives 0.3, and 0.35 gives 0.4. An exact multiple such as 0.3 has distance 0 to the
     * floor and stays 0.3.
     */
    public BigDecimal roundToStep(BigDecimal value) {
        BigDecimal modulo = value.remainder(step);
        BigDecimal floor = value.subtract(modulo);
        BigDecimal ceil = floor.add(step);
        BigDecimal distanceToFloor = value.subtract(floor);
        BigDecimal distanceToCeil = ceil.subtract(value);
        return distanceToFloor.compareTo(distanceToCeil) >= 0 ? ceil : floor;
    }

    /**
     * With two fraction digits, UP goes away from zero (1.231 → 1.24), DOWN goes toward zero
     * (1.239 → 1.23), and MATH rounds half up (1.235 → 1.24). Any other type returns the value
     * unscaled.
     */
    public BigDecimal roundTo(BigDecimal value, RoundType type) {
        switch (type) {
            case UP:
                return value.setScale(format.getMaximumFractionDigits(), BigDecimal.ROUND_UP);
            case DOWN:
                return value.setScale(format.getMaximumFractionDigits(), BigDecimal.ROUND_DOWN);
            case MATH:
                return value.setScale(format.getMaximumFractionDigits(), BigDecimal.ROUND_HALF_UP);
            default:
                return value;
        }
    }

    public String formatDecimal(BigDecimal value) {
        return format.format(value);
    }

    public String formatDouble(double value) {
        return format.format(value);
    }

    public int getFractionDigits() {
        return format.getMaximumFractionDigits();
    }

    char getDecimalSeparator() {
        return format.getDecimalFormatSymbols().getDecimalSeparator();
    }

    char getGroupingSeparator() {
        return format.getDecimalFormatSymbols().getGroupingSeparator();
    }

    public BigDecimal getMaxValue() {
        return maxValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(format);
        parcel.writeSerializable(step);
        parcel.writeSerializable(maxValue);
    }

    public static final Creator<MoneyFormat> CREATOR = new Creator<MoneyFormat>() {
        @Override
        public MoneyFormat createFromParcel(Parcel parcel) {
            return new MoneyFormat(parcel);
        }
        @Override
        public MoneyFormat[] newArray(int i) {
            return new MoneyFormat[i];
        }
    };

}
