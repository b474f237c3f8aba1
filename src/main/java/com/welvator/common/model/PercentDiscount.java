/*
 * Applies a percentage discount to a purchase, keeping a non-discountable part at full price. The
 * constructor stores the default percent and the calculation settings. update parses an optional
 * custom percent, the purchase amount and the non-discountable amount. Depending on the settings'
 * round-sum type, it then rounds either the discount or the discounted total with the settings'
 * rounding type and derives the other one by subtraction. Results are read through synchronized
 * getters or the two public fields.
 */
package com.welvator.common.model;

import com.welvator.common.model.api.program.CalcSettings;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.currency.MoneyFormat;

import java.math.BigDecimal;

public class PercentDiscount {

    /**
     * Assigned in update under the object's lock; getDiscountedValue and getDiscountValue read the
     * same values under that lock.
     */
    public BigDecimal discountedValue;
    public BigDecimal discountValue;
    private BigDecimal percent;
    private BigDecimal nonDiscountableValue;
    private BigDecimal discountableValue;
    private BigDecimal purchaseValue;
    private BigDecimal initialPercent;
    private final CalcSettings calcSettings;
    private final MoneyFormat currencyNumberFormat;

    private static final BigDecimal HUNDRED_PERCENTS = BigDecimal.valueOf(100).setScale(MoneyFormat.CENTS.getFractionDigits(), BigDecimal.ROUND_DOWN);

    /**
     * False until an update succeeds, and again after an unparsable custom percent or purchase.
     */
    private volatile boolean isValidData;

    public PercentDiscount(Currency currency, CalcSettings calcSettings, double initialPercent) {
        this.currencyNumberFormat = currency.numberFormat;
        // A null argument is replaced by a new CalcSettings; otherwise the value returned by
        // checkDefaultValues is kept.
        this.calcSettings = calcSettings != null ? calcSettings.checkDefaultValues() : new CalcSettings();
        updateInitialPercent(initialPercent);
    }

    /**
     * Sets both the working and the default percent, scaled with the cents format.
     */
    public synchronized void updateInitialPercent(double initialPercent) {
        percent = MoneyFormat.CENTS.scale(BigDecimal.valueOf(initialPercent));
        this.initialPercent = percent;
    }

    public synchronized void update(String customPercentRawValue, String purchaseValueRawValue, String nonDiscountableValueRawValue) {
        int currencyScale = currencyNumberFormat.getFractionDigits();
        int spScale = MoneyFormat.CENTS.getFractionDigits();
        BigDecimal ZERO = BigDecimal.ZERO.setScale(currencyScale, BigDecimal.ROUND_DOWN);
        // Each update starts from the default, so a custom percent from an earlier call is not
        // kept when the custom input is empty.
        percent = initialPercent;
        // A null or empty custom value means the default percent; a non-empty value that does not
        // parse marks the data invalid and leaves the purchase fields from the last update
        // untouched.
        if (customPercentRawValue != null && customPercentRawValue.length() > 0) {
            BigDecimal p = MoneyFormat.CENTS.parse(customPercentRawValue);
            if (p == null) {
                isValidData = false;
                return;
            }
            percent = p;
        }

        BigDecimal purchaseOrig = currencyNumberFormat.parse(purchaseValueRawValue);
        if (purchaseOrig == null) {
            isValidData = false;
            return;
        }
        purchaseValue = purchaseOrig;

        BigDecimal nonDiscountable = currencyNumberFormat.parse(nonDiscountableValueRawValue);
        // A missing non-discountable amount counts as zero at the currency's scale, and the
        // discountable part is floored at zero.
        nonDiscountableValue = nonDiscountable != null ? nonDiscountable : ZERO;
        discountableValue = purchaseValue.compareTo(nonDiscountableValue) > 0 ? purchaseValue.subtract(nonDiscountableValue) : ZERO;

        BigDecimal percentCoefficient;
        switch (this.calcSettings.roundSumType) {
            // The discount itself is rounded: 15% of 800 discountable out of a 1000 purchase gives
            // 120, so 880 is paid.
            case DISCOUNT_SUM:
                percentCoefficient = percent.divide(HUNDRED_PERCENTS, spScale * 2, BigDecimal.ROUND_DOWN);
                discountValue = discountableValue.multiply(percentCoefficient);
                discountValue = currencyNumberFormat.roundTo(discountValue, this.calcSettings.roundType);
                discountedValue = purchaseValue.subtract(discountValue);
                break;
            // The payable total is rounded instead: 200 + 800 × 0.85 gives 880; when the
            // non-discountable amount exceeds the purchase, the discountable part is zero and the
            // purchase is used, so the total never rises above it.
            case TOTAL_SUM:
                percentCoefficient = HUNDRED_PERCENTS.subtract(percent).divide(HUNDRED_PERCENTS, spScale * 2, BigDecimal.ROUND_DOWN);
                discountedValue = nonDiscountableValue.compareTo(purchaseValue) > 0 ?
                        purchaseValue.add(discountableValue.multiply(percentCoefficient)) :
                        nonDiscountableValue.add(discountableValue.multiply(percentCoefficient));
                discountedValue = currencyNumberFormat.roundTo(discountedValue, this.calcSettings.roundType);
                discountValue = purchaseValue.subtract(discountedValue);
        }

        isValidData = true;
    }

    public synchronized boolean isValidData() {
        return isValidData;
    }

    public synchronized double getPercent() {
        return percent.doubleValue();
    }

    public synchronized double getPurchaseValue() {
        return purchaseValue != null ? purchaseValue.doubleValue() : 0;
    }

    public synchronized double getNonDiscountableValue() {
        return nonDiscountableValue != null ? nonDiscountableValue.doubleValue() : 0;
    }

    public synchronized double getDiscountableValue() {
        return discountableValue != null ? discountableValue.doubleValue() : 0;
    }

    public synchronized double getDiscountValue() {
        return discountValue != null ? discountValue.doubleValue() : 0;
    }

    public synchronized double getDiscountedValue() {
        return discountedValue != null ? discountedValue.doubleValue() : 0;
    }
}
