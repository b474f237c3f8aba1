/*
 * Lists every program type with its group, two title string resources, and its concrete settings,
 * state and purchase-state classes. The Gson adapter factories of ProgramSettings, ProgramState
 * and PurchaseState read these classes to choose the subclass for a type. The serialized names map
 * the JSON type strings to constants, so adding a type means extending this table. Helpers select
 * types by group and report which features a type supports.
 */
package com.welvator.common.model.api.program;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.model.api.program.accumulative.ProgramSettingsAccumulative;
import com.welvator.common.model.api.program.accumulative.ProgramStateAccumulative;
import com.welvator.common.model.api.program.accumulative.PurchaseStateAccumulative;
import com.welvator.common.model.api.program.bonus.ProgramSettingsBonus;
import com.welvator.common.model.api.program.bonus.ProgramStateBonus;
import com.welvator.common.model.api.program.bonus.PurchaseStateBonus;
import com.welvator.common.model.api.program.fixed.ProgramSettingsFixed;
import com.welvator.common.model.api.program.fixed.ProgramStateFixed;
import com.welvator.common.model.api.program.fixed.PurchaseStateFixed;
import com.welvator.common.model.api.program.sticker.ProgramSettingsSticker;
import com.welvator.common.model.api.program.sticker.ProgramStateSticker;
import com.welvator.common.model.api.program.sticker.PurchaseStateSticker;
import com.welvator.common.model.api.program.sum.ProgramSettingsSum;
import com.welvator.common.model.api.program.sum.ProgramStateSum;
import com.welvator.common.model.api.program.sum.PurchaseStateSum;

import java.util.ArrayList;
import java.util.List;

public enum ProgramType {

    /******************** DISCOUNT ***************/
    @SerializedName("fixed")
    FIXED(ProgramGroup.DISCOUNT, R.string.program_type_fixed, R.string.program_type_fixed,
            ProgramSettingsFixed.class, ProgramStateFixed.class, PurchaseStateFixed.class),

    @SerializedName("accumulative")
    ACCUMULATIVE(ProgramGroup.DISCOUNT, R.string.program_type_accumulative, R.string.program_type_accumulative,
            ProgramSettingsAccumulative.class, ProgramStateAccumulative.class, PurchaseStateAccumulative.class),

    @SerializedName("purchase_sum")
    SUM(ProgramGroup.DISCOUNT, R.string.program_type_bmsm, R.string.program_type_bmsm,
            ProgramSettingsSum.class, ProgramStateSum.class, PurchaseStateSum.class),

    /************************** BONUS **************/
    @SerializedName("bonus_fixed")
    BONUS_FIXED(ProgramGroup.BONUS, R.string.common_program_bonus_short, R.string.bonus_program_type_classic,
            ProgramSettingsBonus.class, ProgramStateBonus.class, PurchaseStateBonus.class),

    @SerializedName("sticker")
    STICKER(ProgramGroup.BONUS, R.string.bonus_program_type_gift, R.string.bonus_program_type_gift,
            ProgramSettingsSticker.class, ProgramStateSticker.class, PurchaseStateSticker.class),

    /************************** PERSONAL **************/
    @SerializedName("personal_discount")
    PERSONAL(null, R.string.discount_type_individual_short, R.string.discount_type_individual_short,
            null, null, null);

    /**
     * Null only for PERSONAL, which also has null for all three classes, so every class lookup for
     * it yields null.
     */
    public final ProgramGroup group;
    /**
     * For BONUS_FIXED this differs from spinnerItemTitleResId; for every other constant the two
     * are the same resource.
     */
    public final int titleResId;
    public final int spinnerItemTitleResId;
    public final Class<? extends ProgramSettings> programSettingsClass;
    public final Class<? extends ProgramState> programStateClass;
    public final Class<? extends PurchaseState> purchaseStateClass;

    ProgramType(ProgramGroup group, int titleResId, int spinnerItemTitleResId,
            Class<? extends ProgramSettings> programSettingsClass,
            Class<? extends ProgramState> programStateClass,
            Class<? extends PurchaseState> purchaseStateClass
    ) {
        this.group = group;
        this.titleResId = titleResId;
        this.spinnerItemTitleResId = spinnerItemTitleResId;
        this.programSettingsClass = programSettingsClass;
        this.programStateClass = programStateClass;
        this.purchaseStateClass = purchaseStateClass;
    }

    /**
     * Resolves the string through the context obtained from AppComponent.getInstance().
     */
    public String getSpinnerTitle() {
        return AppComponent.getInstance().getContext().getString(spinnerItemTitleResId);
    }

    /**
     * Scans values() in declaration order and compares by identity. DISCOUNT gives FIXED,
     * ACCUMULATIVE, SUM; BONUS gives BONUS_FIXED, STICKER; null gives only PERSONAL. Each call
     * builds a new list.
     */
    public static List<ProgramType> getProgramTypesForGroup(ProgramGroup group) {
        List<ProgramType> list = new ArrayList<>();
        for (ProgramType type : ProgramType.values()) {
            if (type.group == group) list.add(type);
        }
        return list;
    }

    /**
     * True only for BONUS_FIXED.
     */
    public boolean canHasReferralProgram() {
        return this == BONUS_FIXED;
    }

    /**
     * True for FIXED, ACCUMULATIVE and SUM; false for the bonus types and for PERSONAL, whose
     * group is null.
     */
    public boolean canHasPersonalDiscount() {
        return group == ProgramGroup.DISCOUNT;
    }
}
