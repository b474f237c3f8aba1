/*
 * List card for an accepted invite: it shows an upper-case title followed by the invite's bonus
 * amount in red, and reports taps with the bound invite. The item width is fixed once in the
 * constructor, while bind only updates the invite and the title.
 */
package com.welvator.customer.referral;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.adapter.holder.BaseViewHolder;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.ReferralInvite;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.customer.R;

import java.util.Locale;

public class AcceptedInviteViewHolder extends BaseViewHolder {
    private final View cardLayout;
    private final TextView titleText;
    /**
     * Null until the first bind; the click handler ignores taps before then.
     */
    private ReferralInvite invite;

    public interface OnInviteClickListener {
        void onInviteClicked(ReferralInvite invite);
    }

    public AcceptedInviteViewHolder(ViewGroup parent, int width, OnInviteClickListener listener) {
        super(R.layout.listitem_referral_invite_accepted, parent);
        cardLayout = itemView.findViewById(R.id.layout_card);
        titleText = itemView.findViewById(R.id.text_title);
        setCardWidth(width);

        DebouncedClicks.setOnDebouncedClickListener(cardLayout, v -> {
            if (invite != null) {
                listener.onInviteClicked(invite);
            }
        });
    }

    public void bind(ReferralInvite invite, String countryCode, BonusType bonusType) {
        this.invite = invite;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Context context = titleText.getContext();
        ssb.append(context.getString(R.string.referral_program_invite_your_title).toUpperCase(Locale.getDefault()));
        // startPos splits the two colour spans, and the red span starts at the added space; with a
        // 6-character title, startPos is 6 and red covers index 6 to the end.
        int startPos = ssb.length();
        // The amount text comes from the invite for the given country and bonus type.
        ssb.append(' ').append(invite.getInviteBonuses(countryCode, bonusType).toUpperCase());
        ssb.setSpan(new ForegroundColorSpan(AppUtils.getAppColor(R.color.text_primary)), 0, startPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(AppUtils.getAppColor(R.color.app_red)), startPos, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private void setCardWidth(int width) {
        // Clears the card margins and applies the given item width
        ViewGroup.LayoutParams params = cardLayout.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
        }
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // itemView must already have layout params; they are reapplied only when the width
        // changes, which avoids a needless layout request.
        if (lp.width != width) {
            lp.width = width;
            itemView.setLayoutParams(lp);
        }
    }
}
