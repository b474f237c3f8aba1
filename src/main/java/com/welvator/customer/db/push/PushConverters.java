/*
 * Converts Push.Type and BonusType to and from their Java constant names, such as PURCHASE_CREATED
 * rather than the payload's purchase_created. Null maps to null in both directions.
 */
package com.welvator.customer.db.push;

import com.welvator.common.model.api.BonusType;

public class PushConverters {
    public String typeToString(Push.Type type) {
        return (type != null) ? type.name() : null;
    }

    public Push.Type stringToType(String type) {
        // valueOf throws IllegalArgumentException for a string that is no constant name.
        return (type != null) ? Push.Type.valueOf(type) : null;
    }

    public String bonusTypeToString(BonusType bonusType) {
        return (bonusType != null) ? bonusType.name() : null;
    }

    public BonusType stringToBonusType(String bonusType) {
        return (bonusType != null) ? BonusType.valueOf(bonusType) : null;
    }
}
