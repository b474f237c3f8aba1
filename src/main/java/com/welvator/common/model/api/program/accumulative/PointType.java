/*
 * Enumerates the three units an accumulative program can count points in, and ties each one to its
 * display resources and to two conversions between a number and display text. PURCHASE and SCORE
 * show a whole number followed by a plural word and read text back as an integer. CURRENCY hands
 * both directions to the supplied Currency. The @SerializedName values are the JSON strings Gson
 * maps to each constant.
 */
package com.welvator.common.model.api.program.accumulative;

import android.text.SpannableString;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppResources;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.currency.MoneyFormat;

import java.math.BigDecimal;

public enum PointType {

    /**
     * Short and full title share one resource here. format joins the INTEGER-formatted value, a
     * space and the plural form chosen for that same value from pluralResId, and the currency
     * argument is ignored.
     */
    @SerializedName("purchase") PURCHASE(AppResources.StringRes.dscnt_program_points_type_purchases, AppResources.StringRes.dscnt_program_points_type_purchases, AppResources.PluralsRes.purchases_count) {
        @Override
        public Spanned format(double value, Currency currency) {
            return new SpannableString(MoneyFormat.INTEGER.formatDouble(value) + " " + AppUtils.getPluralString(pluralResId, value));
        }

        @Override
        public BigDecimal parse(String formatted, Currency currency) {
            return MoneyFormat.INTEGER.parse(formatted);
        }
    },
    @SerializedName("score") SCORE(AppResources.StringRes.dscnt_program_type_points_coef, AppResources.StringRes.dscnt_program_type_points_coef, AppResources.PluralsRes.scores_count) {
        @Override
        public Spanned format(double value, Currency currency) {
            return new SpannableString(MoneyFormat.INTEGER.formatDouble(value) + " " + AppUtils.getPluralString(pluralResId, value));
        }

        @Override
        public BigDecimal parse(String formatted, Currency currency) {
            return MoneyFormat.INTEGER.parse(formatted);
        }
    },
    /**
     * Has 0 as its short title and plural resource. format returns an empty span when no currency
     * is given rather than formatting a bare number.
     */
    @SerializedName("currency") CURRENCY(0, AppResources.StringRes.dscnt_program_type_currency, 0) {
        @Override
        public Spanned format(double value, Currency currency) {
            return (currency != null) ? currency.format(value, false, true) : new SpannableString("");
        }

        @Override
        public BigDecimal parse(String formatted, Currency currency) {
            return currency.parseAndTrim(formatted);
        }
    };

    public final int titleResId;
    public final int fullTitleResId;
    public final int pluralResId;

    /**
     * The first argument is stored as titleResId and the second as fullTitleResId.
     */
    PointType(int shortTitleResId, int titleResId, int pluralResId) {
        this.titleResId = shortTitleResId;
        this.fullTitleResId = titleResId;
        this.pluralResId = pluralResId;
    }

    public abstract Spanned format(double value, Currency currency);
    public abstract BigDecimal parse(String formatted, Currency currency);
}
