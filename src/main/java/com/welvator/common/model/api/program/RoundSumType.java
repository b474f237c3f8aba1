/*
 * Chooses which sum the rounding applies to, the discount or the total purchase. JSON uses
 * discount_sum and total_sum, and CalcSettings defaults to DISCOUNT_SUM.
 */
package com.welvator.common.model.api.program;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.R;

public enum RoundSumType {

    @SerializedName("discount_sum")
    DISCOUNT_SUM(R.string.purchase_dicount_value),

    @SerializedName("total_sum")
    TOTAL_SUM(R.string.purchase_purchase_value);

    public final int titleResId;

    RoundSumType(int titleResId) {
        this.titleResId = titleResId;
    }

    public String getSpinnerTitle() {
        return AppComponent.getInstance().getContext().getString(titleResId);
    }
}
