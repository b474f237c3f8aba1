/*
 * Binds numeric input handling to an EditText, using the amount format that the given currency
 * carries, with no other behaviour of its own.
 */
package com.welvator.common.utils.currency;

import android.widget.EditText;

import com.welvator.common.model.localization.Currency;

public class CurrencyTextWatcher extends NumberTextWatcher {

    public CurrencyTextWatcher(EditText editText, Currency currency) {
        super(editText, currency.numberFormat);
    }

}
