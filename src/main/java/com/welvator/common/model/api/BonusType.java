/*
 * Maps the Gson values "bonus" and "currency" to the short title, full title and plural resources
 * used to label an amount, and formats an amount in a given currency, optionally followed by the
 * type's name.
 */
package com.welvator.common.model.api;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.AppUtils;

public enum BonusType {
    @SerializedName("bonus") BONUS(
            R.string.common_program_bonuses_type_bonuses,
            R.string.common_program_bonuses_type_bonuses,
            R.plurals.bonus_count
    ),
    @SerializedName("currency") CURRENCY(
            R.string.common_program_bonus_short,
            R.string.dscnt_program_type_currency,
            R.plurals.bonus_type_count
    );

    public final int titleResId;
    public final int fullTitleResId;
    public final int pluralResId;

    BonusType(int titleResId, int fullTitleResId, int pluralResId) {
        this.titleResId = titleResId;
        this.fullTitleResId = fullTitleResId;
        this.pluralResId = pluralResId;
    }

    /**
     * Starts from currency.format(amount, false, false). With withTypeName it adds a space and the
     * plural form picked for amount. Only CURRENCY then adds a further space and the currency's
     * localized name, so CURRENCY reads as amount, plural word, currency name.
     */
    public String format(double amount, Currency currency, boolean withTypeName) {
        StringBuilder builder = new StringBuilder(currency.format(amount, false, false));
        if (withTypeName) {
            builder.append(' ').append(AppUtils.getPluralString(pluralResId, amount));
            if (this == CURRENCY) {
                builder.append(' ')
                        .append(AppComponent.getInstance().getResources().getString(currency.nameResId));
            }
        }
        return builder.toString();
    }
}
