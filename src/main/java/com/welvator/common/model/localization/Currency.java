/*
 * Describes a currency's code, name resource, display template, fraction digits and rounding step,
 * and formats amounts with it. Both constructors build the MoneyFormat from fractionDigits and
 * round, and parse and format delegate the number work to it. Formatting can then fill the
 * template and finally passes the text to RoubleFormatter.addRoubleSpans.
 */
package com.welvator.common.model.localization;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;
import android.text.Spanned;

import com.welvator.common.AppComponent;
import com.welvator.common.utils.RoubleFormatter;
import com.welvator.common.utils.currency.MoneyFormat;

import java.math.BigDecimal;

/**
 * Currency.format - string with keys like 'V', 'N'
 * V - value
 * N - name
 */

public class Currency implements Parcelable {


    /**
     * Sets only the number settings; code, nameResId and format keep their defaults, so format
     * must be assigned before formatting with addLocalization true.
     */
    public Currency(int fractionDigits, double round) {
        this.fractionDigits = fractionDigits;
        this.round = round;
        this.numberFormat = new MoneyFormat(fractionDigits, fractionDigits, this.round, MAX_VALUE);
    }

    /**
     * Reads fields in writeToParcel's order; numberFormat is not parceled and is rebuilt from the
     * restored fractionDigits and round.
     */
    private Currency(Parcel source) {
        this.code = source.readString();
        this.nameResId = source.readInt();
        this.format = source.readString();
        this.fractionDigits = source.readInt();
        this.round = source.readDouble();
        this.numberFormat = new MoneyFormat(fractionDigits, fractionDigits, this.round, MAX_VALUE);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeInt(this.nameResId);
        dest.writeString(this.format);
        dest.writeInt(this.fractionDigits);
        dest.writeDouble(this.round);
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel source) {
            return new Currency(source);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };





    public String code;
    @StringRes
    public int nameResId;
    public String format;
    public int fractionDigits;
    public double round;
    public final MoneyFormat numberFormat;
    private static final double MAX_VALUE = 1e10;

    public BigDecimal parseAndTrim(String s) {
        return numberFormat.parse(s);
    }

    /**
     * Optionally rounds to the MoneyFormat step, formats the digits, and, if asked, puts them into
     * the template in place of V and the localized name in place of N. For a template "N V" and
     * formatted digits T, the result is the name, a space, then T.
     */
    public Spanned format(BigDecimal value, boolean round, boolean addLocalization) {
        if (round) {
            value = numberFormat.roundToStep(value);
        }
        String res = numberFormat.formatDecimal(value);

        if (addLocalization) {
            Resources resources = AppComponent.getInstance().getResources();
            String localization = "";

            // A zero nameResId means no name, so N is replaced by an empty string.
            if (this.nameResId != 0) {
                localization = resources.getString(this.nameResId);
            }
            res = format.replace("V", res).replace("N", localization);
        }
        return RoubleFormatter.addRoubleSpans(res);
    }

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal string, so 0.1 becomes exactly
     * 0.1 instead of its binary expansion.
     */
    public Spanned format(double value, boolean round, boolean addLocalization) {
        return format(BigDecimal.valueOf(value), round, addLocalization);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
