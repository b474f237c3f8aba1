/*
 * Lists the three vendor staff roles from highest to lowest rank by declaration order, and every
 * rank check compares ordinals. Reordering or inserting constants therefore changes every
 * comparison. Gson maps the prefixed server names onto the constants.
 */
package com.welvator.common.model.api;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.R;

import java.util.ArrayList;
import java.util.List;

public enum Role {
    @SerializedName("ROLE_VENDOR_OWNER")
    VENDOR_OWNER(R.string.vendor_staff_user_owner, R.string.vendor_role_owner),

    @SerializedName("ROLE_VENDOR_MANAGER")
    VENDOR_MANAGER(R.string.vendor_staff_user_manager, R.string.vendor_role_manager),

    @SerializedName("ROLE_VENDOR_SELLER")
    VENDOR_SELLER(R.string.vendor_staff_user_cashier, R.string.vendor_role_cashier);

    // title for UI elements
    public final int titleResId;

    public final int lowerTitleResId;

    Role(int titleResId, int lowerTitleResId) {
        this.titleResId = titleResId;
        this.lowerTitleResId = lowerTitleResId;
    }

    /**
     * Strictly higher: a lower ordinal means a higher rank, so
     * VENDOR_OWNER.isUpperThan(VENDOR_MANAGER) is true (0 < 1).
     */
    public boolean isUpperThan(Role role) {
        return this.ordinal() < role.ordinal();
    }

    public boolean isLowerThan(Role role) {
        return this.ordinal() > role.ordinal();
    }

    public boolean isHighest() {
        return this.ordinal() == 0;
    }

    public boolean isLowest() {
        return this.ordinal() == Role.values().length - 1;
    }

    /**
     * Returns every role strictly below this one. VENDOR_OWNER gets MANAGER and SELLER,
     * VENDOR_SELLER gets an empty list.
     */
    public List<Role> getRolesCanCreate(){
        List<Role> availableRoles = new ArrayList<>();
        int ordinal = ordinal();
        Role[] values = Role.values();
        for (Role role : values){
            if (role.ordinal() > ordinal){
                availableRoles.add(role);
            }
        }
        return availableRoles;
    }

    /**
     * True when this role equals or outranks the argument, e.g.
     * VENDOR_MANAGER.atLeast(VENDOR_SELLER) is true because 1 <= 2.
     */
    public boolean atLeast(Role role) {
        return this.ordinal() <= role.ordinal();
    }

    public String getSpinnerTitle() {
        return AppComponent.getInstance().getResources().getString(titleResId);
    }
}
