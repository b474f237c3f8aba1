/*
 * Placeholder list item that only inflates the invite loading layout and binds no data.
 */
package com.welvator.customer.referral;

import android.view.ViewGroup;

import com.welvator.common.adapter.holder.BaseViewHolder;
import com.welvator.customer.R;

public class LoadingInviteViewHolder extends BaseViewHolder {
    public LoadingInviteViewHolder(ViewGroup parent) {
        super(R.layout.listitem_referral_invite_loading, parent);
    }
}
