/*
 * Splits program types into discount and bonus groups, each holding a short-title string resource
 * and a spinner-title string resource.
 */
package com.welvator.common.model.api.program;

import com.welvator.common.R;

public enum ProgramGroup {

    DISCOUNT(R.string.common_program_discount_short, R.string.common_program_discount_type),
    BONUS(R.string.common_program_bonus_short, R.string.common_program_bonus_type);

    public final int titleResId;
    public final int spinnerTitleResId;

    ProgramGroup(int titleResId, int spinnerTitleResId) {
        this.titleResId = titleResId;
        this.spinnerTitleResId = spinnerTitleResId;
    }

}
