/*
 * Computes how paying part of a purchase with bonus points changes the price and the customer's
 * points balance. The constructor fixes the balance before purchase and turns the conversion and
 * maximum-payment percentages into fractions. update parses the raw inputs with the currency's
 * number format and recomputes every derived amount in order, and the getters return those amounts
 * as doubles, or 0 before the first successful update. Every public method is synchronized, so a
 * reader never sees half of one update.
 */
package com.welvator.common.model;

import com.welvator.common.model.api.program.RoundType;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.currency.MoneyFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BonusDiscount {
    private final BigDecimal bonusesBeforePurchase;
    private final BigDecimal conversionPercent;
    private final BigDecimal maxPaymentPercent;
    private final MoneyFormat currencyNumberFormat;

    /**
     * Scale used for percentages, taken from the cents format's fraction digits.
     */
    private static final int PERCENT_SCALE = MoneyFormat.CENTS.getFractionDigits();
    /**
     * 100 at percent scale, the divisor that turns percentages into fractions and the cap for the
     * discount percent.
     */
    private static final BigDecimal HUNDRED_PERCENTS = BigDecimal.valueOf(100).setScale(PERCENT_SCALE, BigDecimal.ROUND_DOWN);

    private BigDecimal maxBonusPurchaseValue;   // BPV
    private BigDecimal purchaseValue;           // PV
    private BigDecimal totalPurchaseValue;      // TPV
    private BigDecimal totalDiscountPercent;    // TDP
    private BigDecimal totalDiscountValue;      // TDV
    private BigDecimal purchaseAccumulation;    // PA
    private BigDecimal totalAccumulationAfterPurchase; // TAAP

    private BigDecimal bonusesPayValue;         // BPAV
    private BigDecimal bonusesAccumulationException;        // BAE
    private BigDecimal bonusesPayException;     // BPEV

    /**
     * False until an update succeeds, and again after any update whose purchase amount cannot be
     * parsed.
     */
    private volatile boolean isValidData;

    public BonusDiscount(Currency currency, double conversionPercent, double maxPaymentPercent, double bonusesBeforePurchase) {
        this.currencyNumberFormat = currency.numberFormat;
        this.bonusesBeforePurchase = BigDecimal.valueOf(bonusesBeforePurchase);
        // Stored as a fraction with twice the percent scale, truncated; with a scale of 2, 5
        // becomes 0.0500.
        this.conversionPercent = BigDecimal.valueOf(conversionPercent).divide(HUNDRED_PERCENTS, PERCENT_SCALE * 2, BigDecimal.ROUND_DOWN);
        this.maxPaymentPercent = BigDecimal.valueOf(maxPaymentPercent).divide(HUNDRED_PERCENTS, PERCENT_SCALE * 2, BigDecimal.ROUND_DOWN);

    }

    /**
     * Inputs arrive as raw text; only the purchase amount is required, and the other three fall
     * back to zero when they do not parse.
     */
    public synchronized void update(String purchaseValueRawValue, String bonusesPayValueRawValue,
                       String bonusesAccumulationExceptionRawValue, String bonusesPayExceptionRawValue) {
        BigDecimal purchaseOrig = currencyNumberFormat.parse(purchaseValueRawValue);
        // An unparsable purchase returns before anything is reassigned, so getters keep returning
        // the previous update's results while the valid flag is false.
        if (purchaseOrig == null) {
            isValidData = false;
            return;
        }
        purchaseValue = purchaseOrig;

        bonusesPayException = currencyNumberFormat.parse(bonusesPayExceptionRawValue);
        if (bonusesPayException == null) {
            bonusesPayException = BigDecimal.ZERO;
        }
        // Caps the exclusion at the purchase so the base for the bonus-payment limit cannot go
        // negative.
        if (bonusesPayException.compareTo(purchaseValue) > 0) {
            bonusesPayException = purchaseValue;
        }

        // Limit on bonus payment: (1000 purchase − 200 excluded) × 0.30 gives 240.
        maxBonusPurchaseValue = purchaseValue.subtract(bonusesPayException).multiply(maxPaymentPercent);
        maxBonusPurchaseValue = currencyNumberFormat.roundTo(maxBonusPurchaseValue, RoundType.MATH);

        // The payment is not clamped against the limit or the balance here;
        // isValidMaxBonusPurchase and isValidBonusesPayValue report those checks.
        bonusesPayValue = currencyNumberFormat.parse(bonusesPayValueRawValue);
        if (bonusesPayValue == null) {
            bonusesPayValue = BigDecimal.ZERO;
        }

        totalPurchaseValue = purchaseValue.subtract(bonusesPayValue);
        if (totalPurchaseValue.compareTo(BigDecimal.ZERO) < 0) {
            totalPurchaseValue = BigDecimal.ZERO;
        }

        // Payment as a percent of the purchase: 240 × 100 / 1000 gives 24; with a zero purchase
        // the division is skipped and only the 100% cap below bounds it.
        totalDiscountPercent = bonusesPayValue.multiply(HUNDRED_PERCENTS);
        if (purchaseValue.compareTo(BigDecimal.ZERO) != 0) {
            totalDiscountPercent = totalDiscountPercent.divide(purchaseValue, RoundingMode.HALF_UP);
        }
        totalDiscountPercent = MoneyFormat.CENTS.roundTo(totalDiscountPercent, RoundType.MATH);
        // A payment larger than the purchase would exceed 100, so it is held at 100.
        if (totalDiscountPercent.compareTo(HUNDRED_PERCENTS) > 0) {
            totalDiscountPercent = HUNDRED_PERCENTS;
        }

        totalDiscountValue = bonusesPayValue;

        bonusesAccumulationException = currencyNumberFormat.parse(bonusesAccumulationExceptionRawValue);
        if (bonusesAccumulationException == null) {
            bonusesAccumulationException = BigDecimal.ZERO;
        }

        // Points are earned only on the part neither excluded nor paid with bonuses: (1000 − 100 −
        // 240) × 0.05 gives 33; a negative result becomes zero instead of being rounded.
        purchaseAccumulation = purchaseValue.subtract(bonusesAccumulationException).subtract(bonusesPayValue).multiply(conversionPercent);
        purchaseAccumulation = purchaseAccumulation.compareTo(BigDecimal.ZERO) == -1 ? BigDecimal.ZERO : currencyNumberFormat.roundTo(purchaseAccumulation, RoundType.MATH);

        // Balance after spending, floored at zero, then the earned points are added: 500 − 240 +
        // 33 gives 293.
        totalAccumulationAfterPurchase = bonusesBeforePurchase.subtract(bonusesPayValue);
        if (totalAccumulationAfterPurchase.compareTo(BigDecimal.ZERO) == -1) {
            totalAccumulationAfterPurchase = BigDecimal.ZERO;
        }
        totalAccumulationAfterPurchase = totalAccumulationAfterPurchase.add(purchaseAccumulation);

        isValidData = true;
    }

    public synchronized boolean isValidData() {
        return isValidData;
    }

    /**
     * True only when the balance before purchase covers the bonus payment; the valid flag
     * short-circuits, so the unset payment is never compared before the first update.
     */
    public synchronized boolean isValidBonusesPayValue() {
        return isValidData && bonusesBeforePurchase.compareTo(bonusesPayValue) >= 0;
    }

    /**
     * True only when the bonus payment stays within the computed limit.
     */
    public synchronized boolean isValidMaxBonusPurchase() {
        return isValidData && maxBonusPurchaseValue.compareTo(bonusesPayValue) >= 0;
    }

    /**
     * Each getter returns 0 while its value is still unset, that is, before the first successful
     * update.
     */
    public synchronized double getMaxBonusPurchaseValue() {
        return maxBonusPurchaseValue != null ? maxBonusPurchaseValue.doubleValue() : 0;
    }

    public synchronized double getTotalPurchaseValue() {
        return totalPurchaseValue != null ? totalPurchaseValue.doubleValue() : 0;
    }

    public synchronized double getTotalDiscountPercent() {
        return totalDiscountPercent != null ? totalDiscountPercent.doubleValue() : 0;
    }

    public synchronized double getTotalDiscountValue() {
        return totalDiscountValue != null ? totalDiscountValue.doubleValue() : 0;
    }

    public synchronized double getPurchaseAccumulation() {
        return purchaseAccumulation != null ? purchaseAccumulation.doubleValue() : 0;
    }

    public synchronized double getTotalAccumulationAfterPurchase() {
        return totalAccumulationAfterPurchase != null ? totalAccumulationAfterPurchase.doubleValue() : 0;
    }

    public synchronized double getPurchaseValue() {
        return purchaseValue != null ? purchaseValue.doubleValue() : 0;
    }

    public synchronized double getBonusesPayValue() {
        return bonusesPayValue != null ? bonusesPayValue.doubleValue() : 0;
    }

    public synchronized double getBonusesAccumulationException() {
        return bonusesAccumulationException != null ? bonusesAccumulationException.doubleValue() : 0;
    }

    public synchronized double getBonusesPayException() {
        return bonusesPayException != null ? bonusesPayException.doubleValue() : 0;
    }
}
