/*
 * Rounding modes that turn a double into an int, each with two title resources. JSON uses up, down
 * and math, and CalcSettings defaults to MATH.
 */
package com.welvator.common.model.api.program;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.R;

public enum RoundType {

    @SerializedName("up")
    UP(R.string.dscnt_program_round_upper, R.string.dscnt_program_round_upper_short),

    @SerializedName("down")
    DOWN(R.string.dscnt_program_round_lower, R.string.dscnt_program_round_lower_short),

    @SerializedName("math")
    MATH(R.string.dscnt_program_round_math, R.string.dscnt_program_round_math);

    public final int titleResId;
    public final int shortTitleResId;

    RoundType(int titleResId, int shortTitleResId) {
        this.titleResId = titleResId;
        this.shortTitleResId = shortTitleResId;
    }

    /**
     * For 2.5, UP gives 3, DOWN 2 and MATH 3; for -2.5, UP gives -2, DOWN -3 and MATH -2, since
     * Math.round rounds halves toward positive infinity.
     */
    public int roundInt(double value) {
        switch (this) {
            case UP:
                return (int) Math.ceil(value);
            case DOWN:
                return (int) Math.floor(value);
            default:
                return (int) Math.round(value);
        }
    }

    public String getSpinnerTitle() {
        return AppComponent.getInstance().getContext().getString(titleResId);
    }
}
