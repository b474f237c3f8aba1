/*
 * A list row keyed by an int type. Each constructor sets the type and at most one payload, leaving
 * the other payload null.
 */
package com.welvator.customer.model;

import com.welvator.common.model.api.ReferralInvite;

public class ReferralInviteItem {
    public int type;
    public ReferralInvite referralInvite;
    public String bonusesCount;

    public ReferralInviteItem(int type) {
        this.type = type;
    }

    public ReferralInviteItem(int type, ReferralInvite referralInvite) {
        this.type = type;
        this.referralInvite = referralInvite;
    }

    public ReferralInviteItem(int type, String bonusesCount) {
        this.type = type;
        this.bonusesCount = bonusesCount;
    }
}
